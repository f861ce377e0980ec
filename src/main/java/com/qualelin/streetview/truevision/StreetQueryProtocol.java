package com.qualelin.streetview.truevision;

import com.qualelin.streetview.station.StationQueryFetcher;
import com.qualelin.streetview.util.AppLogger;

/**
 * 外部功能类同外部交互
 * 
 */
public class StreetQueryProtocol {

	/**
	 * 是否鉴权成功
	 */
	private boolean isAuth = true;

	/**
	 * 请求站点对象
	 */
	private StationQueryFetcher mFetchStationManager;

	/**
	 * 真三维街景数据
	 * 
	 * @param queryFetcher
	 *            请求站点对象
	 */
	public StreetQueryProtocol(StationQueryFetcher queryFetcher) {
		this.mFetchStationManager = queryFetcher;
	}

	/**
	 * 根据经纬度和范围获取站点列表
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @param r
	 *            范围
	 */
	public void getNearStreeView(double x, double y, int r) {
		// Authorization defaults to true, so queries run until setAuth(false) is called. After
		// that they only log and return.
		if (!isAuth) {
			AppLogger.log("初始化失败,鉴权失败。");
			return;
		}
		// Without a fetcher, every query is skipped without any message.
		if (mFetchStationManager == null)
			return;
		mFetchStationManager.fetchStationsByPoint(x, y, r);
	}

	/**
	 * 根据经纬度和范围获取站点列表
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @param r
	 *            范围
	 * @param offset
	 *            偏移量
	 * @param limit
	 *            每页站点数
	 */
	public void getNearStreeView(double x, double y, int r, int offset, int limit) {
		if (!isAuth) {
			AppLogger.log("初始化失败,鉴权失败。");
			return;
		}
		if (mFetchStationManager == null)
			return;
		// offset and limit page through the stations in range and are passed on unchanged.
		mFetchStationManager.fetchStationsWithRange(x, y, r, offset, limit);
	}

	/**
	 * 根据经纬度搜索街景数据
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 */
	public void getStreetViewByPosition(double x, double y) {
		if (!isAuth) {
			AppLogger.log("初始化失败,loadStreetViewByPosition,");
			return;
		}
		if (mFetchStationManager != null) {
			mFetchStationManager.fetchPanoramaByPoint(false, true, x, y);
		}
	}

	/**
	 * 根据stationId获取街景数据
	 * 
	 * @param stationId
	 *            站点ID
	 */
	public void loadStreetViewByStationId(String stationId) {
		if (!isAuth) {
			AppLogger.log("初始化失败,loadStreetViewByPosition,");
			return;
		}
		if (mFetchStationManager != null) {
			mFetchStationManager.fetchPanoramaByStationId(false, true, stationId);
		}
	}

	/**
	 * 设置是否鉴权成功
	 */
	public void setAuth(boolean isAuth) {
		// The flag is checked only when a query starts, so a query already sent goes ahead.
		this.isAuth = isAuth;
	}
}
