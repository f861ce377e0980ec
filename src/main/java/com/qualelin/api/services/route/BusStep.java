/*
 * Holds one transit step: an optional walk part and the bus lines that can be taken for it.
 */
package com.qualelin.api.services.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘的一步：先步行，再乘车；最后一步只有步行。
 */
public class BusStep {

	/** 步行段，可为null */
	private RouteBusWalkItem walk;
	/** 可乘坐的线路，最后一步为空 */
	private List<RouteBusLineItem> busLines = new ArrayList<RouteBusLineItem>();

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public void setWalk(RouteBusWalkItem walk) {
		this.walk = walk;
	}

	/**
	 * Returns the live list that BusRouteHandler.parseStep appends to.
	 */
	public List<RouteBusLineItem> getBusLines() {
		return busLines;
	}

	public void setBusLines(List<RouteBusLineItem> busLines) {
		this.busLines = busLines;
	}
}
