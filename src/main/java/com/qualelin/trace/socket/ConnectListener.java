package com.qualelin.trace.socket;

/** {@link SocketConnector}连接socket时监听连接状态 */
public interface ConnectListener {
	/** 如果连接socket成功 */
	void onConnected();

	/** 如果连接socket失败 */
	void onConnectFailed();
}
