/*
 * Supplies the two DbSchema definitions that UpdateLogDatabase opens: one log database whose four
 * tables all share the same columns, and one update-state database with a single table. Both
 * schemas are at version 1, and both rebuild their tables from scratch on upgrade.
 */
package com.qualelin.streetview.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * 日志数据库配置: the log database (tables b, c, d, f: key, type, count, encoded url) and the
 * update-state database (table e: c1, c2, c3).
 */
public class LogConfig {

    /**
     * One name per log table; create and upgrade both loop over this list, so adding a name here
     * adds a table with the same columns.
     */
    private static final String[] LOG_TABLES = {"b", "c", "d", "f"};

    public static DbSchema getDatabaseConfig() {
        return new DbSchema() {
            public int getVersion() {
                return 1;
            }

            public String getName() {
                return "streetview_log.db";
            }

            // IF NOT EXISTS lets create run again on a database that already has these tables
            // without error.
            public void create(SQLiteDatabase db) {
                for (String t : LOG_TABLES) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + t
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, b1 TEXT, b2 INTEGER, b3 INTEGER, a1 TEXT)");
                }
            }

            // Any version change drops all four tables before recreating them empty, so every
            // stored row is discarded.
            public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (String t : LOG_TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS " + t);
                }
                create(db);
            }
        };
    }

    public static DbSchema getDbSchema() {
        return new DbSchema() {
            public int getVersion() {
                return 1;
            }

            public String getName() {
                return "streetview_update.db";
            }

            public void create(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS e (_id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER, c2 INTEGER, c3 INTEGER)");
            }

            // As with the log database, an upgrade discards every row of e.
            public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS e");
                create(db);
            }
        };
    }
}
