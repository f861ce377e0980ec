/*
 * Serializable record of one route section: street and toll names, toll cost, length, action
 * codes, traffic-light count, and point coordinates held as separate x and y arrays.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class NavigationSection implements Serializable{

	public int dataLength;

	public String streetName;

	public String tollPathName;

	public int tollCost;

	public int pathlength;

	public byte navigtionAction;

	public byte naviAssiAction;

	public int trafficLights;

	public int pointNum;

	public double[] xs;

	public double[] ys;
	
	public int mIndex = 0; //是否属于最后一条
}
