package com.ixravik.map.model.template;

import java.io.Serializable;

/**
 * POI 展示模板中的一项，按 id 区分模块（如 2001 名称、1002 详情链接、2003 路线按钮）。
 */
public abstract class PoiLayoutTemplate implements Serializable {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return View.VISIBLE 或 View.GONE
	 */
	public abstract int isShown();

	public abstract String getValue();
}
