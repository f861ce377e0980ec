/*
 * Opens a SQLite database with a fixed file name and version, and defines the track table, where
 * each row holds one location point. The table has an auto-incrementing integer id and an integer
 * serviceId, and every other field is stored as varchar(100) text. Creation and upgrade run the
 * same CREATE TABLE IF NOT EXISTS statement, so an upgrade keeps existing rows and creates the
 * table only when it is missing.
 */
package com.qualelin.trace.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper数据库辅助器
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "mydata.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * track表
	 */
	public static final String TABLE_TRACK = "track";

	/**
	 * DatabaseHelper构造函数
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// A null cursor factory selects the default cursor, and raising DATABASE_VERSION makes
		// SQLite call onUpgrade on the next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet and is being created for the first time.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String createTrackSql = "CREATE TABLE if not exists "
				+ " " + TABLE_TRACK + " (" + "id"
				+ " INTEGER PRIMARY KEY " + "AUTOINCREMENT, "
				+ "serviceId" + " integer, " 
				+ "entityName" + " varchar(100), "
				+ "longitude"
				+ " varchar(100), " + "latitude"
				+ " varchar(100), " + "time"
				+ " varchar(100), " + "direction" + " varchar(100), "
				+ "speed" + " varchar(100), " + "status"
				+ " varchar(100), " + "carloc" + " varchar(100), "
				+ "radius" + " varchar(100), " + "extend"
				+ " varchar(100), " + "extend1" + " varchar(100)" + ");"; // 轨迹表

		db.execSQL(createTrackSql);
	}

	/**
	 * Runs when DATABASE_VERSION is higher than the version stored in the file; nothing is dropped
	 * or migrated here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 表不存在时建表
		String createTrackSql = "CREATE TABLE if not exists "
				+ " " + TABLE_TRACK + " (" + "id"
				+ " INTEGER PRIMARY KEY " + "AUTOINCREMENT, "
				+ "serviceId" + " integer, " 
				+ "entityName" + " varchar(100), "
				+ "longitude"
				+ " varchar(100), " + "latitude"
				+ " varchar(100), " + "time"
				+ " varchar(100), " + "direction" + " varchar(100), "
				+ "speed" + " varchar(100), " + "status"
				+ " varchar(100), " + "carloc" + " varchar(100), "
				+ "radius" + " varchar(100), " + "extend"
				+ " varchar(100), " + "extend1" + " varchar(100)" + ");"; // 轨迹表

		// Because of IF NOT EXISTS, a table that is already present keeps its old columns; only a
		// missing table is created.
		db.execSQL(createTrackSql);
	}

}
