/*
 * Carries the crash-log flag between UpdateLogDBOperation and its callers; it is false until set.
 */
package com.qualelin.api.mapcore.util;

/**
 * 崩溃日志是否有新记录待处理。
 */
class UpdateLogInfo {
	private boolean crashLogUpdate;

	public boolean isCrashLogUpdate() {
		return crashLogUpdate;
	}

	public void setCrashLogUpdate(boolean crashLogUpdate) {
		this.crashLogUpdate = crashLogUpdate;
	}
}
