package com.qualelin.mapcore;

/**
 * 可等待通知的线程：waitForNotify 等到 notifyThread 被调用。A notify that comes while the
 * thread is not waiting is kept for the next wait.
 */
public class NotifyThread extends Thread {
    private final Object signal = new Object();
    private boolean notified;

    public void waitForNotify() throws InterruptedException {
        synchronized (signal) {
            while (!notified) {
                signal.wait();
            }
            notified = false;
        }
    }

    public void notifyThread() {
        synchronized (signal) {
            notified = true;
            signal.notifyAll();
        }
    }
}
