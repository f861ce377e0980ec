/*
 * One form POST for BaseNetManager. Callers here implement it as anonymous classes that return
 * prepared maps.
 */
package com.qualelin.api.mapcore.util;

import java.util.Map;

/**
 * 表单POST请求：地址、请求头与表单参数。
 */
public abstract class Request {
	public abstract String getUrl();

	public abstract Map<String, String> getHeadMaps();

	public abstract Map<String, String> getRequestParam();
}
