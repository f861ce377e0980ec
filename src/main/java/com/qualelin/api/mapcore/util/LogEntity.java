/*
 * Names the table for one log type. forType ignores its argument and returns a new crash entity
 * every time.
 */
package com.qualelin.api.mapcore.util;

/**
 * 一类日志的数据表：列a1存日志文件名（内容的MD5）。
 */
public abstract class LogEntity {
	static final String COLUMN_NAME = "a1";

	public abstract String getTableName();

	/**
	 * 日志类型对应的表；目前只有崩溃日志（类型0）。
	 */
	static LogEntity forType(int type) {
		return new CrashLogEntity();
	}
}
