/*
 * Serializable holder of a route result: its start and end coordinates, a path count and an array
 * of paths.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class NavigationResult implements Serializable{

	public int dataLength;

	public int startX;

	public int startY;

	public int pathNum;

	public int endX;

	public int endY;

	public NavigationPath[] paths;
}
