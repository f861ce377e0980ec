/*
 * Holds one transit plan: total and walking length in metres, time in seconds, its two end points
 * and its ordered steps, as BusRouteHandler fills them from one element of the reply's paths
 * array.
 */
package com.qualelin.api.services.route;

import com.qualelin.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘方案。
 */
public class BusPath {

	/** 全长，单位米 */
	private float distance;
	/** 步行的长度，单位米 */
	private float walkDistance;
	/** 用时，单位秒 */
	private long duration;
	/** 起点 */
	private LatLonPoint originLocation;
	/** 终点 */
	private LatLonPoint destinationLocation;
	/**
	 * Starts as an empty list so the parser can append through getSteps without setting a list
	 * first.
	 */
	private List<BusStep> steps = new ArrayList<BusStep>();

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public LatLonPoint getOriginLocation() {
		return originLocation;
	}

	public void setOriginLocation(LatLonPoint originLocation) {
		this.originLocation = originLocation;
	}

	public LatLonPoint getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(LatLonPoint destinationLocation) {
		this.destinationLocation = destinationLocation;
	}

	/**
	 * Returns the live list, so appending to it changes this path.
	 */
	public List<BusStep> getSteps() {
		return steps;
	}

	public void setSteps(List<BusStep> steps) {
		this.steps = steps;
	}
}
