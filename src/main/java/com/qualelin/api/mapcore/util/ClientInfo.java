/*
 * Makes the ts and scode values for requests; scode hashes the ts it is given, so a different ts
 * yields a different scode.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 请求的时间戳ts与签名scode。
 */
public class ClientInfo {
	public static String getTS() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * scode = MD5(包名 + ":" + key + ":" + ts + ":" + extra) 的十六进制小写串。
	 */
	public static String Scode(Context context, String ts, String extra) {
		return DigestUtils.md5Hex(context.getPackageName() + ":" + AppInfo.getKey(context) + ":" + ts + ":" + extra);
	}
}
