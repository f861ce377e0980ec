/*
 * Serializable view model for one row of the walking route list: the action, its icon and text,
 * distance text, street name and an indoor flag.
 */
package com.ixravik.route.model;

import java.io.Serializable;

/**
 * 步行路线列表的一项: desType 0 起点, 1 途中, 2 终点
 */
public class RouteFootListItemData implements Serializable {
	public int desType;
	public int viewIndex;
	public int action;			//导航动作类型
	public int walkType;		//步行方式
	public int actionIcon;
	public String actionDes;
	public String distanceDes;
	public String streetName;
	public int startDirection;
	public boolean isIndoor;
}
