/*
 * Turns the focused path of an ICarRouteResult into RouteHighlightText entries for a step list.
 * When the path has section groups, getNaviStationListEx emits a type 2 start, one type 4 entry
 * per group with a sub item per section, and a type 3 destination. Otherwise every entry is type
 * 5, with one per section plus rows for via points. The result can be replaced with
 * setCarPathResult between calls.
 */
package com.ixravik.route.car;

import android.content.Context;
import android.text.TextUtils;

import com.nordafen.library.util.CalculateUtil;
import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.route.model.GroupNavigationSection;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.NavigationPath;
import com.ixravik.route.model.NavigationSection;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

import unnamed.CategoryHelper;
import unnamed.NaviActionHelper;
import unnamed.RouteHighlightText;

@KeepName
@KeepPublicClassMembers
public class RouteCarResultController {
	private ICarRouteResult carRouteResult = null;

	public RouteCarResultController(Context context, ICarRouteResult routeResult) {
		carRouteResult = routeResult;
	}

	public RouteCarResultController(ICarRouteResult routeResult) {
		this(null, routeResult);
	}

	public void setCarPathResult(ICarRouteResult routeResult) {
		carRouteResult = routeResult;
	}

	public ICarRouteResult getCarPathResult() {
		return carRouteResult;
	}

	/**
	 * 返回可点击的 station 列表数据
	 * 
	 * @return 点击 station 列表数据
	 */
	public ArrayList<RouteHighlightText> getNaviStationListEx(int focusRouteIndex) {
		// A missing result, a result without data or a missing focused path gives null instead of
		// a list.
		if (carRouteResult == null || carRouteResult.hasData() == false)
			return null;
		NavigationPath naviPath = carRouteResult.getFocusNavigationPath();// 获取焦点方案
		if (naviPath == null)
			return null;
		int sectionIndex = 0;
		int naviSectionNum = 0;
		ArrayList<RouteHighlightText> stationList = new ArrayList<RouteHighlightText>();
		RouteHighlightText station = new RouteHighlightText();
		List<GroupNavigationSection> groupNaviPathList = naviPath.groupNaviSectionList;
		if (groupNaviPathList != null && groupNaviPathList.size() > 0) {
			// 路线规划起点
			station = new RouteHighlightText();
			station.type = 2;
			station.name = carRouteResult.getFromPOI().getName();
			station.distance = "";
			station.index = 0;
			station.iconId = R.drawable.bubble_point_blue_big;
			stationList.add(station);

			for (GroupNavigationSection group : groupNaviPathList) {
				station = new RouteHighlightText();
				station.type = 4;
				// A group's index is the list size plus one before the group is added, so the
				// first group after the start gets 2 and the next gets 3.
				station.index = stationList.size() + 1;
				station.name = group.groupName;
				station.distance = CalculateUtil.getLengDesc(group.distance);
				// groupDesc adds toll and light counts only when they are positive: the distance
				// text, then " 收费5元" for a toll of 5 and " 红绿灯3个" for three lights.
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append(station.distance);
				if (group.toll > 0) {
					strBuilder.append(" 收费" + group.toll + "元");
				}
				if (group.trafficLights > 0) {
					strBuilder.append(" 红绿灯" + group.trafficLights + "个");
				}
				station.groupDesc = strBuilder.toString();
				if (group.sectionList != null && group.sectionList.size() > 0) {
					for (NavigationSection navigStation : group.sectionList) {
						RouteHighlightText.HighlightEx highlightEx = new RouteHighlightText.HighlightEx();
						// Sub item indexes are one-based section positions, so mIndex 0 becomes 1.
						highlightEx.index = (navigStation.mIndex + 1);
						highlightEx.iconId = NaviActionHelper.getIconResId(navigStation.navigtionAction);
						highlightEx.assistAction = CategoryHelper.convertAssistAction(navigStation.naviAssiAction);
						highlightEx.description = NaviActionHelper.getActionDesc(navigStation.navigtionAction);
						if (navigStation.trafficLights > 0) {
							highlightEx.distance = (CalculateUtil.getLengDesc(navigStation.pathlength) + " 红绿灯"
									+ navigStation.trafficLights + "个");
						} else {
							highlightEx.distance = CalculateUtil.getLengDesc(navigStation.pathlength);
						}
						StringBuffer actionBuffer = new StringBuffer();
						actionBuffer.append("行驶" + highlightEx.distance + highlightEx.description);
						// The text names the street of the following section, or ends with 到达终点
						// when this is the last section; with sectionNum 4, mIndex 3 has no next
						// section.
						if (navigStation.mIndex + 1 < naviPath.sectionNum) {
							String streetName = naviPath.sections[navigStation.mIndex + 1].streetName;
							if (TextUtils.isEmpty(streetName)) {
								streetName = "无名道路";
							}
							actionBuffer.append("进入");
							if (!TextUtils.isEmpty(streetName)) {
								actionBuffer.append(streetName);
							}
						} else {
							actionBuffer.append("到达终点");
						}
						highlightEx.description = actionBuffer.toString();
						station.subItems.add(highlightEx);
						// 分组图标取第一个子动作的图标
						if (station.iconId == -1) {
							station.iconId = highlightEx.iconId;
						}
					}
				}
				stationList.add(station);
			}
			station = new RouteHighlightText();
			// The destination's index is the section count, and it has the red marker and an empty
			// distance.
			station.index = naviPath.sectionNum;
			station.type = 3;
			station.name = carRouteResult.getToPOI().getName();
			station.distance = "";
			station.iconId = R.drawable.bubble_point_red_big;
			stationList.add(station);

		} else {
			// Without groups, every entry is type 5, including the start and the destination.
			station = new RouteHighlightText();
			station.type = 5;
			station.name = carRouteResult.getFromPOI().getName();
			station.distance = "";
			station.iconId = R.drawable.bubble_point_blue_big;
			stationList.add(station);
			naviSectionNum = naviPath.sectionNum;
			int pathIndex = 0;// 途经点的下标
			NavigationSection section;
			for (sectionIndex = 0; sectionIndex < naviSectionNum; sectionIndex++) {
				section = naviPath.sections[sectionIndex];
				StringBuffer actionBuffer = new StringBuffer();
				station = new RouteHighlightText();
				// A section with assist action 35 gets an entry for the next unused via POI placed
				// before it. pathIndex counts the POIs used, and further such sections get no
				// entry.
				station.type = 5;
				// 路过点
				if (carRouteResult.hasMidPos() && section.naviAssiAction == 35) {
					List<POI> poiList = carRouteResult.getMidPOIs();
					if (poiList != null && poiList.size() > pathIndex) {
						RouteHighlightText stationItem = new RouteHighlightText();
						stationItem.type = 5;
						stationItem.iconId = R.drawable.bubble_point_yellow_big;
						stationItem.name = poiList.get(pathIndex).getName();
						stationList.add(stationItem);
						pathIndex++;
					}

				}
				station.iconId = NaviActionHelper.getIconResId(section.navigtionAction);
				// streetName first holds the formatted section distance for the 行驶 text; further
				// down it takes the next section's street name.
				String streetName = CalculateUtil.getLengDesc(section.pathlength);

				actionBuffer.append("行驶" + streetName);

				// A nonzero converted assist action wins; otherwise the section's navigation
				// action is used, and the icon is set from that choice.
				station.action = CategoryHelper.convertAssistAction(section.naviAssiAction);
				if (station.action == 0) {
					station.action = section.navigtionAction;
				}
				station.iconId = NaviActionHelper.getIconResId(station.action);

				String actionTypeDes = NaviActionHelper.getActionDesc(section.navigtionAction);
				actionBuffer.append(actionTypeDes);

				// actionDesc reads 行驶, the distance and the action description, then either 进入
				// with the next street (or 无名道路), or 到达终点 after the last section.
				if (sectionIndex + 1 < naviSectionNum) {
					streetName = naviPath.sections[sectionIndex + 1].streetName;
					if (TextUtils.isEmpty(streetName) || streetName.length() <= 0) {
						streetName = "无名道路";
					}
					actionBuffer.append("进入" + streetName);
				} else {
					actionBuffer.append("到达终点");
				}

				station.actionDesc = actionBuffer.toString();
				station.distance = CalculateUtil.getLengDesc(section.pathlength);
				stationList.add(station);
			}
			station = new RouteHighlightText();
			station.type = 5;
			station.name = carRouteResult.getToPOI().getName();
			station.distance = "";
			station.iconId = R.drawable.bubble_point_red_big;
			stationList.add(station);
		}
		return stationList;
	}
}
