/*
 * Holds the query text, category, city and paging shared by line and station queries;
 * BusLineSearchHandler.requestParams reads all five to build the request.
 */
package com.qualelin.api.services.busline;

/**
 * 公交线路和站点共同的查询条件：按id或名称，在一个城市内查询；C是查询类型。
 */
abstract class BusQuery<C> {

	private String queryString;
	private C category;
	private String city;
	/**
	 * Defaults sent as offset and page.
	 */
	private int pageSize = 10;
	private int pageNumber = 1;

	/**
	 * @param queryString
	 *            id或名称
	 * @param category
	 *            查询类型
	 * @param city
	 *            城市名称、城市编码或adcode
	 */
	BusQuery(String queryString, C category, String city) {
		this.queryString = queryString;
		this.category = category;
		this.city = city;
	}

	public String getQueryString() {
		return queryString;
	}

	public C getCategory() {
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
