package com.qualelin.streetview.storage;

import android.content.Context;

import java.util.List;

/**
 * Stores log entries in UpdateLogDatabase through a sink chosen by log type. Both public methods
 * catch every Throwable and only print it, so callers never see a failure.
 */
public class LogStorage {
    private UpdateLogDatabase database;

    public LogStorage(Context paramContext) {
        this.database = new UpdateLogDatabase(paramContext, LogConfig.getDatabaseConfig());
    }

    // Picks the sink for the given log type; unknown types yield null.
    private LogSink createRecord(int paramInt) {
        // Case 3 has no return and falls through to the AggregateLogSink after the switch, so
        // types 0 to 3 each get a sink and any other type gets null.
        switch (paramInt) {
            default:
                return null;
            case 0:
                return new EventLogSink();
            case 1:
                return new CountedLogSink();
            case 2:
                return new ErrorLogSink();
            case 3:
        }
        return new AggregateLogSink();
    }

    /**
     * Type 0 entries are always inserted, never merged, so repeated keys give separate rows.
     */
    private void saveRecord(LogEntry paramLogEntry, LogSink paramLocationManagerSink) {
        paramLocationManagerSink.setItem(paramLogEntry);
        this.database.insert(paramLocationManagerSink);
    }

    // Updates the count of a stored entry with the same key, or inserts the entry if none exists.
    private void upsertRecord(LogEntry paramLogEntry, LogSink paramLocationManagerSink) {
        String str = LogSink.encodeKey(paramLogEntry.getKey());
        List localList = this.database
                .query(str, paramLocationManagerSink, true);
        if ((localList == null) || (localList.size() == 0)) {
            paramLocationManagerSink.setItem(paramLogEntry);
            this.database.insertEntry(paramLocationManagerSink, true);
            return;
        }
        LogEntry localLogEntry = (LogEntry) localList.get(0);
        // The incoming entry's own type field decides this, not the sink type. Type 0 adds one to
        // the stored count (for example 4 becomes 5); any other type resets it to 0.
        if (paramLogEntry.getType() == 0) {
            localLogEntry.setCount(1 + localLogEntry.getCount());
        } else {
            localLogEntry.setCount(0);
        }
        paramLocationManagerSink.setItem(localLogEntry);
        this.database.update(str, paramLocationManagerSink);
    }

    /**
     * Deletes the rows whose b1 column matches the key from the sink for the given type. An
     * unknown type passes a null sink to delete.
     */
    private void storeKeyedRecord(String paramString, int paramInt) {
        String str = LogSink.encodeKey(paramString);
        LogSink localLogSink = createRecord(paramInt);
        this.database.delete(str, localLogSink);
    }

    /**
     * Type 0 appends a row, types 1 to 3 update or insert by key (case 3 falls through), and other
     * types store nothing.
     */
    public void saveItem(LogEntry paramLogEntry, int paramInt) {
        try {
            LogSink localLogSink = createRecord(paramInt);
            switch (paramInt) {
                default:
                    return;
                case 0:
                    saveRecord(paramLogEntry, localLogSink);
                    return;
                case 1:
                case 2:
                    upsertRecord(paramLogEntry, localLogSink);
                    return;
                case 3:
            }
            upsertRecord(paramLogEntry, localLogSink);
            return;
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    public void saveKeyed(String paramString, int paramInt) {
        try {
            storeKeyedRecord(paramString, paramInt);
            return;
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }
}
