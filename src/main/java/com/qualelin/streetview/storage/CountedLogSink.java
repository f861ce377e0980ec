package com.qualelin.streetview.storage;

/**
 * Entries counted by key (log type 1).
 */
class CountedLogSink extends LogSink {
    public String getTable() {
        return "c";
    }
}
