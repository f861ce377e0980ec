/*
 * Runs a combined search over districts, bus lines, bus stops and POIs in one request. Query is a
 * mutable bean that is read only when a search runs; each run builds a new ComplexSearchHandler.
 * The async path wraps the synchronous call in AsynSearch and delivers on the main thread.
 */
package com.qualelin.api.services.poisearch;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.BitmapUtil;
import com.qualelin.api.services.core.QualelinException;

/**
 * 综合检索类：一次检索行政区、公交线路、公交站点和POI，由{@link Query#setDatasource(String)} 选择其中几种。
 */
public class ComplexSearch {

	private Context context;
	private Query query;
	private OnComplexSearchListener listener;

	public ComplexSearch(Context context) {
		this.context = context.getApplicationContext();
		AppInfo.init(this.context);
	}

	/**
	 * The query is read when a search runs, not when it is set. So if it is replaced after
	 * searchDataAsyn starts but before the worker reads it, the new query is the one sent.
	 */
	public void setQuery(Query query) {
		this.query = query;
	}

	public void setSearchListener(OnComplexSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步检索当前的查询条件。
	 */
	public ComplexSearchResult searchData() throws QualelinException {
		// No null check on query here; call setQuery before searching.
		return new ComplexSearchHandler(context, query, AppInfo.getInfo(context), null).getData();
	}

	/**
	 * 异步检索，结果由{@link OnComplexSearchListener#onComplexSearched} 在主线程返回。
	 */
	public void searchDataAsyn() {
		// The listener is captured now; a null listener means the result is dropped.
		new BitmapUtil.AsynSearch<OnComplexSearchListener, ComplexSearchResult>(listener) {
			@Override
			protected ComplexSearchResult search() throws QualelinException {
				return searchData();
			}

			@Override
			protected void deliver(OnComplexSearchListener listener, ComplexSearchResult result, int code) {
				listener.onComplexSearched(result, code);
			}
		}.start();
	}

	/**
	 * 综合检索的回调接口
	 */
	public interface OnComplexSearchListener {
		void onComplexSearched(ComplexSearchResult result, int rCode);
	}

	/**
	 * 综合检索的查询条件。关键字和类别至少有一个，只查中心点周边的公交站时除外。
	 */
	public static class Query {
		/** 关键字 */
		private String query;
		/** 城市名称；"全国" 或为空时不限城市 */
		private String region;
		/** 中心点 "经度,纬度"，与radius一起限定范围 */
		private String location;
		/** 半径，单位米 */
		private int radius;
		/** POI类别 */
		private String type;
		/** 检索的数据，逗号分隔："district"、"busline"、"bus"（站点）、"poi" */
		private String datasource;
		/**
		 * Defaults to page 1 of 10 items; values below 1 are rejected when the request is built.
		 */
		private int pageNum = 1;
		private int pageSize = 10;

		public String getQuery() {
			return query;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public int getRadius() {
			return radius;
		}

		public void setRadius(int radius) {
			this.radius = radius;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDatasource() {
			return datasource;
		}

		public void setDatasource(String datasource) {
			this.datasource = datasource;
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
	}
}
