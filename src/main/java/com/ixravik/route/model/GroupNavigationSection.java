package com.ixravik.route.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of route sections; sectionList starts empty, and the numeric totals are not
 * derived from it here.
 */
public class GroupNavigationSection implements Serializable {

	public String groupName;
	public int status; // 路况是否缺失 0：全都缺失 1：部分缺失 2：全都不缺失
	public int index; // 索引
	public int isArrivePass = 0;   // 是否是途径点
	public int speed;// 车速
	public int isSrucial;// 是否是关键路段
	public int trafficLights; //该分段红绿灯个数
	public int toll; // 收费
	public int distance; //该分段的距离
	public int segCount; //该分段包含的路段数目
	public int startSegId; //起始路段id
	public List<NavigationSection> sectionList = new ArrayList<NavigationSection>();
}
