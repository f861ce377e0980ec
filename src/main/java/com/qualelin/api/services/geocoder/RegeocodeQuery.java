/*
 * Reverse geocoding input: the points to look up and whether nearby POIs are wanted.
 */
package com.qualelin.api.services.geocoder;

import com.qualelin.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理编码的查询条件：一个或多个点，结果按点的顺序给出。
 */
public class RegeocodeQuery {

	private List<LatLonPoint> points;
	/**
	 * Defaults to true, so POIs are requested unless setShowPoi(false) is called.
	 */
	private boolean showPoi = true;

	public RegeocodeQuery(LatLonPoint point) {
		points = new ArrayList<LatLonPoint>();
		points.add(point);
	}

	public RegeocodeQuery(List<LatLonPoint> points) {
		// Stores the caller's list as is; later changes to it show up in the request.
		this.points = points;
	}

	public List<LatLonPoint> getPoints() {
		return points;
	}

	public boolean isShowPoi() {
		return showPoi;
	}

	/**
	 * 是否返回附近的POI。
	 */
	public void setShowPoi(boolean showPoi) {
		this.showPoi = showPoi;
	}
}
