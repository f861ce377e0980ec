/*
 * Adapts SQLiteOpenHelper to a supplied SchemaCallback. The platform calls onCreate when the
 * database is new and onUpgrade when the stored version is below the constructor's version, and
 * both calls pass straight through to the callback.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    private SchemaCallback callback;

    public DbOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version, SchemaCallback callback) {
        super(context, name, factory, version);
        this.callback = callback;
    }

    public void onCreate(final SQLiteDatabase db) {
        callback.createTables(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.upgradeTables(db, oldVersion, newVersion);
    }
}
