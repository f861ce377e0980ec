package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.os.Looper;

/**
 * Gates a task so that it runs at most once per process and, when a stored record exists, at most
 * once across runs.
 */
class OneTimeRunner extends ConditionalRunner {

	/**
	 * Static, so the flag is shared by every instance in the process.
	 */
	private static boolean firstRun = true;

	protected OneTimeRunner(Context context) {
		super(context);
	}

	// Only the first call in the process can return true, and then only while the stored flag is still set.
	@Override
	protected boolean shouldRun(Context context) {
		if (!firstRun) {
			return false;
		} else {
			// Cleared before the store is read, so a second call returns false even if this read
			// throws.
			firstRun = false;
			// Locks the main looper object, so this waits on any other code that synchronizes on
			// it.
			synchronized (Looper.getMainLooper()) {
				RunStateStore oneTimeRunnerFunction = new RunStateStore(context);
				MapIconIds oneTimeRunnerModel = oneTimeRunnerFunction.read();
				// With no stored record nothing is written, so the next process also returns true.
				if (oneTimeRunnerModel == null) {
					return true;
				} else {
					if (oneTimeRunnerModel.isEnabled()) {
						// Persisting the disabled record makes every later process return false
						// here.
						oneTimeRunnerModel.setEnabled(false);
						oneTimeRunnerFunction.write(oneTimeRunnerModel);
						return true;
					} else {
						return false;
					}
				}
			}

		}

	}

	@Override
	protected String getTag() {
		return "c";
	}

	@Override
	protected int getTypeIndex() {
		return 0;
	}
}
