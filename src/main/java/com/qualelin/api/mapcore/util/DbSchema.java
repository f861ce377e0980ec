/*
 * Describes one table: its name, its version, and how to create it and move it from one version to
 * another.
 */
package com.qualelin.api.mapcore.util;

import android.database.sqlite.SQLiteDatabase;

public abstract interface DbSchema
{

	public abstract String getTableName();

    public abstract int getVersion();

    public abstract void createTable(SQLiteDatabase sqlitedatabase);

    public abstract void upgradeTable(SQLiteDatabase sqlitedatabase, int i, int j);
}
