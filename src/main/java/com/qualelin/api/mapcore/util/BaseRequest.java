/*
 * Abstract request: subclasses supply body text plus header and parameter maps.
 */
package com.qualelin.api.mapcore.util;

import java.util.Map;

/**
 * 请求：文本内容、请求头与参数。
 */
public abstract class BaseRequest {
	public abstract String getText();

	public abstract Map<String, String> getHeaders();

	public abstract Map<String, String> getParams();
}
