/*
 * Holds one walking plan: its length in metres, its time in seconds and its ordered steps.
 * RouteBusWalkItem extends it, so parseWalk can fill either type.
 */
package com.qualelin.api.services.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行方案。
 */
public class WalkPath {

	/** 全长，单位米 */
	private float distance;
	/** 用时，单位秒 */
	private long duration;
	/**
	 * Starts empty; parseWalk appends to this list through getSteps.
	 */
	private List<WalkStep> steps = new ArrayList<WalkStep>();

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}

	public void setSteps(List<WalkStep> steps) {
		this.steps = steps;
	}
}
