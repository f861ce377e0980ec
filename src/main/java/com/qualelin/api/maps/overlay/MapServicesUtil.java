/*
 * Converts LatLonPoint values to LatLng one by one or a list at a time, in order. clone returns a
 * new ArrayList with one LatLng per input point.
 */
package com.qualelin.api.maps.overlay;

import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

class MapServicesUtil {
	public static int maxPoints = 2048;

	public static LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
	
	public static ArrayList<LatLng> clone(List<LatLonPoint> list) {
		ArrayList<LatLng> resList = new ArrayList<LatLng>();
		// A null list, or a null element passed to toLatLng, throws NullPointerException.
		for (LatLonPoint latLonPoint : list) {
			LatLng latLng = toLatLng(latLonPoint);
			resList.add(latLng);
		}
		return resList;
	}
}
