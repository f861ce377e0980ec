/*
 * Text entry of a POI template; isShown returns GONE for null or empty text, VISIBLE otherwise.
 */
package com.ixravik.map.model.template;

import android.view.View;

/**
 * 文字模板：没有文字时不显示。
 */
public class PoiTextTemplate extends PoiLayoutTemplate {

	private String value;

	@Override
	public int isShown() {
		return value == null || "".equals(value) ? View.GONE : View.VISIBLE;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
