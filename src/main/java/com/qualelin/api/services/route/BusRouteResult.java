/*
 * Holds the transit plans of one reply, in the order BusRouteHandler reads them.
 */
package com.qualelin.api.services.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路径规划的结果。
 */
public class BusRouteResult {

	private List<BusPath> paths = new ArrayList<BusPath>();

	public List<BusPath> getPaths() {
		return paths;
	}

	public void setPaths(List<BusPath> paths) {
		this.paths = paths;
	}
}
