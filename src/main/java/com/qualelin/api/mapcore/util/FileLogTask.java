/*
 * Builds a log line by appending the current time to the message and encoding the result with
 * ScreenHelper. LogWriter then saves each line to the store under the task's type index, which is
 * 0 here. getWriter creates the writer on its first call and reuses it after that.
 */
package com.qualelin.api.mapcore.util;

import java.util.Date;
import java.util.List;

class FileLogTask extends LogTask {
    private LogWriter writer;

    @Override
    protected String buildContent(String message) {
        return ScreenHelper.encode(message + LogFormatUtil.formatTime(new Date().getTime()));
    }

    @Override
    protected MessageCallback getWriter(SingleClickListener store) {
        try {
            // If construction throws, the error is printed, writer stays null, and null is
            // returned.
            if (this.writer == null) {
                this.writer = new LogWriter(store);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this.writer;
    }

    @Override
    protected int getTypeIndex() {
        return 0;
    }

    @Override
    protected String joinEntries(List<LogEntry> list) {
        return null;
    }

    @Override
    protected String getTag() {
        return "c";
    }

    class LogWriter implements MessageCallback {
        private SingleClickListener store;

        LogWriter(SingleClickListener store) {
            this.store = store;
        }

        @Override
        public void onMessage(String message) {
            try {
                // Uses the enclosing task's getTypeIndex, so each saved entry carries the index
                // the task reports.
                this.store.save(message, FileLogTask.this.getTypeIndex());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
