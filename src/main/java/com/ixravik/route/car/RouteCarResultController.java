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

	public RouteCarResultController(Context context, ICarRouteResult paramCarPathResult) {
		carRouteResult = paramCarPathResult;
	}

	public RouteCarResultController(ICarRouteResult paramCarPathResult) {
		this(null, paramCarPathResult);
	}

	public void setCarPathResult(ICarRouteResult paramCarPathResult) {
		carRouteResult = paramCarPathResult;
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
		// Returns null when there is no result, no data or no focused path.
		if (carRouteResult == null || carRouteResult.hasData() == false)
			return null;
		NavigationPath naviPath = carRouteResult.getFocusNavigationPath();// 获取焦点方案
		if (naviPath == null)
			return null;
		int sectionIndex = 0;
		int naviSectionNum = 0;
		ArrayList<RouteHighlightText> localArrayList = new ArrayList<RouteHighlightText>();
		RouteHighlightText localNaviStationEx = new RouteHighlightText();
		List<GroupNavigationSection> groupNaviPathList = naviPath.groupNaviSectionList;
		// There are two layouts. Grouped paths give a start entry (type 2), one entry per group
		// (type 4) and an end entry (type 3). Otherwise every entry is type 5.
		if (groupNaviPathList != null && groupNaviPathList.size() > 0) {
			// 路线规划起点
			localNaviStationEx = new RouteHighlightText();
			localNaviStationEx.type = 2;
			localNaviStationEx.name = carRouteResult.getFromPOI().getName();
			localNaviStationEx.distance = "";
			localNaviStationEx.index = 0;
			localNaviStationEx.iconId = R.drawable.bubble_point_blue_big;
			localArrayList.add(localNaviStationEx);

			for (GroupNavigationSection localGroupNavigationSection : groupNaviPathList) {
				localNaviStationEx = new RouteHighlightText();
				localNaviStationEx.type = 4;
				// The index is taken before adding, plus one, so the first group gets 2 and the
				// next gets 3.
				localNaviStationEx.index = localArrayList.size() + 1;
				localNaviStationEx.name = localGroupNavigationSection.groupName;
				localNaviStationEx.distance = CalculateUtil.getLengDesc(localGroupNavigationSection.distance);
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append(localNaviStationEx.distance);
				// Toll and light counts are added only when positive. Toll 5 with 3 lights appends
				// " 收费5元 红绿灯3个".
				if (localGroupNavigationSection.toll > 0) {
					strBuilder.append(" 收费" + localGroupNavigationSection.toll + "元");
				}
				if (localGroupNavigationSection.trafficLights > 0) {
					strBuilder.append(" 红绿灯" + localGroupNavigationSection.trafficLights + "个");
				}
				localNaviStationEx.groupDesc = strBuilder.toString();
				if (localGroupNavigationSection.sectionList != null && localGroupNavigationSection.sectionList.size() > 0) {
					for (NavigationSection navigStation : localGroupNavigationSection.sectionList) {
						RouteHighlightText.HighlightEx highlightEx = new RouteHighlightText.HighlightEx();
						// The sub-item index is the section index plus one.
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
						// The text names the street of the following section. The last section of
						// the path reads "到达终点" instead.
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
						localNaviStationEx.subItems.add(highlightEx);
						// 分组图标取第一个子动作的图标
						if (localNaviStationEx.iconId == -1) {
							localNaviStationEx.iconId = highlightEx.iconId;
						}
					}
				}
				localArrayList.add(localNaviStationEx);
			}
			localNaviStationEx = new RouteHighlightText();
			// The end entry's index is the path's section count.
			localNaviStationEx.index = naviPath.sectionNum;
			localNaviStationEx.type = 3;
			localNaviStationEx.name = carRouteResult.getToPOI().getName();
			localNaviStationEx.distance = "";
			localNaviStationEx.iconId = R.drawable.bubble_point_red_big;
			localArrayList.add(localNaviStationEx);

		} else {
			localNaviStationEx = new RouteHighlightText();
			localNaviStationEx.type = 5;
			localNaviStationEx.name = carRouteResult.getFromPOI().getName();
			localNaviStationEx.distance = "";
			localNaviStationEx.iconId = R.drawable.bubble_point_blue_big;
			localArrayList.add(localNaviStationEx);
			naviSectionNum = naviPath.sectionNum;
			int pathIndex = 0;// 途经点的下标
			NavigationSection paramCarPathNaviStationPro;
			for (sectionIndex = 0; sectionIndex < naviSectionNum; sectionIndex++) {
				paramCarPathNaviStationPro = naviPath.sections[sectionIndex];
				StringBuffer actionBuffer = new StringBuffer();
				localNaviStationEx = new RouteHighlightText();
				localNaviStationEx.type = 5;
				// 路过点
				if (carRouteResult.hasMidPos() && paramCarPathNaviStationPro.naviAssiAction == 35) {
					List<POI> poiList = carRouteResult.getMidPOIs();
					if (poiList != null && poiList.size() > pathIndex) {
						RouteHighlightText stationItem = new RouteHighlightText();
						stationItem.type = 5;
						stationItem.iconId = R.drawable.bubble_point_yellow_big;
						stationItem.name = poiList.get(pathIndex).getName();
						localArrayList.add(stationItem);
						pathIndex++;
					}

				}
				localNaviStationEx.iconId = NaviActionHelper.getIconResId(paramCarPathNaviStationPro.navigtionAction);
				String streetName = CalculateUtil.getLengDesc(paramCarPathNaviStationPro.pathlength);

				actionBuffer.append("行驶" + streetName);

				// Falls back to the plain navigation action when the assist action converts to 0.
				// The icon follows the chosen action.
				localNaviStationEx.action = CategoryHelper.convertAssistAction(paramCarPathNaviStationPro.naviAssiAction);
				if (localNaviStationEx.action == 0) {
					localNaviStationEx.action = paramCarPathNaviStationPro.navigtionAction;
				}
				localNaviStationEx.iconId = NaviActionHelper.getIconResId(localNaviStationEx.action);

				String actionTypeDes = NaviActionHelper.getActionDesc(paramCarPathNaviStationPro.navigtionAction);
				actionBuffer.append(actionTypeDes);

				// The description ends with "进入" and the next section's street ("无名道路" when
				// empty), or with "到达终点" for the last section. Section entries carry this text in
				// actionDesc, not in name.
				if (sectionIndex + 1 < naviSectionNum) {
					streetName = naviPath.sections[sectionIndex + 1].streetName;
					if (TextUtils.isEmpty(streetName) || streetName.length() <= 0) {
						streetName = "无名道路";
					}
					actionBuffer.append("进入" + streetName);
				} else {
					actionBuffer.append("到达终点");
				}

				localNaviStationEx.actionDesc = actionBuffer.toString();
				localNaviStationEx.distance = CalculateUtil.getLengDesc(paramCarPathNaviStationPro.pathlength);
				localArrayList.add(localNaviStationEx);
			}
			localNaviStationEx = new RouteHighlightText();
			localNaviStationEx.type = 5;
			localNaviStationEx.name = carRouteResult.getToPOI().getName();
			localNaviStationEx.distance = "";
			localNaviStationEx.iconId = R.drawable.bubble_point_red_big;
			localArrayList.add(localNaviStationEx);
		}
		return localArrayList;
	}
}
