/*
 * Stores log entries in UpdateLogDatabase through a LogSink chosen by type: type 0 entries are
 * always inserted, types 1 to 3 are merged by key, and saveKeyed deletes rows by key. Any error in
 * the public methods is printed and swallowed.
 */
package com.qualelin.streetview.storage;

import android.content.Context;

import java.util.List;

public class LogStorage {
    private UpdateLogDatabase database;

    public LogStorage(Context context) {
        this.database = new UpdateLogDatabase(context, LogConfig.getDatabaseConfig());
    }

    // Picks the sink for the given log type; unknown types yield null.
    private LogSink createRecord(int type) {
        switch (type) {
            default:
                return null;
            case 0:
                return new EventLogSink();
            case 1:
                return new CountedLogSink();
            case 2:
                return new ErrorLogSink();
            // Case 3 falls out of the switch to AggregateLogSink.
            case 3:
        }
        return new AggregateLogSink();
    }

    private void saveRecord(LogEntry entry, LogSink sink) {
        sink.setItem(entry);
        this.database.insert(sink);
    }

    // Updates the count of a stored entry with the same key, or inserts the entry if none exists.
    private void upsertRecord(LogEntry entry, LogSink sink) {
        String str = LogSink.encodeKey(entry.getKey());
        List list = this.database
                .query(str, sink, true);
        if ((list == null) || (list.size() == 0)) {
            sink.setItem(entry);
            // The first entry for a key is stored with its own count, which is 1 unless it was
            // set.
            this.database.insertEntry(sink, true);
            return;
        }
        LogEntry storedEntry = (LogEntry) list.get(0);
        // This tests the entry's own type field, not the sink type: type 0 raises the stored count
        // by one, and any other type resets it to 0.
        if (entry.getType() == 0) {
            storedEntry.setCount(1 + storedEntry.getCount());
        } else {
            storedEntry.setCount(0);
        }
        sink.setItem(storedEntry);
        this.database.update(str, sink);
    }

    private void storeKeyedRecord(String key, int type) {
        String str = LogSink.encodeKey(key);
        LogSink sink = createRecord(type);
        // Deletes the rows whose key matches, using the sink of the given type.
        this.database.delete(str, sink);
    }

    public void saveItem(LogEntry entry, int type) {
        try {
            LogSink sink = createRecord(type);
            switch (type) {
                // Types outside 0 to 3 store nothing.
                default:
                    return;
                case 0:
                    saveRecord(entry, sink);
                    return;
                case 1:
                case 2:
                    upsertRecord(entry, sink);
                    return;
                case 3:
            }
            upsertRecord(entry, sink);
            return;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void saveKeyed(String key, int type) {
        try {
            storeKeyedRecord(key, type);
            return;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
