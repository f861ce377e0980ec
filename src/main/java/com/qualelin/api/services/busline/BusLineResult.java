package com.qualelin.api.services.busline;

import java.util.List;

/**
 * 公交线路查询结果类。根据{@link #getTotal()} 获取查询到的结果数。根据
 * {@link #getPageCount()} 获取可查询的总页数。以List<{@link BusLineItem}> 类型返回当前页的结果。
 * 根据分页,每次以{@link BusLineQuery#getPageSize()} 设定的条数为一页，返回查询到的某一页的结果。
 * 
 */
public class BusLineResult {
	private BusLineQuery query;
	private List<BusLineItem> busLines;
	private int total;

	/**
	 * 根据一页有的结果数目获取结果可以分的总页数。
	 * 
	 * @return 查询到的结果可以分的总页数。
	 */
	public int getPageCount() {
		// Rounds up: total 25 with page size 10 gives 2 full pages plus a remainder of 5, so 3
		// pages. A total of 0 gives 0 pages. The query must be set and its page size nonzero
		// before calling this.
		int count = total / query.getPageSize();
		return total % query.getPageSize() > 0 ? count + 1 : count;
	}

	/**
	 * 响应结果的列表方法。
	 * 
	 * @return 结果列表
	 */
	public List<BusLineItem> getBusLines() {
		return busLines;
	}

	/**
	 * 获取查询条件{@link BusLineQuery}。
	 * 
	 * @return 查询条件
	 */
	public BusLineQuery getQuery() {
		return query;
	}

	/**
	 * 设置查询条件 {@link BusLineQuery}
	 * 
	 * @param query
	 *            查询条件 {@link BusLineQuery}
	 */
	public void setQuery(BusLineQuery query) {
		this.query = query;
	}

	/**
	 * 设置数据项
	 * 
	 * @param busLines
	 *            数据项
	 */
	public void setBusLines(List<BusLineItem> busLines) {
		this.busLines = busLines;
	}

	/**
	 * 响应结果的总数目方法。
	 * 
	 * @return 结果数目
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 设置结果的总数目
	 * 
	 * @param total
	 *            查询结果的总数目
	 */
	public void setTotal(int total) {
		this.total = total;
	}
}
