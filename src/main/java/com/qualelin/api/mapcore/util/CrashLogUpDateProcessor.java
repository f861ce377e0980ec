/*
 * Crash-log variant of LogUpDateProcessor that supplies directory "c" and log type 0. It also
 * decides, once per process, whether the database check passes by consuming the crash-log update
 * flag kept by UpdateLogDBOperation.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.os.Looper;

class CrashLogUpDateProcessor extends LogUpDateProcessor {
	/**
	 * Static and cleared on the first call, so only the first dbIsRight call in the process can
	 * return true; every later call falls through to false.
	 */
	private static boolean firstCheck = true;

	protected CrashLogUpDateProcessor(Context context) {
		super(context);
	}

	/**
	 * 判断数据库是否正确
	 * @return boolean
	 */
	protected boolean dbIsRight(Context context) {
		if (firstCheck) {
			firstCheck = false;
			synchronized (Looper.getMainLooper()) {
				UpdateLogDBOperation updateLogDBOperation = new UpdateLogDBOperation(
						context);
				UpdateLogInfo updateLogInfo = updateLogDBOperation
						.getUpdateLog();
				// A missing update record counts as right. A record with the crash flag set is
				// cleared and saved back, so the flag is consumed once.
				if (updateLogInfo == null) {
					return true;
				} else {
					if (updateLogInfo.isCrashLogUpdate()) {
						updateLogInfo.setCrashLogUpdate(false);
						updateLogDBOperation.updateLog(updateLogInfo);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected String getDir() {
		return "c";
	}

	@Override
	protected int getLogType() {
		return 0;
	}

}
