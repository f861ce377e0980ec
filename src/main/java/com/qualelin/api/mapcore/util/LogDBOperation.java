/*
 * Stores the file names of written logs in SQLite: writeLog adds a name, readLogs lists the names
 * for a type, and deleteLog drops one. Each call opens its own helper and closes it in finally, so
 * no connection is held between calls. LogEntity.forType picks the table each type maps to.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志库：每类日志一张表（见 {@link LogEntity}），另有一张表记录是否有新的崩溃日志。
 */
class LogDBOperation {
	static final String DB_NAME = "qualelinlog.db";
	static final String UPDATE_TABLE = "update_log";
	static final String UPDATE_COLUMN = "crash";

	private Context context;

	LogDBOperation(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The version passed here must match LogDBCreator.getVersion().
	 */
	static DBHelper openHelper(Context context) {
		return new DBHelper(context, DB_NAME, null, 1, new LogDBCreator());
	}

	/**
	 * 记下一条日志（日志文件名）。
	 */
	public void writeLog(String name, int type) {
		DBHelper helper = openHelper(context);
		try {
			ContentValues values = new ContentValues();
			values.put(LogEntity.COLUMN_NAME, name);
			// The name column has no uniqueness rule, so writing the same name twice gives two
			// rows and readLogs returns the name twice.
			helper.getWritableDatabase().insert(LogEntity.forType(type).getTableName(), null, values);
		} finally {
			helper.close();
		}
	}

	List<String> readLogs(int type) {
		List<String> names = new ArrayList<String>();
		DBHelper helper = openHelper(context);
		try {
			Cursor cursor = helper.getReadableDatabase().query(LogEntity.forType(type).getTableName(),
					new String[]{LogEntity.COLUMN_NAME}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
			cursor.close();
		} finally {
			helper.close();
		}
		return names;
	}

	void deleteLog(String name, int type) {
		DBHelper helper = openHelper(context);
		try {
			// Removes every row with this name, duplicates included.
			helper.getWritableDatabase().delete(LogEntity.forType(type).getTableName(),
					LogEntity.COLUMN_NAME + "=?", new String[]{name});
		} finally {
			helper.close();
		}
	}

	static class LogDBCreator implements DBCreator {
		@Override
		public int getVersion() {
			return 1;
		}

		@Override
		public String getDBFileName() {
			return DB_NAME;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only the crash table is created, because forType only ever returns the crash entity.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + new CrashLogEntity().getTableName()
					+ " (" + LogEntity.COLUMN_NAME + " TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + UPDATE_TABLE + " (" + UPDATE_COLUMN + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
