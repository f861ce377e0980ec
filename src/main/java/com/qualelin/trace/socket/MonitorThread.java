package com.qualelin.trace.socket;

import android.content.Context;
import android.os.Handler;

import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.net.ErrorReporter;

/** Socket监听,重新连接断开的socket */
public class MonitorThread extends Thread implements Thread.UncaughtExceptionHandler {
	/** ConnectionManager的实例 */
	private ConnectionManager manager = null;
	/**运行状态 */
	private boolean running = true;
	/** 上下文 */
	private Context context;
	/** 管理线程发送的消息 */
	private Handler handler;
	/** 之前的默认异常处理器 */
	private static Thread.UncaughtExceptionHandler previousHandler;

	public MonitorThread(ConnectionManager manager, Context context, Handler handler) {
		this.manager = manager;
		this.context = context;
		this.handler = handler;
	}

	/** 设置运行状态 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		super.run();
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// ErrorReporter and then to the default handler found before the first MonitorThread.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (previousHandler == null && !(current instanceof MonitorThread)) {
			previousHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Each pass closes the old socket and connects again. The loop ends when onConnected or
		// running out of retries clears running, or when the network is lost (code 20).
		while (running) {
			if (CommonUtils.isNetworkAvailable(context)) {
				manager.disconnect();
				manager.connectSocket();
			} else {
				running = false;
				if (handler != null) {
					handler.obtainMessage(20).sendToTarget();
				}
				return;
			}
		}
	}

	/** 线程出现异常。把异常通知后台 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ErrorReporter.report(ex, "SocketThread", "Thread");
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
