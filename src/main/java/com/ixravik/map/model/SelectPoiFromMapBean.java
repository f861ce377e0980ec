/*
 * Serializable holder of route points for choosing a POI on the map. It keeps a start and an end
 * POI, three middle POIs, the map center, an earlier POI and a middle-slot index. Every field is a
 * plain reference set through the constructor or setters, with no validation or copying.
 */
package com.ixravik.map.model;

import com.nordafen.library.model.GeoPoint;

import java.io.Serializable;

public class SelectPoiFromMapBean implements Serializable{
	private GeoPoint mapCenter;
	private POI oldPOI;
	/**
	 * Stays -1 until setMidPOIIndex is called. Nothing ties its range to the three middle fields.
	 */
	private int midPOIIndex = -1;
	private POI fromPOI;
	private POI toPOI;
	private POI midPOI1;
	private POI midPOI2;
	private POI midPOI3;

	/**
	 * Leaves every POI and the map center null.
	 */
	public SelectPoiFromMapBean() {
	}

	/**
	 * The map center and old POI stay null here, and the index stays -1.
	 */
	public SelectPoiFromMapBean(POI fromPOI, POI toPOI, POI midPOI1,
			POI midPOI2, POI midPOI3) {
		this.fromPOI = fromPOI;
		this.toPOI = toPOI;
		this.midPOI1 = midPOI1;
		this.midPOI2 = midPOI2;
		this.midPOI3 = midPOI3;
	}

	public void setMidPOIIndex(int i) {
		midPOIIndex = i;
	}

	public int getMidPOIIndex() {
		return midPOIIndex;
	}

	public POI getFromPOI() {
		return fromPOI;
	}

	public void setFromPOI(POI fromPOI) {
		this.fromPOI = fromPOI;
	}

	public POI getMidPOI1() {
		return midPOI1;
	}

	public void setMidPOI1(POI midPOI1) {
		this.midPOI1 = midPOI1;
	}

	public POI getMidPOI2() {
		return midPOI2;
	}

	public void setMidPOI2(POI midPOI2) {
		this.midPOI2 = midPOI2;
	}
	
	public POI getMidPOI3() {
		return midPOI3;
	}

	public void setMidPOI3(POI midPOI3) {
		this.midPOI3 = midPOI3;
	}

	public POI getToPOI() {
		return toPOI;
	}

	public void setToPOI(POI toPOI) {
		this.toPOI = toPOI;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}
	public void setMapCenter(GeoPoint mapCenter) {
		this.mapCenter = mapCenter;
	}
	public POI getOldPOI() {
		return oldPOI;
	}
	public void setOldPOI(POI oldPOI) {
		this.oldPOI = oldPOI;
	}
}
