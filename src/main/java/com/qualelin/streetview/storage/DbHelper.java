/*
 * Connects SQLiteOpenHelper to a DbSchema. Android calls onCreate when the database file is new
 * and onUpgrade when the stored version differs upward, and both pass straight through to the
 * schema.
 */
package com.qualelin.streetview.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper
{
  private DbSchema schema;

  public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DbSchema schema)
  {
    super(context, name, factory, version);
    this.schema = schema;
  }

  public void onCreate(SQLiteDatabase db) {
    this.schema.create(db);
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    this.schema.upgrade(db, oldVersion, newVersion);
  }
}
