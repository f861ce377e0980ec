package com.qualelin.streetview.storage;

/**
 * Entries aggregated by key (log type 3).
 */
class AggregateLogSink extends LogSink {
    public String getTable() {
        return "f";
    }
}
