/*
 * Reads application meta-data to build the service base URL, and points the map-data path at the
 * offline folder from AppUtil2. getApiUrl falls back from the first meta-data key to the second
 * and then to a built-in default, and it trims trailing slashes.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {
	/**
	 * Used only when neither meta-data key holds a non-empty string.
	 */
	private static final String DEFAULT_API_URL = "https://api.nordafen.com/v3";

	/**
	 * 服务地址：meta-data com.qualelin.api.url，没有时用 com.qualelin.route.url；末尾不带“/”，
	 * 调用处再接 "/config/..."。
	 */
	public static String getApiUrl(Context context) {
		String url = getMetaData(context, "com.qualelin.api.url");
		if (url == null || url.length() == 0) {
			url = getMetaData(context, "com.qualelin.route.url");
		}
		if (url == null || url.length() == 0) {
			url = DEFAULT_API_URL;
		}
		// Strips every trailing slash, so base/v3// becomes base/v3 and appending a path never
		// yields a doubled slash.
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * 与 {@link AppUtil2#getOfflinePath(Context)} 同一个目录。
	 */
	public static String getMapDataPath(Context context) {
		return AppUtil2.getOfflinePath(context);
	}

	/**
	 * Returns null when the app has no meta-data bundle, the key is absent, or its value is not a
	 * string; a failed package lookup is logged and also gives null.
	 */
	static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null) {
				return null;
			}
			return info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.logException(e, "Util", "getMetaData");
			return null;
		}
	}
}
