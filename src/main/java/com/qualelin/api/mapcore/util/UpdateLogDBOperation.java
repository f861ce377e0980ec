/*
 * Reads and writes one crash-log flag in the log database. Each call opens its own helper through
 * LogDBOperation.openHelper and closes it in finally, so no connection outlives a call. The flag
 * is stored as the integer 1 or 0 in UPDATE_COLUMN of UPDATE_TABLE.
 */
package com.qualelin.api.mapcore.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 读写日志库里“是否有新的崩溃日志”这一行。
 */
class UpdateLogDBOperation {
	private Context context;

	UpdateLogDBOperation(Context context) {
		// Keeps the application context, so the caller's own context is not held.
		this.context = context.getApplicationContext();
	}

	/**
	 * 从未写过时返回null。
	 */
	public UpdateLogInfo getUpdateLog() {
		DBHelper helper = LogDBOperation.openHelper(context);
		try {
			Cursor cursor = helper.getReadableDatabase().query(LogDBOperation.UPDATE_TABLE,
					new String[]{LogDBOperation.UPDATE_COLUMN}, null, null, null, null, null);
			UpdateLogInfo info = null;
			// Only the first row is read; any others are ignored.
			if (cursor.moveToFirst()) {
				info = new UpdateLogInfo();
				// Any stored value other than 1 reads as false.
				info.setCrashLogUpdate(cursor.getInt(0) == 1);
			}
			cursor.close();
			return info;
		} finally {
			helper.close();
		}
	}

	public void updateLog(UpdateLogInfo info) {
		DBHelper helper = LogDBOperation.openHelper(context);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(LogDBOperation.UPDATE_COLUMN, info.isCrashLogUpdate() ? 1 : 0);
			// An update with no where clause rewrites every row; the insert runs only when no row
			// was changed, which gives an empty table its first row.
			if (db.update(LogDBOperation.UPDATE_TABLE, values, null, null) == 0) {
				db.insert(LogDBOperation.UPDATE_TABLE, null, values);
			}
		} finally {
			helper.close();
		}
	}
}
