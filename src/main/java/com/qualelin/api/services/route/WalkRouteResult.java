/*
 * Holds the walking plans of one reply, in the order WalkRouteHandler reads them.
 */
package com.qualelin.api.services.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路径规划的结果。
 */
public class WalkRouteResult {

	private List<WalkPath> paths = new ArrayList<WalkPath>();

	public List<WalkPath> getPaths() {
		return paths;
	}

	public void setPaths(List<WalkPath> paths) {
		this.paths = paths;
	}
}
