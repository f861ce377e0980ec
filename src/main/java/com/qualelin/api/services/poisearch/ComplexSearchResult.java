/*
 * Holds one page of combined search output along with the service's status and message. Its lists
 * start empty so the handler can add to them or replace them.
 */
package com.qualelin.api.services.poisearch;

import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.district.DistrictItem;
import java.util.ArrayList;
import java.util.List;

/**
 * 综合检索的结果：当前页的行政区、公交线路、公交站点和POI，以及符合条件的总数。
 */
public class ComplexSearchResult {

	/** 服务的状态，0 为成功 */
	private int status;
	/** 服务的说明 */
	private String message;
	/** 符合条件的结果总数 */
	private int total;
	/**
	 * Filled in place through getDistrictItems().add, so this list must not be null before
	 * parsing.
	 */
	private List<DistrictItem> districtItems = new ArrayList<DistrictItem>();
	/**
	 * These three lists are swapped out by their setters in ComplexSearchHandler, so the empty
	 * defaults matter only when the result is built some other way.
	 */
	private List<BusLineItem> busLineItems = new ArrayList<BusLineItem>();
	private List<BusStationItem> busStationItems = new ArrayList<BusStationItem>();
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<DistrictItem> getDistrictItems() {
		return districtItems;
	}

	public void setDistrictItems(List<DistrictItem> districtItems) {
		this.districtItems = districtItems;
	}

	public List<BusLineItem> getBusLineItems() {
		return busLineItems;
	}

	public void setBusLineItems(List<BusLineItem> busLineItems) {
		this.busLineItems = busLineItems;
	}

	public List<BusStationItem> getBusStationItems() {
		return busStationItems;
	}

	public void setBusStationItems(List<BusStationItem> busStationItems) {
		this.busStationItems = busStationItems;
	}

	public List<PoiItem> getPoiItems() {
		return poiItems;
	}

	public void setPoiItems(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
	}
}
