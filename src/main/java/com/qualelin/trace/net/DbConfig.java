/*
 * Builds the SchemaCallback for trace_sdk.db at version 1, holding the single table a.
 */
package com.qualelin.trace.net;

import android.database.sqlite.SQLiteDatabase;

/**
 * SDK 数据库 trace_sdk.db：表 a 保存 AppConfig，列序与 TraceRecordMapper.fromCursor 的下标一致
 * （1 名称、2 类型、3 值、4 附加项、5 时间、6 启用）。
 */
public class DbConfig {

    public static SchemaCallback create() {
        return new SchemaCallback() {
            @Override
            public void createTables(SQLiteDatabase db) {
                // Column order is id, a1, a3, a2, a4, a5, a6, so a SELECT * cursor sees a3 at
                // index 2 and a2 at index 3.
                db.execSQL("CREATE TABLE IF NOT EXISTS a (id INTEGER PRIMARY KEY AUTOINCREMENT, a1 TEXT, a3 TEXT, a2 TEXT, a4 TEXT, a5 TEXT, a6 INTEGER)");
            }

            @Override
            public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
                // IF NOT EXISTS leaves an existing table a untouched on upgrade.
                createTables(db);
            }

            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public String getName() {
                return "trace_sdk.db";
            }
        };
    }
}
