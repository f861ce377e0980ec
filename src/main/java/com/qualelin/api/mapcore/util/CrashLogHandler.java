/*
 * Keeps crash logs across runs. start() makes this handler the process-wide default, chained to
 * whatever handler was installed before it, and starts a background thread that passes the logs
 * stored by the previous run to send(). When a crash happens, CrashLogWriter writes it to disk
 * using the static application context, and the crash then goes on to the previous handler.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图SDK启动时调用：未捕获的异常经 {@link CrashLogWriter} 写成崩溃日志后交给原来的处理者；
 * 上次运行留下的日志由 {@link CrashLogUpDateProcessor} 取出，逐条POST到 {apiUrl}/log/crash。
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
	private static Context context;
	private Thread.UncaughtExceptionHandler previous;

	private CrashLogHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	/**
	 * Synchronized, and a default handler that is already of this type is not wrapped again, so
	 * repeated calls never log one crash twice. Each call still starts its own upload thread.
	 */
	public static synchronized void start(Context context) {
		final Context appContext = context.getApplicationContext();
		// Set before the handler is installed, because uncaughtException reads this field.
		CrashLogHandler.context = appContext;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashLogHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(current));
		}
		new Thread() {
			@Override
			public void run() {
				try {
					for (String log : new CrashLogUpDateProcessor(appContext).process()) {
						// process() has already deleted every returned log from disk and database
						// before the first send, so an exception here ends the loop for the
						// remaining contents.
						send(appContext, log);
					}
				} catch (Throwable e) {
					ErrorLogger.logException(e, "CrashLogHandler", "start");
				}
			}
		}.start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while writing is swallowed so that the previous handler, which may end the
		// process, still runs.
		try {
			new CrashLogWriter().writeLog(context, ex, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	/**
	 * One timestamp feeds both "ts" and the scode. The response is not read, and any exception
	 * reaches the caller.
	 */
	private static void send(final Context context, String log) throws Exception {
		String ts = ClientInfo.getTS();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("ts", ts);
		params.put("ak", AppInfo.getKey(context));
		params.put("scode", ClientInfo.Scode(context, ts, ""));
		params.put("log", log);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		BaseNetManager.getInstance().makeSyncPostRequest(new Request() {
			@Override
			public String getUrl() {
				return Util.getApiUrl(context) + "/log/crash";
			}

			@Override
			public Map<String, String> getHeadMaps() {
				return headers;
			}

			@Override
			public Map<String, String> getRequestParam() {
				return params;
			}
		});
	}
}
