/*
 * Holds the typed text and optional city for an input tips request.
 */
package com.qualelin.api.services.help;

/**
 * 输入提示的查询条件：已输入的文字和城市。
 */
public class InputtipsQuery {

	private String keyword;
	private String city;
	private int scope;

	/**
	 * @param keyword
	 *            已输入的文字，提示以它开头
	 * @param city
	 *            城市名称或adcode，其中的提示排在前面；为空时不分城市
	 */
	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
		this.city = city;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Stored but not read by InputtipsHandler, so it does not affect the request it builds.
	 */
	public void setScope(int scope) {
		this.scope = scope;
	}
}
