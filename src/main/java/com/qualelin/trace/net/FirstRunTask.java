/*
 * A task of type "c" whose shouldUpload can say yes only on its first call in a process. That call
 * consults the stored LogRecord and clears its first-run flag. Every later call returns false
 * without touching storage.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.os.Looper;

/** 第一次运行任务
 *  */
class FirstRunTask extends BaseTask {

    /**
     * Static, so it is shared by all instances and reset only when the process restarts. It is
     * cleared before storage is read, so even a failing first call is not repeated.
     */
    private static boolean firstRun = true;

    protected FirstRunTask(Context context) {
        super(context);
    }

    @Override
    protected String getType() {
        return "c";
    }

    @Override
    protected boolean shouldUpload(Context context) {
        if (firstRun) {
            firstRun = false;
            // The read, flag change and save of the record all happen while the main Looper's
            // monitor is held.
            synchronized (Looper.getMainLooper()) {
                LogDatabase db = new LogDatabase(context);
                LogRecord rec = db.readRecord();
                boolean result = false;
                // With no stored record, the call returns true but saves nothing, so a later
                // process run also sees null and returns true again.
                if (rec == null) {
                    result = true;
                } else if (rec.isFirstRun()) {
                    rec.setFirstRun(false);
                    db.saveRecord(rec);
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        } else {
            return false;
        }

    }

    @Override
    protected int getPriority() {
        return 0;
    }

}
