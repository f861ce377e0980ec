/*
 * Serializable set of bus paths with start and end coordinates, path count, data length, taxi time
 * and price.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class BusPaths implements Serializable{
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int pathNum;
	public BusPath[] busPaths;
	public int dataLength;
	public int taxiTime;
	public int taxiPrice;
	public int ticketShow;
}
