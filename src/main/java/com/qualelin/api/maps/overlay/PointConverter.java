/*
 * Converts service-layer LatLonPoint values into map-layer LatLng values by copying latitude and
 * longitude, either singly or for a whole list. The list form keeps the input order and returns an
 * empty list for empty input.
 */
package com.qualelin.api.maps.overlay;

import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

class PointConverter {
	public static int bufferSize = 2048;

	public static LatLng toLatLng(LatLonPoint lp) {
		return new LatLng(lp.getLatitude(), lp.getLongitude());
	}

	public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> linePoints) {
		ArrayList<LatLng> bufferArray = new ArrayList<>();
		for (LatLonPoint latLonPoint : linePoints) {
			bufferArray.add(toLatLng(latLonPoint));
		}
		return bufferArray;
	}
}
