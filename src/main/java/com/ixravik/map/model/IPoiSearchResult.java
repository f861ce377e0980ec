/*
 * Extends the bus-line result contract with POI data. It adds the request wrapper behind the
 * search, the POI list (either whole or filtered by a geo id), the display style, and an int error
 * code with its message. getEndTypeForRoute is documented to return one of the ROUTE_POS constants
 * declared here, which separate a POI endpoint from the user's own location.
 */
package com.ixravik.map.model;

import com.ixravik.search.model.Condition;

import java.util.ArrayList;

import unnamed.PoiSearchUrlWrapper;

public interface IPoiSearchResult extends IBusLineResult {
	/**
	 * Fixed at 10; implementations can read it as a shared batch size.
	 */
	public static final int SHOW_NUM_ONCE = 10;
	public void setRequest(PoiSearchUrlWrapper request);
	
	
	/**
	 * 设置POI的展示样式
	 * 
	 * @param showType
	 *            int 对应一种展示的样式
	 */
	public void setPoiShowType(int showType);

	

	public ArrayList<POI> getPoiResults();

	public ArrayList<POI> getPoiResultWithGeo(int geoId);

	public void setPoiResults(ArrayList<POI> pois, boolean refresh);

	public int getSearchType();

	public PoiSearchUrlWrapper getRequest();

	public int getDownloadPoiPage();

	public Condition getCondition();

	/*****
	 * 获取POI的展示样式
	 * 
	 * @return int 定义了POI展示的基本样式参数
	 */
	public int getPoiShowType();

	/**
	 * 获取搜索过程中的错误码（约定类型为int型）
	 * 
	 * @return 错误码
	 */
	public int getErrorCode();

	/**
	 * 获取搜索过程中的错误码（约定类型为int型）错误码的含义
	 */
	public String getErrorMessage();
	
	
	public boolean isLocSelf();

	/**
	 * 路线终点的类型，用于存储poi类型时设定
	 */
	public static final int ROUTE_POS_POI = 0x0;
	/**
	 * 路线终点的类型，用于存储我的位置类型时设定
	 */
	public static final int ROUTE_POS_SELF = 0x1;

	/**
	 * 获取路线时，路线终点的类型，是自定义还是POI类型
	 * 
	 * @return 路线终点的类型 {@link IPoiSearchResult#ROUTE_POS_POI} <br>
	 *         {@link IPoiSearchResult#ROUTE_POS_SELF}<br>
	 */
	public int getEndTypeForRoute();

	
}
