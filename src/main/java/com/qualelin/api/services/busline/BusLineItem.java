/*
 * Holds one bus line as returned by a line search or nested in a station: identity and names, city
 * codes, operating times, fares and distance, flags, the ordered stops and the line's coordinates.
 * BusLineSearchHandler.parseBusLine fills every field from one JSON object. Stations held here can
 * in turn carry lines, so the nesting can repeat. Getters return the stored lists themselves and
 * setters store the given list, so a change made through either is seen by the item.
 */
package com.qualelin.api.services.busline;

import com.qualelin.api.services.core.LatLonPoint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路信息。价格的单位为分，距离的单位为米。
 */
public class BusLineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 线路id */
	private String busLineId;
	/** 线路名称，如 1路(火车站-动物园) */
	private String busLineName;
	/** 线路简称，如 1路 */
	private String keyName;
	/** 线路类型 */
	private String busLineType;
	/**
	 * Filled from the JSON fields city, citycode and adcode as plain strings.
	 */
	private String cityName;
	private String cityCode;
	private String adcode;
	/** 所属公交公司 */
	private String busCompany;
	/** 首发站名 */
	private String originatingStation;
	/** 终点站名 */
	private String terminalStation;
	/** 首班车时间 */
	private String firstBusTime;
	/** 末班车时间 */
	private String lastBusTime;
	/** 发车间隔，单位分钟 */
	private int interval;
	/** 站点数 */
	private int stationNum;
	/** 线路全长 */
	private float distance;
	/** 起步票价 */
	private float basicPrice;
	/** 全程票价 */
	private float totalPrice;
	/** 是否环线 */
	private boolean loop;
	/** 是否无人售票 */
	private boolean auto;
	/** 是否正常运营 */
	private boolean lineNormalRunning;
	/** 途经站点，按顺序 */
	private List<BusStationItem> busStations = new ArrayList<BusStationItem>();
	/** 线路的坐标串 */
	private List<LatLonPoint> directionsCoordinates = new ArrayList<LatLonPoint>();

	public String getBusLineId() {
		return busLineId;
	}

	public void setBusLineId(String busLineId) {
		this.busLineId = busLineId;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public void setBusLineName(String busLineName) {
		this.busLineName = busLineName;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getBusLineType() {
		return busLineType;
	}

	public void setBusLineType(String busLineType) {
		this.busLineType = busLineType;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getBusCompany() {
		return busCompany;
	}

	public void setBusCompany(String busCompany) {
		this.busCompany = busCompany;
	}

	public String getOriginatingStation() {
		return originatingStation;
	}

	public void setOriginatingStation(String originatingStation) {
		this.originatingStation = originatingStation;
	}

	public String getTerminalStation() {
		return terminalStation;
	}

	public void setTerminalStation(String terminalStation) {
		this.terminalStation = terminalStation;
	}

	public String getFirstBusTime() {
		return firstBusTime;
	}

	public void setFirstBusTime(String firstBusTime) {
		this.firstBusTime = firstBusTime;
	}

	public String getLastBusTime() {
		return lastBusTime;
	}

	public void setLastBusTime(String lastBusTime) {
		this.lastBusTime = lastBusTime;
	}

	/**
	 * Minutes between departures; 0 when the response has no interval.
	 */
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Set by the parser to the size of busStations, not read from the response.
	 */
	public int getStationNum() {
		return stationNum;
	}

	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}

	/**
	 * Distance and both prices are parsed with default 0, so 0 also stands for a value missing
	 * from the response.
	 */
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getBasicPrice() {
		return basicPrice;
	}

	public void setBasicPrice(float basicPrice) {
		this.basicPrice = basicPrice;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setIsLoop(boolean loop) {
		this.loop = loop;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	/**
	 * True when the response has no running field, while the other flags default to false.
	 */
	public boolean isLineNormalRunning() {
		return lineNormalRunning;
	}

	public void setLineNormalRunning(boolean lineNormalRunning) {
		this.lineNormalRunning = lineNormalRunning;
	}

	/**
	 * May hold stations whose own busLineItems nest further lines.
	 */
	public List<BusStationItem> getBusStations() {
		return busStations;
	}

	/**
	 * Stores the list as given; parseBusLine sets stationNum from it right afterwards, so
	 * replacing the list later leaves stationNum unchanged.
	 */
	public void setBusStations(List<BusStationItem> busStations) {
		this.busStations = busStations;
	}

	/**
	 * Points in order along the line; empty when the response has no polyline.
	 */
	public List<LatLonPoint> getDirectionsCoordinates() {
		return directionsCoordinates;
	}

	public void setDirectionsCoordinates(List<LatLonPoint> directionsCoordinates) {
		this.directionsCoordinates = directionsCoordinates;
	}
}
