/*
 * Holds one ride within a transit step: the BusLineItem fields plus the boarding and alighting
 * stations, the number of stops in between and the ride's coordinates. BusRouteHandler.parseStep
 * fills it from one element of a step's buslines array, with the stations read by
 * BusStationSearchHandler.parseBusStation.
 */
package com.qualelin.api.services.route;

import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘中乘坐的一段线路：从上车站到下车站。
 */
public class RouteBusLineItem extends BusLineItem {

	/** 上车站 */
	private BusStationItem departureBusStation;
	/** 下车站 */
	private BusStationItem arrivalBusStation;
	/** 途经站数，不含上下车站 */
	private int passStationNum;
	/** 乘车段的坐标串 */
	private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	public void setDepartureBusStation(BusStationItem departureBusStation) {
		this.departureBusStation = departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	public void setArrivalBusStation(BusStationItem arrivalBusStation) {
		this.arrivalBusStation = arrivalBusStation;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	public void setPassStationNum(int passStationNum) {
		this.passStationNum = passStationNum;
	}

	/**
	 * Starts as an empty list; BusRouteHandler replaces it with the list that parsePolyline
	 * returns.
	 */
	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}
}
