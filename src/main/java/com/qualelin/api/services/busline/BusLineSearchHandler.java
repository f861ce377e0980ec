/*
 * Builds the bus/line request from a BusLineQuery and turns the JSON answer into a BusLineResult.
 * Its static requestParams is shared with the station handler. Its line parsers call the station
 * parsers, which call back into these, because lines list stops and stops list lines.
 */
package com.qualelin.api.services.busline;

import android.content.Context;
import android.text.TextUtils;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路查询的请求：按id或名称向服务请求 bus/line，把应答解析为{@link BusLineResult}。
 */
public class BusLineSearchHandler extends JsonResponseParser<BusLineQuery, BusLineResult> {

	/**
	 * Sent as the key parameter of each request.
	 */
	private String key;

	public BusLineSearchHandler(Context context, BusLineQuery query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "bus/line"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		return requestParams(key, query, BusLineQuery.SearchType.BY_LINE_ID);
	}

	/**
	 * 线路和站点查询的请求参数，查询类型为byId时按id查询，否则按名称；缺查询文字或类型时是参数错误。
	 */
	static <C> String requestParams(String key, BusQuery<C> query, C byId) throws QualelinException {
		// Checked before any connection opens, since getData builds the parameters first.
		if (TextUtils.isEmpty(query.getQueryString()) || query.getCategory() == null) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		// Only the byId category sends id=; any other value sends keywords=.
		String by = query.getCategory() == byId ? "id=" : "keywords=";
		// Example: key k, query 12, BY_LINE_ID, city 010 and the default paging give
		// key=k&id=12&city=010&page=1&offset=10. Values go through encode, so a null city becomes
		// city=.
		return "key=" + encode(key) + "&" + by + encode(query.getQueryString()) + "&city=" + encode(query.getCity())
				+ "&page=" + query.getPageNumber() + "&offset=" + query.getPageSize();
	}

	@Override
	public BusLineResult parseJson(JSONObject json) throws QualelinException {
		// A missing status is read as an empty string and a missing info as ERROR_UNKNOWN before
		// both go to checkResultCode.
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		BusLineResult result = new BusLineResult();
		result.setQuery(query);
		// count defaults to 0 and is narrowed to int.
		result.setTotal((int) getLongOrDefault(json, "count", 0));
		result.setBusLines(parseBusLines(json.optJSONArray("buslines")));
		return result;
	}

	/**
	 * 解析线路数组；数组为null时得到空列表。
	 */
	public static List<BusLineItem> parseBusLines(JSONArray array) {
		List<BusLineItem> lines = new ArrayList<BusLineItem>();
		// The null check sits in the loop condition, so a missing array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			lines.add(parseBusLine(array.optJSONObject(i)));
		}
		return lines;
	}

	public static BusLineItem parseBusLine(JSONObject json) {
		BusLineItem item = new BusLineItem();
		item.setBusLineId(json.optString("id"));
		item.setBusLineName(json.optString("name"));
		item.setKeyName(json.optString("key_name"));
		item.setBusLineType(json.optString("type"));
		item.setCityName(json.optString("city"));
		item.setCityCode(json.optString("citycode"));
		item.setAdcode(json.optString("adcode"));
		item.setBusCompany(json.optString("company"));
		item.setOriginatingStation(json.optString("start_stop"));
		item.setTerminalStation(json.optString("end_stop"));
		item.setFirstBusTime(json.optString("start_time"));
		item.setLastBusTime(json.optString("end_time"));
		item.setInterval(json.optInt("interval"));
		item.setDistance((float) json.optDouble("distance", 0));
		item.setBasicPrice((float) json.optDouble("basic_price", 0));
		item.setTotalPrice((float) json.optDouble("total_price", 0));
		item.setIsLoop(json.optBoolean("loop"));
		item.setAuto(json.optBoolean("auto"));
		// running defaults to true when absent.
		item.setLineNormalRunning(json.optBoolean("running", true));
		item.setDirectionsCoordinates(parsePolyline(json.optString("polyline")));
		item.setBusStations(BusStationSearchHandler.parseBusStations(json.optJSONArray("busstops")));
		// The station count comes from the parsed stops.
		item.setStationNum(item.getBusStations().size());
		return item;
	}
}
