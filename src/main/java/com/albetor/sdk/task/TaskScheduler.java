/*
 * Runs tasks at a fixed rate on a two-thread ScheduledThreadPoolExecutor. Each scheduled future is
 * returned wrapped in a TaskHandle, or null is returned once shutdown has been called.
 */
package com.albetor.sdk.task;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler {

    private ScheduledThreadPoolExecutor executor = null;

    public TaskScheduler() {
        executor = new ScheduledThreadPoolExecutor(2);
        // After shutdown, queued delayed runs and further periodic runs are dropped instead of
        // executed.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    }

    // runs at once, then repeats every `delay` milliseconds
    private TaskHandle scheduleRunnable(Runnable task, int delay) {

        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        if (executor.isShutdown()) {
            return null;
        }

        ScheduledFuture<?> handle = executor.scheduleAtFixedRate(task, 0L,
                (long) delay, TimeUnit.MILLISECONDS);
        return new TaskHandle(handle, task);
    }

    public TaskHandle schedule(PeriodicTask task) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        if (executor.isShutdown()) {
            return null;
        }

        // The delay and period come from the task in milliseconds; a period of 0 or less makes
        // scheduleAtFixedRate throw IllegalArgumentException, and a run that throws stops all
        // later runs.
        ScheduledFuture<?> handle = executor.scheduleAtFixedRate(task,
                task.getInitialDelay(), task.getPeriod(),
                TimeUnit.MILLISECONDS);
        return new TaskHandle(handle, task);
    }

    public void shutdown() {
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
