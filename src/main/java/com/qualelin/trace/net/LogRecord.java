/*
 * Holds two upload flags, firstRun and uploadPending, which LogDatabase stores and restores.
 */
package com.qualelin.trace.net;

/**
 * 日志上报的状态：是否首次运行，是否有待上报的日志。
 */
public class LogRecord {
    /**
     * Both start true, the same defaults LogDatabase.readRecord uses when a key is missing.
     */
    private boolean firstRun = true;
    private boolean uploadPending = true;

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public boolean isUploadPending() {
        return uploadPending;
    }

    public void setUploadPending(boolean uploadPending) {
        this.uploadPending = uploadPending;
    }
}
