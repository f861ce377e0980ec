/*
 * Holds one walking step, as parseWalk reads it: an instruction, a road name, a length, a time, a
 * turn code and its coordinates.
 */
package com.qualelin.api.services.route;

import com.qualelin.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 步行路段：一段直线。
 */
public class WalkStep {

	/** 行走指示 */
	private String instruction;
	/** 道路名称 */
	private String road;
	/** 长度，单位米 */
	private float distance;
	/** 用时，单位秒 */
	private float duration;
	/** 导航动作：0 步行，1 左转，2 右转，3 左前，4 右前，5 左后，6 右后，8 直行 */
	private int turn;
	/** 坐标串 */
	private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * Filled through optInt, so a step without a turn reads 0.
	 */
	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}
}
