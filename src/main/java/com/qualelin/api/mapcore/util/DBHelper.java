/*
 * SQLiteOpenHelper that hands schema creation and upgrades to a supplied DBCreator. The superclass
 * calls these hooks when the database is first created or its stored version differs.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private DBCreator dbCreator;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DBCreator creator) {
		super(context, name, factory, version);
		// The creator is not null-checked, so a null one fails only when the superclass invokes
		// onCreate or onUpgrade.
		this.dbCreator = creator;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		dbCreator.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dbCreator.onUpgrade(db, oldVersion, newVersion);
	}
}
