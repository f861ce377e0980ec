/*
 * Adds bus-specific selection to the common route result: the focused plan and station indices,
 * and whether the result is an extended one.
 */
package com.ixravik.route.model;

import com.ixravik.map.model.IRouteResultData;

/**
 * 公交路线结果: 当前选中的方案和站点
 */
public interface IBusRouteResult extends IRouteResultData {

	BusPath getFocusBusPath();

	int getFocusBusPathIndex();

	void setFocusBusPathIndex(int index);

	/** 扩展结果中选中的方案 */
	int getFocusExBusPathIndex();

	boolean isExtBusResult();

	int getFocusStationIndex();

	void setFocusStationIndex(int index);
}
