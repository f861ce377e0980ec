/*
 * Adds the names of the start and end points to a walking plan, so that WalkRouteHandler.parseWalk
 * can fill it as a WalkPath.
 */
package com.qualelin.api.services.route;

/**
 * 公交换乘中的一段步行。
 */
public class RouteBusWalkItem extends WalkPath {

	/** 起点名称 */
	private String originatingName;
	/** 终点名称 */
	private String terminalName;

	public String getOriginatingName() {
		return originatingName;
	}

	public void setOriginatingName(String originatingName) {
		this.originatingName = originatingName;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}
}
