/*
 * Singleton wrapper around one client Socket. connect builds a fresh socket to the "host:port"
 * string from CommonUtils, connects with no timeout, enables keep-alive and reports the result to
 * the single ConnectListener. A listener must be set first, otherwise connect and close return
 * without doing anything.
 */
package com.qualelin.trace.socket;

import android.content.Context;

import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.TraceLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** 连接服务器 */
public class SocketConnector {
	/** SocketConnector的实例 */
	private static SocketConnector instance = null;
	/** socket实例 */
	private Socket socket = null;
	/** socket地址 */
	private InetSocketAddress address = null;
	/** 连接监听类 */
	private ConnectListener listener = null;

	/** 单例模式 */
	private SocketConnector() {

	}

	/** 返回 {@link SocketConnector}的实例 */
	public static SocketConnector getInstance() {
		if (instance == null) {
			synchronized (SocketConnector.class) {
				if (instance == null)
					instance = new SocketConnector();
			}
		}
		return instance;
	}

	/** 连接服务器 */
	public void connect(Context context) {
		if (listener == null) {
			TraceLog.log("soConnectListener is null");
			return;
		}
		try {
			socket = new Socket();
			// The address is expected as "host:port". A string with no colon throws
			// ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException;
			// both are caught and reported as onConnectFailed.
			String address = CommonUtils.getSocketAddress(context);
			String[] addrs = address.split(":");
			String strIp = addrs[0];
			int iPort = Integer.valueOf(addrs[1]);
			this.address = new InetSocketAddress(strIp, iPort);
			// With no timeout argument this blocks until the connection succeeds or the OS gives
			// up.
			socket.connect(this.address);
			socket.setKeepAlive(true);
			if (isConnected()) {
				listener.onConnected();
			} else {
				listener.onConnectFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onConnectFailed();
		}
	}

	/** 设置连接时监听连接状态 */
	public void setConnectListener(ConnectListener listener) {
		this.listener = listener;
	}

	/** 返回与socket是否已经连接 */
	public boolean isConnected() {
		if (socket == null) {
			TraceLog.log("socket is null");
			return false;
		}
		return socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown()
				&& !socket.isOutputShutdown();
	}

	/** 关闭 socket */
	public void close() {
		if (listener == null) {
			TraceLog.log("soConnectListener is null");
			return;
		}
		if (socket == null) {
			return;
		}
		// The socket is closed only if it still counts as connected; in either case the reference
		// and address are cleared, so isConnected returns false afterwards.
		if (isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		address = null;
	}

	/** 返回 socket实例 */
	public Socket getSocket() {
		return socket;
	}
}
