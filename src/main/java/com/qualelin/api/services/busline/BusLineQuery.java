package com.qualelin.api.services.busline;

/**
 * 公交线路的查询条件：按线路id或名称，在一个城市内查询。
 */
public class BusLineQuery extends BusQuery<BusLineQuery.SearchType> {

	/**
	 * 公交线路的查询类型
	 */
	public enum SearchType {
		/** 按线路id查询 */
		BY_LINE_ID,
		/** 按线路名称查询 */
		BY_LINE_NAME
	}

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
		super(queryString, category, city);
	}
}
