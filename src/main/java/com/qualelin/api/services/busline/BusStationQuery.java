package com.qualelin.api.services.busline;

/**
 * 公交站点的查询条件：按站点id或名称，在一个城市内查询。
 */
public class BusStationQuery {

	/**
	 * 公交站点的查询类型
	 */
	public enum StopSearchType {
		/** 按站点id查询 */
		BY_STOP_ID,
		/** 按站点名称查询 */
		BY_STOP_NAME
	}

	private String queryString;
	private StopSearchType category;
	private String city;
	private int pageSize = 10;
	private int pageNumber = 1;

	/**
	 * 构造函数。
	 * 
	 * @param queryString
	 *            站点id或名称
	 * @param category
	 *            查询类型
	 * @param city
	 *            城市名称、城市编码或adcode
	 */
	public BusStationQuery(String queryString, StopSearchType category, String city) {
		this.queryString = queryString;
		this.category = category;
		this.city = city;
	}

	public String getQueryString() {
		return queryString;
	}

	public StopSearchType getCategory() {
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
