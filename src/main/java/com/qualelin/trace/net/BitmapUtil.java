/*
 * Table access over one SQLite database described by a SchemaCallback. Each call takes a
 * TableMapper that names the table and converts rows to and from ContentValues. queryList, insert
 * and update are synchronized on the instance. Each opens the database, does one operation and
 * closes it again, so no connection is held between calls.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.qualelin.trace.model.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK 数据库的表操作（按 TableMapper 读写一张表），数据库由 SchemaCallback 描述。
 */
public class BitmapUtil {
    private DbOpenHelper helper;

    public BitmapUtil(Context context, SchemaCallback schema) {
        helper = new DbOpenHelper(context, schema.getName(), null, schema.getVersion(), schema);
    }

    /**
     * 等值条件，如 {a1=x} 得 "a1='x'"，多个条件以 AND 连接；值按 SQL 字符串转义。
     */
    public static String buildWhere(Map<String, String> conditions) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : conditions.entrySet()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // sqlEscapeString quotes the value and doubles single quotes, so {a1=it's} gives
            // a1='it''s'. Keys go in unescaped. A null value becomes the text 'null', and an empty
            // map gives "".
            sb.append(entry.getKey()).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    /** distinct 为 true 时去掉重复的行。 */
    public synchronized List<AppConfig> queryList(String where, TableMapper mapper, boolean distinct) {
        List<AppConfig> rows = new ArrayList<AppConfig>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Passing distinct makes SQLite drop identical rows. All columns are read, with no
        // ordering or limit.
        Cursor cursor = db.query(distinct, mapper.getTableName(), null, where, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Object row = mapper.readRow(cursor);
                // Rows the mapper returns as null are skipped. Any other type fails the cast to
                // AppConfig.
                if (row != null) {
                    rows.add((AppConfig) row);
                }
            }
        } finally {
            // Runs even if readRow throws, so both the cursor and the database are always closed.
            cursor.close();
            db.close();
        }
        return rows;
    }

    public List<AppConfig> query(String where, TableMapper mapper) {
        // Not synchronized itself, but it only delegates to the synchronized queryList.
        return queryList(where, mapper, false);
    }

    public synchronized void insert(TableMapper mapper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.insert(mapper.getTableName(), null, mapper.toContentValues());
        } finally {
            db.close();
        }
    }

    public synchronized void update(String where, TableMapper mapper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.update(mapper.getTableName(), mapper.toContentValues(), where, null);
        } finally {
            db.close();
        }
    }
}
