/*
 * Opens a SQLite database through DbHelper for the given schema, then reads and writes rows
 * described by DbRecord objects. Each record names its table and converts between objects and
 * ContentValues or cursor rows. Every public read and write is synchronized on the instance, so
 * calls from several threads run one at a time. Callers build where clauses with buildWhereClause
 * and pass them as raw SQL with no selection arguments.
 */
package com.qualelin.streetview.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 日志数据库: reads and writes DbRecord rows of one schema. Where clauses come from
 * buildWhereClause, which quotes every value.
 */
public class UpdateLogDatabase {

    private DbHelper helper;

    public UpdateLogDatabase(Context context, DbSchema schema) {
        this.helper = new DbHelper(context, schema.getName(), null, schema.getVersion(), schema);
    }

    /** column = 'value' for each entry, joined with AND. */
    public static String buildWhereClause(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // Only values are escaped: sqlEscapeString wraps them in single quotes and doubles
            // inner quotes, so {b1: it's} gives b1 = 'it''s'. A null value becomes 'null'. Keys go
            // in unquoted, so they must be column names. An empty map gives an empty clause.
            sb.append(e.getKey()).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    public synchronized void insert(DbRecord record) {
        insertEntry(record, false);
    }

    /**
     * With replace set, a row that clashes with an existing one replaces it.
     */
    public synchronized void insertEntry(DbRecord record, boolean replace) {
        ContentValues values = record.toValues();
        // A record that yields no values writes nothing.
        if (values == null) {
            return;
        }
        // CONFLICT_NONE performs a plain insert; CONFLICT_REPLACE deletes the clashing row and
        // inserts this one in its place.
        helper.getWritableDatabase().insertWithOnConflict(record.getTable(), null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
    }

    public List query(String where, DbRecord record) {
        return query(where, record, false);
    }

    /**
     * The rows matching where, each read by the record; distinct drops repeated rows.
     */
    public synchronized List query(String where, DbRecord record, boolean distinct) {
        List<Object> result = new ArrayList<Object>();
        // A null column list selects every column; the record's fromCursor reads what it needs
        // from each row.
        Cursor cursor = helper.getReadableDatabase().query(distinct, record.getTable(), null, where,
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Object row = record.fromCursor(cursor);
                // Rows the record cannot turn into an object are skipped, so the list can be
                // shorter than the number of matching rows.
                if (row != null) {
                    result.add(row);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when fromCursor throws.
            cursor.close();
        }
        return result;
    }

    public synchronized void update(String where, DbRecord record) {
        ContentValues values = record.toValues();
        if (values == null) {
            return;
        }
        // Every matching row gets the same values; a null where updates all rows of the table.
        helper.getWritableDatabase().update(record.getTable(), values, where, null);
    }

    public synchronized void delete(String where, DbRecord record) {
        // A null where deletes every row of the record's table.
        helper.getWritableDatabase().delete(record.getTable(), where, null);
    }
}
