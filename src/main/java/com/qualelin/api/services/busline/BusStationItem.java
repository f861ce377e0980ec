/*
 * Holds one bus stop from a station search or nested in a line: id, name, position, city codes,
 * type, order on the line, transfer flag and the lines passing through.
 * BusStationSearchHandler.parseBusStation fills it from one JSON object. The lines inside it may
 * hold stations again. Lists are stored and returned by reference.
 */
package com.qualelin.api.services.busline;

import com.qualelin.api.services.core.LatLonPoint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交站点信息。
 */
public class BusStationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 站点id */
	private String busStationId;
	/** 站点名称 */
	private String busStationName;
	/** 站点位置 */
	private LatLonPoint latLonPoint;
	/**
	 * Filled from the JSON fields city, citycode and adcode.
	 */
	private String city;
	private String citycode;
	private String adCode;
	/** 站点类型 */
	private String busStationType;
	/** 数据来源，站点为 "bus" */
	private String datasource;
	/** 在线路中的序号，从1开始 */
	private int order;
	/** 是否换乘站 */
	private boolean transfer;
	/** 经过此站的线路 */
	private List<BusLineItem> busLineItems = new ArrayList<BusLineItem>();

	public String getBusStationId() {
		return busStationId;
	}

	public void setBusStationId(String busStationId) {
		this.busStationId = busStationId;
	}

	public String getBusStationName() {
		return busStationName;
	}

	public void setBusStationName(String busStationName) {
		this.busStationName = busStationName;
	}

	/**
	 * Null when the response has no location.
	 */
	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public void setLatLonPoint(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getBusStationType() {
		return busStationType;
	}

	public void setBusStationType(String busStationType) {
		this.busStationType = busStationType;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	/**
	 * Read from sequence; 0 when absent.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isTransfer() {
		return transfer;
	}

	public void setIsTransfer(boolean transfer) {
		this.transfer = transfer;
	}

	/**
	 * Empty when the stop has no buslines array in the response.
	 */
	public List<BusLineItem> getBusLineItems() {
		return busLineItems;
	}

	public void setBusLineItems(List<BusLineItem> busLineItems) {
		this.busLineItems = busLineItems;
	}
}
