/*
 * Base type for server responses that holds the result code, the message text and the city code,
 * which parse implementations work with.
 */
package com.ixravik.route.bus.net;

import java.io.Serializable;

/**
 * 服务器返回数据的基类
 */
public abstract class Responsor implements Serializable {
	public String cityCode_;
	public static final int ERROR_INVALIDFLAG = 9999;
	public static final String UNKNOWN_ERROR = "请检查网络后重试";
	public int resultCode;// 返回状态码
	public String errorDesc;// 返回的消息文本

	/**
	 * 错误描述
	 * 
	 * @return 具体错误描述语
	 */
	public String getErrorDesc() {
		// Every branch assigns UNKNOWN_ERROR, so the returned text does not depend on resultCode
		// or errorDesc.
		String msg = "";
		if (resultCode != ERROR_INVALIDFLAG) {
			if (errorDesc != null && !errorDesc.equals("")) {
				msg = UNKNOWN_ERROR;
			} else {
				msg = UNKNOWN_ERROR;
			}
		} else {
			msg = UNKNOWN_ERROR;
		}
		return msg;
	}

	/**
	 * 返回错误代码
	 */
	public int getErrorCode() {
		return resultCode;
	}

	/**
	 * 解析服务器返回的二进制数据
	 */
	public abstract void parse(byte[] data);

	/**
	 * 设置城市码
	 */
	public void setCityCode(String cityCode) {
		this.cityCode_ = cityCode;
	}
}
