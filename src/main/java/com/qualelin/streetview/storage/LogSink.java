package com.qualelin.streetview.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a LogEntry to the columns b1 (key), b2 (type), b3 (count) and a1 (url, stored encoded).
 * readFromCursor reads by index, so it depends on the table's column order.
 */
public abstract class LogSink implements DbRecord {
    private LogEntry item = null;

    /**
     * Builds a where clause on column b1. Query, update and delete all match rows through it.
     */
    public static String encodeKey(String paramString) {
        Map<String, String> localHashMap = new HashMap<>();
        localHashMap.put("b1", paramString);
        return UpdateLogDatabase.buildWhereClause(localHashMap);
    }

    /**
     * Returns null for a null cursor or when a column read fails. If only FieldCodec.decode fails,
     * the entry has been created but only key and type are set.
     */
    public LogEntry readFromCursor(Cursor paramCursor) {
        if (paramCursor == null) {
            return null;
        }
        LogEntry localLogEntry = null;
        try {
            // Columns: 1 = key, 2 = type, 3 = count, 4 = encoded url
            String str1 = paramCursor.getString(1);
            int i = paramCursor.getInt(2);
            String str2 = paramCursor.getString(4);
            int j = paramCursor.getInt(3);
            localLogEntry = new LogEntry();
            localLogEntry.setKey(str1);
            localLogEntry.setType(i);
            localLogEntry.setUrl(FieldCodec.decode(str2));
            localLogEntry.setCount(j);
            return localLogEntry;
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        return localLogEntry;
    }

    public void setItem(LogEntry paramLogEntry) {
        this.item = paramLogEntry;
    }

    @Override
    public ContentValues toValues() {
        // Returns null when no item has been set. The url is encoded here and decoded again in
        // readFromCursor.
        ContentValues localContentValues = null;
        try {
            if (this.item == null) {
                return null;
            }
            localContentValues = new ContentValues();
            localContentValues.put("b1", this.item.getKey());
            localContentValues.put("b2",
                    Integer.valueOf(this.item.getType()));
            localContentValues.put("a1", FieldCodec.encode(this.item.getUrl()));
            localContentValues.put("b3",
                    Integer.valueOf(this.item.getCount()));
            return localContentValues;
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        return localContentValues;
    }

    @Override
    public Object fromCursor(Cursor paramCursor) {
        return readFromCursor(paramCursor);
    }
}
