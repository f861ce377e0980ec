/*
 * Image layout template that keeps a raw src string. It is visible only when src is non-empty, and
 * getSrc strips a prefix from each image entry.
 */
package com.ixravik.map.model.template;

import android.view.View;

public class PoiImageTemplate extends PoiLayoutTemplate {
	private String src;

	private String value;

	@Override
	public int isShown() {
		if (src == null || "".equals(src)) {
			return View.GONE;
		} else {
			return View.VISIBLE;
		}
	}

	public String[] getSrc() {
		// Entries are split on "+++", and each keeps only the text after its first colon. For
		// example, "a:x+++b:y" gives ["x","y"]. If any entry lacks a colon, the result is null.
		int index = src.indexOf("+++");
		String[] leftSrs = null;
		if (index < 0) {
			leftSrs = new String[1];
			index = src.indexOf(':');
			if (index < 0) {
				return null;
			} else {
				leftSrs[0] = src.substring(index + 1);
			}
		} else {
			leftSrs = src.split("\\+{3}");
			for (int i = 0; i < leftSrs.length; i++) {
				index = leftSrs[i].indexOf(':');
				if (index < 0) {
					return null;
				} else {
					leftSrs[i] = leftSrs[i].substring(index + 1);
				}
			}
		}
		return leftSrs;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
