/*
 * Holds the ordered steps of one driving plan.
 */
package com.qualelin.api.services.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车方案。
 */
public class DrivePath {

	/**
	 * Starts empty; there is no setter, so callers add through getSteps.
	 */
	private List<DriveStep> steps = new ArrayList<DriveStep>();

	public List<DriveStep> getSteps() {
		return steps;
	}
}
