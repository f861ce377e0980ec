/*
 * One page of POI search output, with the total count and the query used to compute how many pages
 * there are.
 */
package com.qualelin.api.services.poisearch;

import java.util.ArrayList;

/**
 * POI检索的结果：当前页的POI、总数和查询条件。
 */
public class PoiResult {

	private PoiSearch.Query query;
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
	private int total;

	public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int total) {
		this.query = query;
		this.pois = pois;
		this.total = total;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	/**
	 * 当前页的POI。
	 */
	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/**
	 * 符合条件的POI总数。
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 总页数，不足一页的余数算一页。
	 */
	public int getPageCount() {
		// Rounds up: total 45 with page size 20 gives 2 plus a remainder of 5, so 3; total 40
		// gives exactly 2. It needs a non-null query whose page size is not 0.
		int count = total / query.getPageSize();
		return total % query.getPageSize() > 0 ? count + 1 : count;
	}
}
