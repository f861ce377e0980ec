/*
 * Builds the bus/stop request from a BusStationQuery and turns the JSON answer into a
 * BusStationResult. Request parameters come from BusLineSearchHandler.requestParams. Parsing a
 * stop calls the line parser for the lines through that stop, which in turn parses their stops.
 */
package com.qualelin.api.services.busline;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交站点查询的请求：按id或名称向服务请求 bus/stop，把应答解析为{@link BusStationResult}。
 */
public class BusStationSearchHandler extends JsonResponseParser<BusStationQuery, BusStationResult> {

	private String key;

	public BusStationSearchHandler(Context context, BusStationQuery query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "bus/stop"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		// BY_STOP_ID sends id=, and BY_STOP_NAME sends keywords=.
		return BusLineSearchHandler.requestParams(key, query, BusStationQuery.StopSearchType.BY_STOP_ID);
	}

	@Override
	public BusStationResult parseJson(JSONObject json) throws QualelinException {
		// Handles status and info the same way as the line handler.
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		BusStationResult result = new BusStationResult();
		result.setQuery(query);
		result.setTotal((int) getLongOrDefault(json, "count", 0));
		result.setBusStations(parseBusStations(json.optJSONArray("busstops")));
		return result;
	}

	/**
	 * 解析站点数组；数组为null时得到空列表。
	 */
	public static List<BusStationItem> parseBusStations(JSONArray array) {
		List<BusStationItem> stations = new ArrayList<BusStationItem>();
		// A missing array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			stations.add(parseBusStation(array.optJSONObject(i)));
		}
		return stations;
	}

	public static BusStationItem parseBusStation(JSONObject json) {
		BusStationItem item = new BusStationItem();
		item.setBusStationId(json.optString("id"));
		item.setBusStationName(json.optString("name"));
		// location is a lon,lat string; an empty string gives a null point.
		item.setLatLonPoint(parsePoint(json.optString("location")));
		item.setCity(json.optString("city"));
		item.setCitycode(json.optString("citycode"));
		item.setAdCode(json.optString("adcode"));
		item.setBusStationType(json.optString("type"));
		// Set here, not read from the response.
		item.setDatasource("bus");
		// Read from sequence; 0 when absent.
		item.setOrder(json.optInt("sequence"));
		item.setIsTransfer(json.optBoolean("transfer"));
		item.setBusLineItems(BusLineSearchHandler.parseBusLines(json.optJSONArray("buslines")));
		return item;
	}
}
