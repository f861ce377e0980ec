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
}
