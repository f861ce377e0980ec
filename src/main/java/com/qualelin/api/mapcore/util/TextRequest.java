/*
 * Wraps a fixed text string as a BaseRequest, returning it from getText and null for both headers
 * and params.
 */
package com.qualelin.api.mapcore.util;

import java.util.Map;

public class TextRequest extends BaseRequest{
	private String text;
	public TextRequest(String text){
		this.text = text;
	}
	@Override
	public String getText() {
		return text;
	}

	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

}
