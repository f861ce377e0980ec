/*
 * Opens a SQLite database through the platform's SQLiteOpenHelper and passes table creation and
 * version upgrades to the DbSchema given at construction, so one helper class can serve any
 * schema.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

    private DbSchema schema;

    public DatabaseHelper(Context context, String s, android.database.sqlite.SQLiteDatabase.CursorFactory cursorfactory, int i, DbSchema dbschema)
    {
		super(context, s, cursorfactory,i);
		schema = dbschema;
    }

    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase)
    {
        schema.createTable(sqlitedatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
    {
        // The platform calls this with the old version as i and the new version as j.
        schema.upgradeTable(sqlitedatabase, i, j);
    }
}
