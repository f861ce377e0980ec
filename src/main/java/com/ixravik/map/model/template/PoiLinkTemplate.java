/*
 * Link entry of a POI template whose value is its action string; isShown returns GONE for a null
 * or empty action.
 */
package com.ixravik.map.model.template;

import android.view.View;

/**
 * 链接模板：点击时执行 action（如 "detail"）。有 action 才显示。
 */
public class PoiLinkTemplate extends PoiLayoutTemplate {

	private String action;

	@Override
	public int isShown() {
		return action == null || "".equals(action) ? View.GONE : View.VISIBLE;
	}

	@Override
	public String getValue() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
