/*
 * Keeps the selection state of a bus route result. The plans themselves stay in
 * RouteHolder.busRouteResult, and hasData reads them from there. The start and end points fall
 * back to RouteHolder.startPOI and endPOI until they are set here. The focused plan index and
 * station index are plain fields that callers set and read. reset clears the points and both
 * indices but keeps method and key. saveData and restoreData do nothing, and getFocusBusPath
 * always returns null.
 */
package com.ixravik.route.bus;

import com.ixravik.map.model.POI;
import com.ixravik.route.model.BusPath;
import com.ixravik.route.model.IBusRouteResult;

import unnamed.RouteHolder;

/**
 * 公交路线结果: 方案本身在 RouteHolder.busRouteResult 中, 这里只记选中的方案和站点;
 * 未设起终点时取 RouteHolder 中的起终点
 */
public class RouteBusResultData implements IBusRouteResult {

	private POI fromPOI;
	private POI toPOI;
	/**
	 * Starts as "0", and reset leaves it unchanged.
	 */
	private String method = "0";
	private String key;
	private int focusBusPathIndex;
	private int focusStationIndex;

	@Override
	public void reset() {
		fromPOI = null;
		toPOI = null;
		focusBusPathIndex = 0;
		focusStationIndex = 0;
	}

	@Override
	public boolean hasData() {
		// Needs a non-null result with a non-empty path list, so an empty list counts as no data.
		return RouteHolder.busRouteResult != null && RouteHolder.busRouteResult.getPaths() != null
				&& RouteHolder.busRouteResult.getPaths().size() > 0;
	}

	@Override
	public Class<RouteBusResultData> getClassType() {
		return RouteBusResultData.class;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void saveData() {
	}

	@Override
	public void restoreData() {
	}

	@Override
	public POI getFromPOI() {
		// A null field means no point was set here, so the holder's start point is returned; after
		// reset the holder's value shows again.
		return fromPOI != null ? fromPOI : RouteHolder.startPOI;
	}

	@Override
	public void setFromPOI(POI poi) {
		this.fromPOI = poi;
	}

	@Override
	public POI getToPOI() {
		return toPOI != null ? toPOI : RouteHolder.endPOI;
	}

	@Override
	public void setToPOI(POI poi) {
		this.toPOI = poi;
	}

	@Override
	public POI getShareFromPOI() {
		return getFromPOI();
	}

	@Override
	public POI getShareToPOI() {
		return getToPOI();
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String getMethod() {
		return method;
	}

	/**
	 * 搜索服务的方案不带分段模型, 故为 null
	 */
	@Override
	public BusPath getFocusBusPath() {
		return null;
	}

	@Override
	public int getFocusBusPathIndex() {
		return focusBusPathIndex;
	}

	@Override
	public void setFocusBusPathIndex(int index) {
		this.focusBusPathIndex = index;
	}

	@Override
	public int getFocusExBusPathIndex() {
		// Returns the same index as getFocusBusPathIndex, because isExtBusResult is false and no
		// separate extended index is kept.
		return focusBusPathIndex;
	}

	@Override
	public boolean isExtBusResult() {
		return false;
	}

	@Override
	public int getFocusStationIndex() {
		return focusStationIndex;
	}

	@Override
	public void setFocusStationIndex(int index) {
		this.focusStationIndex = index;
	}
}
