package com.qualelin.api.mapcore.util;

import android.database.sqlite.SQLiteDatabase;

public interface DBCreator {

	/**
	 * 数据库版本.
	 */
	public int getVersion();

	/**
	 * 数据库文件名名称.
	 */
	public String getDBFileName();

	/**
	 * 创建数据库
	 * 
	 * @param db
	 */
	public void onCreate(SQLiteDatabase db);

	/**
	 * 升级数据库
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
