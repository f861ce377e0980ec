/*
 * Ignores repeat clicks: the first click posts the action and blocks further clicks until a
 * delayed reset runs.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

	boolean ready = true;
	long delayMillis = 500; // default: 500ms
	Runnable resetTask = new Runnable() {
		public void run() {
			// Reset drops the action if it is still queued, then reopens for clicks; a delay of
			// zero or less never blocks.
			handler.removeCallbacks(action);
			handler.removeCallbacks(resetTask);
			ready = true;
		}
	};
	
	Handler handler = new Handler();
	
	Runnable action;

	public DebouncedClickListener(Runnable action, long delayMillis) {
		this.action = action;
		this.delayMillis = delayMillis;
	}

	@Override
	public void onClick(View v) {
		if (ready) {
			if (delayMillis > 0) {
				ready = false;
				handler.postDelayed(resetTask, delayMillis);
			}
			handler.post(action);
		}
	}

}
