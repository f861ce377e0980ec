/*
 * Subclasses supply the directory, the log type and a gate. process() returns an empty list when
 * the gate refuses.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 取出一类日志：dbIsRight允许时读出全部日志内容，并从日志目录和日志库中删去。
 */
abstract class LogUpDateProcessor {
	private Context context;

	protected LogUpDateProcessor(Context context) {
		this.context = context.getApplicationContext();
	}

	List<String> process() {
		List<String> logs = new ArrayList<String>();
		if (!dbIsRight(context)) {
			return logs;
		}
		LogDBOperation logDBOperation = new LogDBOperation(context);
		File dir = LogWriter.getLogDir(context, getDir());
		// Each listed file is read and then deleted, so a log is returned at most once.
		for (String name : logDBOperation.readLogs(getLogType())) {
			File file = new File(dir, name);
			if (file.exists()) {
				logs.add(Utility.readOfflineSD(file));
				file.delete();
			}
			// The row is removed even when the file is missing, so a stale name is not listed
			// again.
			logDBOperation.deleteLog(name, getLogType());
		}
		return logs;
	}

	protected abstract String getDir();

	protected abstract int getLogType();

	protected abstract boolean dbIsRight(Context context);
}
