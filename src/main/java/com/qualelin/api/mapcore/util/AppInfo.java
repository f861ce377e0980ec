/*
 * Supplies the API key that ClientInfo mixes into every request signature, read through
 * Util.getMetaData.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

public class AppInfo {
	/**
	 * manifest里 meta-data com.qualelin.apikey 的值；未填（占位文字）或读不到时为""。
	 */
	public static String getKey(Context context) {
		String key = Util.getMetaData(context, "com.qualelin.apikey");
		if (key == null || "请输入您的key".equals(key)) {
			return "";
		}
		return key;
	}
}
