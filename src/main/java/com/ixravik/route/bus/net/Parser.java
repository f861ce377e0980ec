/*
 * Static helpers read typed values from org.json objects and turn missing, empty or unparsable
 * values into 0, "" or null instead of throwing. Subclasses that implement Responsor.parse can
 * call them directly.
 */
package com.ixravik.route.bus.net;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析函数基类
 */
public abstract class Parser extends Responsor implements Serializable {
	// 处理xml数据时，如果返回一组数据，返回的array数组
	public static JSONArray getXmlStyleArray(JSONObject jo, String key) {
		// An array under key is returned as is, a lone object is wrapped into a one-element array,
		// and anything else gives null.
		JSONArray jsonArr = null;
		try {
			jsonArr = jo.optJSONArray(key);
			if (jsonArr == null) {
				jo = jo.optJSONObject(key);
				if (jo != null) {
					jsonArr = new JSONArray().put(jo);
				}
			}
		} catch (Exception e) {
		}
		return jsonArr;
	}

	public static int getJsonInt(JSONObject json, String key) {
		try {
			String str = json.optString(key);
			// A missing key yields "" from optString and so 0, and text such as "12.5" fails
			// parseInt and also yields 0.
			if (str.equals("")) {
				return 0;
			}
			int i = Integer.parseInt(str);
			return i;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The value is rounded up and truncated to int before widening back, so "2.1" gives 3.0;
	 * getJsonDoubleEx keeps the fraction.
	 */
	public static double getJsonDouble(JSONObject json, String key) {
		try {
			String str = json.optString(key);
			if (str.equals("")) {
				return 0;
			}
			double i = Math.ceil(Double.parseDouble(str));
			return (int) i;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 对转换结果不进行取整
	 */
	public static double getJsonDoubleEx(JSONObject json, String key) {
		try {
			String str = json.optString(key);
			if (TextUtils.isEmpty(str)) {
				return 0;
			}
			double i = Double.parseDouble(str);
			return i;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取json指定对象的String，异常时或数据为null时均返回""
	 */
	public static String getJsonStr(JSONObject json, String key) {
		// A null json or a null or empty key gives null, not ""; a missing key falls back to the
		// initial "".
		if (json == null) {
			return null;
		}
		if (key == null || key.length() == 0) {
			return null;
		}
		String strRet = "";
		try {
			strRet = json.getString(key);
			if (strRet.equals("null")) {
				return "";
			}
			return strRet;
		} catch (JSONException e) {
			return strRet;
		}
	}

	public static byte getJsonByte(JSONObject json, String key) {
		try {
			String str = json.optString(key);
			if (str.equals("")) {
				return 0;
			}
			if (str.contains("0x")) {
				int length = str.length();
				str = str.substring(2, length); // 去掉开头的两个字符
			}
			// The text is parsed as hex and narrowed to a byte, so "0x1F" gives 31 and "FF" gives
			// 255, stored as -1.
			byte i = (byte) Integer.parseInt(str, 16); // 按十六进制转换
			return i;
		} catch (Exception e) {
			return 0;
		}
	}
}
