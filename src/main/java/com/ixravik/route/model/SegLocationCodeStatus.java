package com.ixravik.route.model;

import java.io.Serializable;

/**
 * 一个路段的路况: state[i] 为 startIndex[i]..endIndex[i] 点之间的路况
 */
public class SegLocationCodeStatus implements Serializable {
	public int[] state;
	public int[] startIndex;
	public int[] endIndex;
}
