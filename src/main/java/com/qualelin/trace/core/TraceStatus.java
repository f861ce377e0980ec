/*
 * Code and message pairs reported to the start and stop listeners; TraceCallbackHandler and
 * TraceClient read them.
 */
package com.qualelin.trace.core;

public class TraceStatus {

	
	/**
	 * These fields are public, static and not final, so any code can change a code or message at
	 * runtime.
	 */
	public static int pauseErrorCode = 10101;
	public static String pauseMessage = "服务正在停止";

	public static int stopFailCode = 10102;
	public static String stopFailMessage = "停止服务请求发送失败";

	/**
	 * Most codes are five-digit values from 10002 upward; auth failure is -1 and success is 100.
	 */
	public static int authFailCode = -1;
	public static String authFailMessage = "认证失败";

	public static int successCode = 100;
	public static String successMessage = "sucess";

	/**
	 * The single code 10002 is shared by three messages, each naming the invalid field.
	 */
	public static int paramErrorCode = 10002;
	public static String serviceIdErrorMessage = "参数错误:[serviceId]";
	public static String akErrorMessage = "参参数错误:[ak]";
	public static String entityNameErrorMessage = "参数错误:[entityName]";

	public static int networkOkCode = 10003;
	public static String networkOkMessage = "网络连接成功";

	public static int networkFailCode = 10004;
	public static String networkFailMessage = "网络连接失败";

	public static int startingCode = 10005;
	public static String startingMessage = "服务正在开启";

	public static int startedCode = 10006;
	public static String startedMessage = "服务已开启";

	public static int cacheStartCode = 10007;
	public static String cacheStartMessage = "开启缓存";

	public static int cacheStartedCode = 10008;
	public static String cacheStartedMessage = "已开启缓存";

	public static int stoppingCode = 10009;
	public static String stoppingMessage = "服务正在停止";

	public static int startFailCode = 10010;
	public static String startFailMessage = "服务开启失败";

	public static int notStartedCode = 10100;
	public static String notStartedMessage = "服务未开启";

}
