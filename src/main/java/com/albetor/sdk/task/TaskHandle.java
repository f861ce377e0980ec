package com.albetor.sdk.task;

import java.util.concurrent.ScheduledFuture;

/**
 * A scheduled task; cancel() stops its later runs and lets a run in progress finish.
 */
public final class TaskHandle {

    private final ScheduledFuture<?> future;
    private final Runnable task;

    public TaskHandle(ScheduledFuture<?> future, Runnable task) {
        this.future = future;
        this.task = task;
    }

    public final void cancel() {
        future.cancel(false);
    }
}
