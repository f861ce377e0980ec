/*
 * Describes a database for DbHelper: its name and version, plus the steps that build it and
 * migrate it between versions.
 */
package com.qualelin.streetview.storage;

import android.database.sqlite.SQLiteDatabase;

public abstract interface DbSchema
{
  public abstract int getVersion();

  public abstract String getName();

  public abstract void create(SQLiteDatabase db);

  public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
