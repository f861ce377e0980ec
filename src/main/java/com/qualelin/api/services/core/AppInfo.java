/*
 * Reads the key and base URL from the app manifest once and hands them to request builders. Both
 * are static, so every caller shares the first read.
 */
package com.qualelin.api.services.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 检索服务的应用信息：从manifest的meta-data读取key（com.qualelin.apikey）和服务地址（com.qualelin.api.url），
 * 与导航的AppInfo2读同样的两项。
 */
public class AppInfo {

	private static String apiKey;
	private static String apiUrl = "https://api.nordafen.com/v3";

	/**
	 * 读取一次，之后的调用不再读取。context为null时什么也不做。
	 */
	public static synchronized void init(Context context) {
		// A non-null apiKey marks the read as done.
		if (context == null || apiKey != null) {
			return;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				apiKey = info.metaData.getString("com.qualelin.apikey");
				String url = info.metaData.getString("com.qualelin.api.url");
				// A missing or empty url keeps the built-in default.
				if (url != null && url.length() > 0) {
					apiUrl = url;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Set to non-null even when reading failed, so later calls do not retry.
		if (apiKey == null) {
			apiKey = "";
		}
	}

	/**
	 * 获取请求所带的key。
	 */
	public static String getInfo(Context context) {
		init(context);
		return apiKey;
	}

	/**
	 * 获取服务地址加上接口路径。
	 */
	public static String getUrl(Context context, String path) {
		init(context);
		// Example: a base ending in v3 with path bus/line gives v3/bus/line; a base that already
		// ends in a slash gets no second one.
		return apiUrl.endsWith("/") ? apiUrl + path : apiUrl + "/" + path;
	}
}
