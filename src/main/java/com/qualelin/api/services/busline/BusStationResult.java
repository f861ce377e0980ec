package com.qualelin.api.services.busline;

import java.util.List;

/**
 * 公交车站结果类。
 * 
 * 根据{@link #getTotal()} 获取查询到的结果数。根据{@link #getPageCount()} 获取可查询的总页数。
 * 根据{@link #getBusStations()}获取列表方式返回当前页的结果。根据{@link BusStationQuery#getPageSize()}
 * 设定的条数为一页，返回查询到的某一页的结果。
 */

public class BusStationResult {
	private BusStationQuery query;
	private List<BusStationItem> busStations;
	private int total;
	private List<String> searchSuggestionKeywords;

	/**
	 * 获取{@link BusStationQuery} 检索查询条件。
	 * 
	 * @return {@link BusStationQuery }查询条件
	 */
	public BusStationQuery getQuery() {
		return query;
	}

	/**
	 * 建议关键字的列表
	 * 
	 * @param keywords
	 *            建议关键词的列表{@link List}
	 */
	public void setSearchSuggestionKeywordst(List<String> keywords) {
		// Stores the given list reference as passed, which may be null.
		searchSuggestionKeywords = keywords;
	}

	/**
	 * 根据一页有的结果数目获取结果可以分的总页数。
	 * 
	 * @return 查询到的结果可以分的总页数。
	 */

	public int getPageCount() {
		// Rounds up: total 21 with page size 10 gives 2 full pages plus a remainder of 1, so 3
		// pages. A total of 0 gives 0. The query must be set and its page size nonzero before
		// calling this.
		int count = getTotal() / query.getPageSize();

		return total % query.getPageSize() > 0 ? count + 1 : count;
	}

	/**
	 * 响应结果的总数目方法
	 * 
	 * @return 查询到的结果总数目
	 */
	public int getTotal() {

		return total;
	}

	/**
	 * 设置结果的总数目
	 * 
	 * @param busStationquery
	 *            查询结果的总数目
	 */
	public void setTotal(int busStationquery) {
		total = busStationquery;
	}

	/**
	 * 设置查询条件
	 * 
	 * @param busStationquery
	 *            BusStationQuery类型的查询条件
	 */
	public void setQuery(BusStationQuery busStationquery) {
		query = busStationquery;
	}

	/**
	 * 响应结果的列表方法
	 * 
	 * @return 需要的结果列表
	 */

	public List<BusStationItem> getBusStations() {

		return busStations;
	}

	/**
	 * 设置普通检索结果
	 * 
	 * @param busStations
	 *            list列表BusStation
	 */
	public void setBusStations(List<BusStationItem> busStations) {
		this.busStations = busStations;
	}
}
