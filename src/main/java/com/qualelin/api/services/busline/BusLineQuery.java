package com.qualelin.api.services.busline;

/**
 * 公交线路的查询条件：按线路id或名称，在一个城市内查询。
 */
public class BusLineQuery {

	/**
	 * 公交线路的查询类型
	 */
	public enum SearchType {
		/** 按线路id查询 */
		BY_LINE_ID,
		/** 按线路名称查询 */
		BY_LINE_NAME
	}

	private String queryString;
	private SearchType category;
	private String city;
	private int pageSize = 10;
	private int pageNumber = 1;

	/**
	 * 构造函数。
	 * 
	 * @param queryString
	 *            线路id或名称
	 * @param category
	 *            查询类型
	 * @param city
	 *            城市名称、城市编码或adcode
	 */
	public BusLineQuery(String queryString, SearchType category, String city) {
		this.queryString = queryString;
		this.category = category;
		this.city = city;
	}

	public String getQueryString() {
		return queryString;
	}

	public SearchType getCategory() {
		return category;
	}

	public String getCity() {
		return city;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 页码从1开始。
	 */
	public int getPageNumber() {
		return pageNumber;
	}
}
