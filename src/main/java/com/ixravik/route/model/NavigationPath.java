/*
 * Serializable car route with length, time, sections and traffic data, plus helpers that build
 * display text from these. coords is transient, so serialization does not keep it. The
 * SpannableString helpers colour only the number in their text, through highlightNumber.
 */
package com.ixravik.route.model;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.nordafen.library.util.CalculateUtil;
import com.qualelin.api.maps.model.LatLng;
import com.nordafen.library.util.DateTimeUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 一条驾车路线: 长度、耗时、路段, 以及路况和提示
 */
public class NavigationPath implements Serializable {

	public int pathlength;							//路线长度(米)

	public int costTime;							//耗时(秒)

	public int tmcTime;								//按路况计的耗时(秒), 0 为无路况

	public int taxiFee;								//打车费用(元)

	public int limitRoadFlag;						//1 已规避限行路段

	public int sectionNum;

	public NavigationSection[] sections;

	public List<GroupNavigationSection> groupNaviSectionList;

	public transient List<LatLng> coords;			//路线点

	public LocationCodeResult location_code_result;

	public String incidentStr;						//事件提示

	public String avoidJamAreaStr;					//躲避拥堵提示

	public boolean hasShowIncident;

	public boolean hasShowAvoidJamArea;

	/** 耗时和距离, 如 "25分钟 12.3公里" */
	public String getMainDesStr() {
		// Uses costTime, not tmcTime, then two spaces, then the length text.
		return DateTimeUtil.getTimeStr(costTime) + "  " + CalculateUtil.getLengDesc(pathlength);
	}

	/** 红绿灯数, 数字标红 */
	public SpannableString getSubDesSP() {
		// Adds up trafficLights over all sections; a null sections array gives 0.
		int lights = 0;
		if (sections != null) {
			for (NavigationSection section : sections) {
				lights += section.trafficLights;
			}
		}
		return highlightNumber("红绿灯", String.valueOf(lights), "个");
	}

	/** 途经的主要道路, 如 "途经 长安街、二环路"; 没有分组时为空 */
	public String getGroupDes() {
		if (groupNaviSectionList == null || groupNaviSectionList.isEmpty()) {
			return "";
		}
		StringBuilder des = new StringBuilder("途经 ");
		// Lists at most the first three group names, separated by "、".
		for (int i = 0; i < groupNaviSectionList.size() && i < 3; i++) {
			if (i > 0) {
				des.append("、");
			}
			des.append(groupNaviSectionList.get(i).groupName);
		}
		return des.toString();
	}

	public String getTaxiFeeStr() {
		return "打车约" + taxiFee + "元";
	}

	/** 按路况计的耗时, 数字标红 */
	public SpannableString getTmcTimeDescSP() {
		return highlightNumber("按当前路况约需", DateTimeUtil.getTimeStr(tmcTime), "");
	}

	/**
	 * The span covers only the number. For "红绿灯" + "5" + "个" it runs from 3 to 4, so the prefix
	 * and suffix keep their colour.
	 */
	private static SpannableString highlightNumber(String before, String number, String after) {
		SpannableString text = new SpannableString(before + number + after);
		text.setSpan(new ForegroundColorSpan(Color.argb(255, 228, 72, 83)), before.length(),
				before.length() + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
}
