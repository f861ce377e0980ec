/*
 * Crash-log variant of LogWriter with directory "c", type 0 and no SDK info string. Its lazily
 * created listener forwards decoded log text into LogDBOperation, tagged with this writer's type.
 */
package com.qualelin.api.mapcore.util;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.Date;
import java.util.List;

class CrashLogWriter extends LogWriter {
	private DbWriteListener listener;

	@Override
	protected String toMD5Encrypt(String input) {
		// The current time, formatted by LogFormatUtil, is appended before hashing, so the same
		// input yields different hex digests at different times.
		String md5Str = DigestUtils.md5Hex(input
				+ LogFormatUtil.formatTime(new Date().getTime()));
		return md5Str;
	}

	class DbWriteListener implements FileOperationListenerDecode {
		private LogDBOperation logDBOperation;

		DbWriteListener(LogDBOperation logDBOperation) {
			this.logDBOperation = logDBOperation;
		}

		@Override
		public void writeLog(String log) {
			try {
				logDBOperation.writeLog(log, CrashLogWriter.this.getType());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected FileOperationListenerDecode createListener(
			LogDBOperation logDBOperation) {
		try {
			// The listener is cached, so later calls return the first instance, still bound to the
			// first LogDBOperation passed in.
			if (listener == null) {
				listener = new DbWriteListener(logDBOperation);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return listener;
	}

	@Override
	protected String getSdkInfoString(List<SDKInfo> list) {
		return null;
	}

	@Override
	protected String getDirName() {
		return "c";
	}

	@Override
	protected int getType() {
		return 0;
	}

}
