/*
 * Runnable whose run calls execute, with a millisecond period and initial delay for TaskScheduler.
 */
package com.albetor.sdk.task;

public abstract class PeriodicTask implements Runnable {

    abstract public void execute();

    abstract public long getPeriod();

    abstract public long getInitialDelay();

    @Override
    public void run() {
        execute();
    }
}
