/*
 * Serializable segment of a bus plan: line name, service hours, interval between departures, the
 * walk before it and the lines that can replace it.
 */
package com.ixravik.route.model;

import java.io.Serializable;

/**
 * 公交方案的一段: 线路及其可替换线路
 */
public class BusPathSection implements Serializable {
	public String bus_id;
	public String section_name;
	public String start_time;
	public String end_time;
	public int interval;							//发车间隔(分钟)
	public boolean isNeedRequest;
	public Station subway_outport;					//地铁出口
	public OnFootNaviPath walk_path;				//本段前的步行
	public BusPathSection[] alter_list;				//可替换线路

	/**
	 * 线路名去掉括号里的起终点, 如 "1路(A--B)" 得 "1路"
	 */
	public String getSectionSimpleName() {
		if (section_name == null) {
			return "";
		}
		int index = section_name.indexOf('(');
		// Requiring index > 0 keeps a name that starts with '(' whole. Example: for "1路(A--B)" the
		// index is 2, which gives "1路".
		return index > 0 ? section_name.substring(0, index) : section_name;
	}

	public String getIntervalDesc() {
		// An interval of zero or less gives an empty string; 8 gives "约8分钟一班".
		return interval > 0 ? "约" + interval + "分钟一班" : "";
	}
}
