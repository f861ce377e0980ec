/*
 * Thin AsyncTask base: subclasses override doInBackground and getType, and compare getStatus()
 * with the TaskStatus constants, which are the AsyncTask.Status values themselves.
 */
package com.qualelin.api.mapcore.util;

import android.os.AsyncTask;

/**
 * 后台任务：android.os.AsyncTask under the SDK's name; TaskStatus names its states.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final class TaskStatus {
        public static final Status PENDING = Status.PENDING;
        public static final Status RUNNING = Status.RUNNING;
        public static final Status FINISHED = Status.FINISHED;
    }

    /**
     * 任务类型，默认没有，子类覆盖。
     */
    public String getType() {
        return null;
    }

    /**
     * 默认不做后台工作，子类覆盖。
     */
    @Override
    protected Result doInBackground(Params... params) {
        // Without an override the task finishes at once and onPostExecute receives null.
        return null;
    }
}
