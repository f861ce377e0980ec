package com.qualelin.api.services.busline;

/**
 * 公交站点的查询条件：按站点id或名称，在一个城市内查询。
 */
public class BusStationQuery extends BusQuery<BusStationQuery.StopSearchType> {

	/**
	 * 公交站点的查询类型
	 */
	public enum StopSearchType {
		/** 按站点id查询 */
		BY_STOP_ID,
		/** 按站点名称查询 */
		BY_STOP_NAME
	}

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
		super(queryString, category, city);
	}
}
