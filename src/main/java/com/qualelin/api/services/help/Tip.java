/*
 * A plain holder for one input tip, filled field by field by InputtipsHandler.
 */
package com.qualelin.api.services.help;

import com.qualelin.api.services.core.LatLonPoint;

/**
 * 输入提示的一条。
 */
public class Tip {

	/** 名称 */
	private String name;
	/** 数据来源："poi"、"bus"（公交站点）、"busline"（公交线路）、"district"（行政区） */
	private String datasource;
	/** POI、站点或线路的id */
	private String poiID;
	/** 类别 */
	private String type;
	/** 地址 */
	private String address;
	/**
	 * City, district and adcode are copied as strings straight from the reply's fields of the same
	 * names.
	 */
	private String city;
	private String district;
	private String adcode;
	/** 位置，线路和行政区可为null */
	private LatLonPoint point;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getPoiID() {
		return poiID;
	}

	public void setPoiID(String poiID) {
		this.poiID = poiID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	/**
	 * May be null, since the existing comment notes lines and districts can have no position.
	 */
	public void setPoint(LatLonPoint point) {
		this.point = point;
	}
}
