/*
 * POI search by keyword or category, and lookup by POI id. Each call builds a new handler; the
 * async methods wrap the synchronous ones in AsynSearch. Query holds the search conditions, and
 * its equals and hashCode let two queries be compared by value.
 */
package com.qualelin.api.services.poisearch;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.core.QualelinException;

import java.util.List;

/**
 * POI检索类：按关键字或类别在城市内检索，设置了中心点时按距离由近到远排序；也可按POI的id检索。
 */
public class PoiSearch {

	private Context context;
	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context) {
		this.context = context.getApplicationContext();
		AppInfo.init(this.context);
	}

	/**
	 * The query is read each time a search runs, so it can also be replaced later through this
	 * field.
	 */
	public PoiSearch(Context context, Query query) {
		this(context);
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步检索当前的查询条件。
	 */
	public PoiResult searchPOI() throws QualelinException {
		// Reads the current query; a query changed after searchPOIAsyn starts may be the one
		// actually sent.
		return new PoiSearchHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步检索，结果由{@link OnPoiSearchListener#onPoiSearched} 在主线程返回。
	 */
	public void searchPOIAsyn() {
		// The listener is captured now; a null listener means the result is dropped.
		new BitmapUtil.AsynSearch<OnPoiSearchListener, PoiResult>(listener) {
			@Override
			protected PoiResult search() throws QualelinException {
				return searchPOI();
			}

			@Override
			protected void deliver(OnPoiSearchListener listener, PoiResult result, int code) {
				listener.onPoiSearched(result, code);
			}
		}.start();
	}

	/**
	 * 同步按id检索POI。
	 */
	public List<PoiItem> searchPOIId(String poiId) throws QualelinException {
		// A null or empty id fails in PoiItemSearchHandler with ERROR_INVALID_PARAMETER.
		return new PoiItemSearchHandler(context, poiId, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步按id检索POI，结果由{@link OnPoiSearchListener#onPoiItemSearched} 在主线程返回。
	 */
	public void searchPOIIdAsyn(final String poiId) {
		// poiId is final so the anonymous class can capture it; the listener is captured at this
		// moment.
		new BitmapUtil.AsynSearch<OnPoiSearchListener, List<PoiItem>>(listener) {
			@Override
			protected List<PoiItem> search() throws QualelinException {
				return searchPOIId(poiId);
			}

			@Override
			protected void deliver(OnPoiSearchListener listener, List<PoiItem> result, int code) {
				listener.onPoiItemSearched(result, code);
			}
		}.start();
	}

	/**
	 * 检索结果的回调接口
	 */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(List<PoiItem> poiItems, int rCode);
	}

	/**
	 * POI检索的查询条件。关键字和类别至少有一个。
	 */
	public static class Query {
		private String queryString;
		private String city;
		private String category;
		private LatLonPoint location;
		private int pageNum = 1;
		/**
		 * Defaults to page 1 with 20 items per page, and PoiResult.getPageCount divides by this
		 * size.
		 */
		private int pageSize = 20;
		private int scope;

		/**
		 * @param queryString
		 *            关键字
		 * @param city
		 *            城市名称或adcode，为空时全国检索
		 */
		public Query(String queryString, String city) {
			this.queryString = queryString;
			this.city = city;
		}

		public String getQueryString() {
			return queryString;
		}

		public String getCity() {
			return city;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public LatLonPoint getLocation() {
			return location;
		}

		/**
		 * 中心点：设置后结果按到此点的距离排序，并给出距离。
		 */
		public void setLocation(LatLonPoint location) {
			this.location = location;
		}

		public int getPageNum() {
			return pageNum;
		}

		/**
		 * 页码从1开始。
		 */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setScope(int scope) {
			this.scope = scope;
		}

		@Override
		public int hashCode() {
			// Null fields become the text "null". For example, "cafe" with nothing else set hashes
			// "cafe|null|null|null", and the location adds its "lat,lon" form. scope is left out,
			// which is allowed because equal queries still get equal hashes.
			return ((queryString + "|" + city + "|" + category + "|" + location).hashCode() * 31 + pageNum) * 31 + pageSize;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Query))
				return false;
			Query other = (Query) obj;
			// Compares every field, including scope, so two queries that differ only in scope are
			// unequal even though they hash alike.
			return same(queryString, other.queryString) && same(city, other.city) && same(category, other.category)
					&& same(location, other.location) && pageNum == other.pageNum && pageSize == other.pageSize
					&& scope == other.scope;
		}

		private static boolean same(Object a, Object b) {
			// Treats two nulls as equal and uses equals otherwise, so LatLonPoint values compare
			// by coordinates.
			return a == null ? b == null : a.equals(b);
		}
	}
}
