/*
 * An exception whose message is looked up in a fixed table to give a numeric error code. Async
 * searches hand that code to their listeners. Any message not found in the table keeps the default
 * code 31.
 */
package com.qualelin.api.services.core;

/**
 * 检索服务的异常类。错误信息对应一个错误码，由{@link #getErrorCode()} 取得，查询回调以此码说明失败原因。
 */
public class QualelinException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_IO = "IO 操作异常 - IOException";
	public static final String ERROR_SOCKET_TIMEOUT = "socket 连接超时 - SocketTimeoutException";
	public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";
	public static final String ERROR_URL = "url异常 - MalformedURLException";
	public static final String ERROR_UNKNOW_HOST = "未知主机 - UnKnowHostException";
	public static final String ERROR_PROTOCOL = "协议解析错误 - ProtocolException";
	public static final String ERROR_CONNECTION = "http连接失败 - ConnectionException";
	public static final String ERROR_FAILED_AUTH = "key鉴权失败";
	public static final String ERROR_NO_RESULT = "查询结果为空";
	public static final String ERROR_ENGINE = "引擎异常";
	public static final String ERROR_NO_BUS_ROUTE = "两点之间无公交线路";
	public static final String ERROR_UNKNOWN = "未知的错误";

	/**
	 * 错误信息与错误码，按下标一一对应。不在表中的信息取{@link #ERROR_UNKNOWN} 的码。
	 */
	private static final String[] MESSAGES = { ERROR_IO, ERROR_SOCKET_TIMEOUT, ERROR_INVALID_PARAMETER, ERROR_URL,
			ERROR_UNKNOW_HOST, ERROR_PROTOCOL, ERROR_CONNECTION, ERROR_FAILED_AUTH, ERROR_NO_RESULT, ERROR_ENGINE,
			ERROR_NO_BUS_ROUTE };
	/**
	 * CODES[i] belongs to MESSAGES[i], so the two arrays must be edited together and stay the same
	 * length.
	 */
	private static final int[] CODES = { 21, 23, 24, 25, 27, 29, 30, 102, 105, 10000, 10180 };
	private static final int CODE_UNKNOWN = 31;

	private int errorCode = CODE_UNKNOWN;

	public QualelinException(String errorMessage) {
		super(errorMessage);
		// Requires an exact string match. ERROR_NO_RESULT sits at index 8, so it yields CODES[8] =
		// 105. Any other text, including ERROR_UNKNOWN, which is not in the table, keeps 31.
		for (int i = 0; i < MESSAGES.length; i++) {
			if (MESSAGES[i].equals(errorMessage)) {
				errorCode = CODES[i];
				break;
			}
		}
	}

	/**
	 * 获取错误码。
	 * 
	 * @return 错误码
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
