/*
 * Holds the coordinate list of one driving step.
 */
package com.qualelin.api.services.route;

import com.qualelin.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路段。
 */
public class DriveStep {

	/** 坐标串 */
	private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

	/**
	 * Returns the live list; there is no setter, so callers change it in place.
	 */
	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
