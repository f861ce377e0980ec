/*
 * Turns routes computed by the QualelinNavi engine into a NavigationResult. It keeps that result
 * together with the start, end and via points and the focused route and section indices.
 * parseQualelinPathData is the entry point. It collects engine paths and turns each one into a
 * NavigationPath with one NavigationSection per step. It copies the endpoint coordinates and moves
 * focus back to the first route. The coordinates are copied only when both endpoints are already
 * set, and hasData also needs both endpoints, so set them before parsing. The other members are
 * plain accessors, and saveData and restoreData are empty.
 */
package com.ixravik.route.car;

import com.ixravik.map.MapApplication;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationResult;
import com.ixravik.route.model.NavigationSection;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.navi.QualelinNavi;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinNaviStep;
import com.qualelin.tbt.NaviAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.HalfWidthConverter;

/**
 * 驾车路线结构化数据: 由导航引擎算出的各条路线转成 NavigationResult
 */
public class RouteCarResultData implements ICarRouteResult {

	private POI fromPOI, toPOI;
	private List<POI> midPOIs;
	private String method = "";
	private String key;
	private NavigationResult naviResult;
	private int focusRouteIndex;
	private int focusStationIndex;
	private int stationCount;
	private boolean suggestOnfoot;

	/**
	 * 读出引擎算好的路线
	 *
	 * @param routeIds 多路线时引擎给出的路线编号, 为 null 时取引擎当前的路线
	 */
	public void parseQualelinPathData(int[] routeIds) {
		QualelinNavi navi = QualelinNavi.getInstance(MapApplication.getContext());
		List<QualelinNaviPath> naviPaths = new ArrayList<QualelinNaviPath>();
		// With no ids, only the engine's current path is used. If the engine has none, the result
		// has zero paths and hasData is false.
		if (routeIds == null) {
			if (navi.getNaviPath() != null) {
				naviPaths.add(navi.getNaviPath());
			}
		} else {
			HashMap<Integer, QualelinNaviPath> paths = navi.getNaviPaths();
			// Ids missing from the engine's map are skipped, so pathNum can be smaller than
			// routeIds.length and the order follows routeIds. Example: ids {3, 7} with only 7
			// present gives pathNum 1 and paths[0] for route 7.
			for (int id : routeIds) {
				if (paths != null && paths.get(id) != null) {
					naviPaths.add(paths.get(id));
				}
			}
		}
		NavigationResult result = new NavigationResult();
		result.pathNum = naviPaths.size();
		result.paths = new NavigationPath[result.pathNum];
		for (int i = 0; i < result.pathNum; i++) {
			result.paths[i] = toNavigationPath(naviPaths.get(i));
		}
		// Coordinates are copied only when both POIs are set; otherwise the result keeps whatever
		// NavigationResult starts with.
		if (fromPOI != null && toPOI != null) {
			result.startX = fromPOI.getPoint().x;
			result.startY = fromPOI.getPoint().y;
			result.endX = toPOI.getPoint().x;
			result.endY = toPOI.getPoint().y;
		}
		naviResult = result;
		// A new result always moves focus back to the first route and section, so an index left
		// from an earlier result cannot point past the new array.
		focusRouteIndex = 0;
		focusStationIndex = 0;
	}

	/**
	 * Copies total length and time from the engine path and turns each step into a section indexed
	 * by its position. Every step point goes into the section's xs/ys arrays and is also appended
	 * to coords, so coords is all step points in order.
	 */
	private static NavigationPath toNavigationPath(QualelinNaviPath naviPath) {
		NavigationPath path = new NavigationPath();
		path.pathlength = naviPath.getAllLength();
		path.costTime = naviPath.getAllTime();
		List<QualelinNaviStep> steps = naviPath.getSteps();
		path.sectionNum = steps.size();
		path.sections = new NavigationSection[path.sectionNum];
		path.coords = new ArrayList<LatLng>();
		for (int i = 0; i < path.sectionNum; i++) {
			QualelinNaviStep step = steps.get(i);
			NavigationSection section = new NavigationSection();
			section.mIndex = i;
			section.pathlength = step.getLength();
			if (step.getLinks() != null && step.getLinks().size() > 0) {
				// Only the first link's road name names the section, converted to half-width.
				// Steps without links leave streetName unset.
				section.streetName = HalfWidthConverter.toHalfWidth(step.getLinks().get(0).getRoadName());
			}
			NaviAction action = step.getSegNaviAction();
			if (action != null) {
				// Main and assistant action codes are cast to byte. With no action they keep their
				// default values.
				section.navigtionAction = (byte) action.m_MainAction;
				section.naviAssiAction = (byte) action.m_AssitAction;
			}
			List<NaviLatLng> coords = step.getCoords();
			section.pointNum = coords.size();
			section.xs = new double[section.pointNum];
			section.ys = new double[section.pointNum];
			for (int j = 0; j < section.pointNum; j++) {
				section.xs[j] = coords.get(j).getLongitude();
				section.ys[j] = coords.get(j).getLatitude();
				// LatLng takes latitude first, the reverse of the xs/ys order above.
				path.coords.add(new LatLng(coords.get(j).getLatitude(), coords.get(j).getLongitude()));
			}
			path.sections[i] = section;
		}
		return path;
	}

	@Override
	public void reset() {
		naviResult = null;
		focusRouteIndex = 0;
		focusStationIndex = 0;
		fromPOI = null;
		toPOI = null;
		midPOIs = null;
	}

	@Override
	public boolean hasData() {
		// Both endpoints must be set and at least one path must exist.
		return fromPOI != null && toPOI != null && naviResult != null && naviResult.pathNum > 0;
	}

	@Override
	public Class<RouteCarResultData> getClassType() {
		return RouteCarResultData.class;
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
		return fromPOI;
	}

	@Override
	public void setFromPOI(POI poi) {
		this.fromPOI = poi;
	}

	@Override
	public POI getToPOI() {
		return toPOI;
	}

	@Override
	public void setToPOI(POI poi) {
		this.toPOI = poi;
	}

	@Override
	public POI getShareFromPOI() {
		return fromPOI;
	}

	@Override
	public POI getShareToPOI() {
		return toPOI;
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public NavigationResult getNaviResultData() {
		return naviResult;
	}

	@Override
	public NavigationPath getFocusNavigationPath() {
		// A negative index, or one left over from a result with more paths, gives null instead of
		// an array index exception.
		if (naviResult == null || focusRouteIndex < 0 || focusRouteIndex >= naviResult.pathNum) {
			return null;
		}
		return naviResult.paths[focusRouteIndex];
	}

	@Override
	public int getFocusRouteIndex() {
		return focusRouteIndex;
	}

	@Override
	public void setFocusRouteIndex(int index) {
		this.focusRouteIndex = index;
	}

	@Override
	public int getFocusStationIndex() {
		return focusStationIndex;
	}

	@Override
	public void setFocusStationIndex(int index) {
		this.focusStationIndex = index;
	}

	@Override
	public void setStationCount(int count) {
		this.stationCount = count;
	}

	@Override
	public List<POI> getMidPOIs() {
		return midPOIs;
	}

	@Override
	public void setMidPOIs(List<POI> pois) {
		this.midPOIs = pois;
	}

	@Override
	public boolean hasMidPos() {
		return midPOIs != null && midPOIs.size() > 0;
	}

	@Override
	public boolean isSuggestOnfoot() {
		return suggestOnfoot;
	}

	@Override
	public void setSuggestOnfoot(boolean suggest) {
		this.suggestOnfoot = suggest;
	}

	/**
	 * 第 index 条路线的名称: 第一条为推荐路线, 其余为备选
	 */
	@Override
	public String genMethodStr(int index) {
		// Index 0 is the recommended route and the others are numbered from 1, so index 1 gives
		// "方案2".
		return index == 0 ? "推荐" : "方案" + (index + 1);
	}
}
