/*
 * Serializable row data for bus route browsing: type, two descriptions, current segment, index and
 * indoor flag.
 */
package com.ixravik.route.model;

import java.io.Serializable;

public class BusBrowserWrapperItem implements Serializable{

	public int mType;
	public String mainDes;
	public String subDes;
	public int mCurSegment; // 当前所走段
	public int index;
	public boolean isIndoor;
}
