/*
 * Maps a LogEntry to and from a database row for UpdateLogDatabase: the key goes in b1, the type
 * in b2, the count in b3, and the URL, encoded by FieldCodec, in a1. LogStorage picks a subclass
 * per type, and setItem must be called before toValues can produce anything.
 */
package com.qualelin.streetview.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public abstract class LogSink implements DbRecord {
    private LogEntry item = null;

    /**
     * Builds a where clause that matches column b1 against the key; LogStorage uses it to find,
     * update and delete entries by key.
     */
    public static String encodeKey(String key) {
        Map<String, String> where = new HashMap<>();
        where.put("b1", key);
        return UpdateLogDatabase.buildWhereClause(where);
    }

    public LogEntry readFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        LogEntry entry = null;
        try {
            // Columns: 1 = key, 2 = type, 3 = count, 4 = encoded url
            String key = cursor.getString(1);
            int type = cursor.getInt(2);
            String encodedUrl = cursor.getString(4);
            int count = cursor.getInt(3);
            entry = new LogEntry();
            entry.setKey(key);
            entry.setType(type);
            entry.setUrl(FieldCodec.decode(encodedUrl));
            entry.setCount(count);
            return entry;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return entry;
    }

    public void setItem(LogEntry item) {
        this.item = item;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = null;
        try {
            // With no item set there are no values to write.
            if (this.item == null) {
                return null;
            }
            values = new ContentValues();
            values.put("b1", this.item.getKey());
            values.put("b2",
                    Integer.valueOf(this.item.getType()));
            values.put("a1", FieldCodec.encode(this.item.getUrl()));
            values.put("b3",
                    Integer.valueOf(this.item.getCount()));
            return values;
        } catch (Throwable t) {
            // A failure partway through returns the values filled in so far.
            t.printStackTrace();
        }
        return values;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readFromCursor(cursor);
    }
}
