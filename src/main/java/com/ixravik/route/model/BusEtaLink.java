/*
 * Serializable ETA state for the span from startindex to endindex.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class BusEtaLink implements Serializable{

	public int etastate;
	public int startindex; //起始坐标索引
	public int endindex; //结束坐标索引

}
