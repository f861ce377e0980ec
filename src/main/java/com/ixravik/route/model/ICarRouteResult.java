/*
 * Adds car-specific state to the common route result. This covers the NavigationResult, the
 * focused route and section, via points, a walking-suggestion flag and a display name for each
 * route.
 */
package com.ixravik.route.model;

import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.POI;

import java.util.List;

/**
 * 驾车路线结果: 多条路线, 当前选中的路线和路段, 途经点
 */
public interface ICarRouteResult extends IRouteResultData {

	NavigationResult getNaviResultData();

	NavigationPath getFocusNavigationPath();

	int getFocusRouteIndex();

	void setFocusRouteIndex(int index);

	int getFocusStationIndex();

	void setFocusStationIndex(int index);

	void setStationCount(int count);

	List<POI> getMidPOIs();

	void setMidPOIs(List<POI> pois);

	boolean hasMidPos();

	/** 路线较短时建议步行 */
	boolean isSuggestOnfoot();

	void setSuggestOnfoot(boolean suggest);

	/** 第 index 条路线的偏好名称 */
	String genMethodStr(int index);
}
