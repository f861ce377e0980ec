/*
 * Schema hooks that DbOpenHelper forwards to for creating and upgrading tables, plus the
 * database's version and name.
 */
package com.qualelin.trace.net;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaCallback {

    void createTables(SQLiteDatabase db);

    void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    int getVersion();

    String getName();
}
