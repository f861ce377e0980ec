/*
 * Subclasses choose the directory, the digest, the listener that records the name, and the SDK
 * text placed before the stack trace.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 把异常写成日志：内容存为日志目录下的文件，文件名（内容的MD5）记入日志库，并标记有新日志。
 */
abstract class LogWriter {

	static File getLogDir(Context context, String dirName) {
		// Logs live in a folder per type inside the app's private files directory.
		return new File(context.getFilesDir(), "qualelinlog" + File.separator + dirName);
	}

	void writeLog(Context context, Throwable throwable, List<SDKInfo> sdkInfos) {
		String content = LogFormatUtil.getStackTraceHtml(throwable);
		if (content == null || content.length() == 0) {
			return;
		}
		String sdkInfo = getSdkInfoString(sdkInfos);
		if (sdkInfo != null) {
			content = sdkInfo + "<br/>" + content;
		}
		// The name is a digest of the content, so an identical crash rewrites the same file.
		String name = toMD5Encrypt(content);
		File dir = getLogDir(context, getDirName());
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes("UTF-8"));
		} catch (Throwable e) {
			e.printStackTrace();
			// Returning here skips recording the name and setting the new-log flag, so no row
			// points at a file that failed to write.
			return;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		createListener(new LogDBOperation(context)).writeLog(name);
		UpdateLogInfo info = new UpdateLogInfo();
		info.setCrashLogUpdate(true);
		new UpdateLogDBOperation(context).updateLog(info);
	}

	protected abstract int getType();

	protected abstract String getDirName();

	protected abstract String toMD5Encrypt(String input);

	protected abstract FileOperationListenerDecode createListener(LogDBOperation logDBOperation);

	protected abstract String getSdkInfoString(List<SDKInfo> list);
}
