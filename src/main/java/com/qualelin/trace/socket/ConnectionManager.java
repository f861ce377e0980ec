/*
 * Singleton that owns the shared SocketConnector and registers itself as its listener, then drives
 * the connection threads. startMonitorThread starts a MonitorThread that keeps calling disconnect
 * and connectSocket. A success runs onConnected, which stops that loop, posts message 1 and starts
 * a ReceiveThread. A failure runs retryConnect, which sleeps between attempts and gives up after
 * the retry budget. startSending runs one SendThread over the current socket. The Context is kept
 * in a static field, so isNetworkAvailable works only after getInstance has been called once.
 */
package com.qualelin.trace.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.qualelin.trace.util.TraceLog;

import java.net.Socket;

/** 管理Socket连接 */
public class ConnectionManager implements ConnectListener {
	/** {@link ConnectionManager}的实例 */
	private static ConnectionManager instance = null;
	/** 上下文 */
	private static Context context;
	private Handler handler;
	/** SocketConnector的实例 */
	private SocketConnector socketConnector = null;
	/** MonitorThread的实例 */
	public MonitorThread connectThread = null;
	/** 锁 */
	public static Object lock = new Object();
	/** 连接状态 */
	private boolean connecting = false;

	/** ReceiveThread的实例 */
	private ReceiveThread receiveThread = null;

	/** 重连次数 */
	private int retryCount = 10;

	/** 单例 */
	private ConnectionManager(Handler handler, Context context) {
		socketConnector = SocketConnector.getInstance();
		socketConnector.setConnectListener(this);
		this.handler = handler;
		ConnectionManager.context = context;
	}

	/** 返回ConnectionManager的实例 */
	public static ConnectionManager getInstance(Handler handler, Context context) {
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				if (instance == null) {
					instance = new ConnectionManager(handler, context);
				}
			}
		}
		return instance;
	}

	/** 判断网络是否可用 */
	public static boolean isNetworkAvailable() {
		try {
			// Before the first getInstance the static context is null, so this throws
			// NullPointerException, the catch logs it and the method returns false.
			Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (service == null) {
				TraceLog.log("current network is not available");
				return false;
			}
			ConnectivityManager cm = (ConnectivityManager) service;
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isConnected() || !networkinfo.isAvailable()) {
				return false;
			}
		} catch (Exception e) {
			TraceLog.log("current network is not available");
			return false;
		}
		return true;
	}

	/** 连接成功执行的方法 */
	@Override
	public void onConnected() {
		TraceLog.log("connect Sucess");
		// After stopThreads has cleared connectThread, a late success is ignored: no message 1 is
		// posted and no ReceiveThread is started.
		if (connectThread == null) {
			return;
		}
		connectThread.setRunning(false);
		if (handler != null) {
			// 1：连接成功
			handler.obtainMessage(1).sendToTarget();
		}
		startReceiveThread();
	}

	/** 开始发送线程 */
	public void startSending(Context context) {
		SendThread sendThread = new SendThread(this,context,handler);
		sendThread.start();
	}

	/**连接失败执行的方法*/
	@Override
	public void onConnectFailed() {
		retryConnect();
	}
	/**开启监视线程，连接服务器*/
	public void startMonitorThread() {
		// disconnect clears this flag, and MonitorThread calls disconnect before every attempt, so
		// the guard only blocks repeat calls made before the monitor loop's first pass.
		if (connecting) {
			return;
		}
		connecting = true;
		// Each new monitor gets a fresh budget of ten retries.
		retryCount = 10;
		if (connectThread != null) {
			connectThread.setRunning(false);
			connectThread = null;
		}
		connectThread = new MonitorThread(this,context,handler);
		connectThread.start();
	}
	/**开启接收线程*/
	public void startReceiveThread() {
		// setRunning(false) only makes the old loop exit at its next check; it does not interrupt
		// a read that is already blocked.
		if (receiveThread != null) {
			receiveThread.setRunning(false);
			receiveThread = null;
		}
		receiveThread = new ReceiveThread(this,context,handler);
		receiveThread.start();
	}
	/**连接服务器*/
	public void connectSocket() {
		socketConnector.connect(context);
	}
	/**停止socket连接*/
	public void disconnect() {
		TraceLog.log("disconnect");
		if (connecting) {
			connecting = false;
		}
		// Only the socket is closed here; the receive and monitor threads keep running until
		// stopThreads is called.
		socketConnector.close();
	}

	/**重连*/
	public void retryConnect() {
		// Runs on the thread that called connect, which is the monitor thread. Starting from 10,
		// the first ten failures each sleep 6 s, about 60 s in all, and the eleventh failure takes
		// the else branch.
		if (retryCount > 0) {
			retryCount--;
			try {
				Thread.sleep(6 * 1000);
			} catch (InterruptedException e) {
			}
		} else {
			// This stops the monitor loop after its current pass and reports message 20 to the UI
			// handler.
			connectThread.setRunning(false);
			// 20：连接失败
			handler.obtainMessage(20).sendToTarget();
		}
	}
	/**返回socket实例 */
	public Socket getSocket() {
		if (socketConnector != null) {
			return socketConnector.getSocket();
		} else {
			return null;
		}
	}
	/**socket是否已经连接*/
	public boolean isSocketConnected() {
		if (socketConnector == null) {
			return false;
		} else {
			return socketConnector.isConnected();
		}
	}
	/**停止接收线程和监视线程 */
	public void stopThreads() {
		// Unlike disconnect, this leaves the socket open.
		if (receiveThread != null) {
			receiveThread.setRunning(false);
			receiveThread = null;
		}
		if (connectThread != null) {
			connectThread.setRunning(false);
		}
		connectThread = null;
	}
}
