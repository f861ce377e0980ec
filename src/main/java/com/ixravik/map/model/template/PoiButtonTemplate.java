/*
 * Button entry of a POI template: getValue returns the button text, but visibility depends only on
 * the action, so a button with text and a null or empty action is GONE.
 */
package com.ixravik.map.model.template;

import android.view.View;

/**
 * 按钮模板：按钮文字和点击时执行的 action（如 "route"、"nav"）。有 action 才显示。
 */
public class PoiButtonTemplate extends PoiLayoutTemplate {

	private String value;
	private String action;

	@Override
	public int isShown() {
		return action == null || "".equals(action) ? View.GONE : View.VISIBLE;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
