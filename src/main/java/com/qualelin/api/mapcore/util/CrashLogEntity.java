/*
 * Log entity variant that only supplies the name of the table its rows are stored in.
 */
package com.qualelin.api.mapcore.util;

public class CrashLogEntity extends LogEntity {
	public CrashLogEntity() {
		super();
	}

	@Override
	public String getTableName() {
		return "b";
	}

}
