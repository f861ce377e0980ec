/*
 * Requests transit routes from "direction/transit" and parses the reply into a BusRouteResult. The
 * request reuses WalkRouteHandler.fromAndToParams, including its missing-point check, and adds the
 * query's tactics as strategy. parseJson turns each path into a BusPath. parseStep builds each
 * BusStep from an optional walk part, which WalkRouteHandler.parseWalk fills, and a list of bus
 * lines whose stops BusStationSearchHandler.parseBusStation reads.
 */
package com.qualelin.api.services.route;

import android.content.Context;

import com.qualelin.api.services.busline.BusStationSearchHandler;
import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;

/**
 * 公交换乘路线的请求：向服务请求 direction/transit，把应答解析为{@link BusRouteResult}。
 */
class BusRouteHandler extends JsonResponseParser<RouteSearch.BusRouteQuery, BusRouteResult> {

	private String key;

	BusRouteHandler(Context context, RouteSearch.BusRouteQuery query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "direction/transit"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		// With tactics 13 the request ends in "&strategy=13"; a query whose tactics were never set
		// sends 0.
		return WalkRouteHandler.fromAndToParams(key, query.getFromAndTo()) + "&strategy=" + query.getTactics();
	}

	@Override
	public BusRouteResult parseJson(JSONObject json) throws QualelinException {
		// The status check comes before any path is read.
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		BusRouteResult result = new BusRouteResult();
		JSONArray paths = json.optJSONArray("paths");
		// A missing paths array gives a result with no paths rather than an error.
		for (int i = 0; paths != null && i < paths.length(); i++) {
			JSONObject item = paths.optJSONObject(i);
			BusPath path = new BusPath();
			// Missing lengths become 0, and a missing duration becomes 0 through optLong.
			path.setDistance((float) item.optDouble("distance", 0));
			path.setWalkDistance((float) item.optDouble("walk_distance", 0));
			path.setDuration(item.optLong("duration"));
			path.setOriginLocation(parsePoint(item.optString("origin")));
			path.setDestinationLocation(parsePoint(item.optString("destination")));
			JSONArray steps = item.optJSONArray("steps");
			for (int j = 0; steps != null && j < steps.length(); j++) {
				// Steps are appended to the path's own list, in reply order.
				path.getSteps().add(parseStep(steps.optJSONObject(j)));
			}
			result.getPaths().add(path);
		}
		return result;
	}

	private static BusStep parseStep(JSONObject json) {
		BusStep step = new BusStep();
		// A step without a walk object keeps a null walk.
		JSONObject walk = json.optJSONObject("walk");
		if (walk != null) {
			// parseWalk fills the distance, duration and walk steps, and the two names are added
			// on top.
			RouteBusWalkItem walkItem = WalkRouteHandler.parseWalk(walk, new RouteBusWalkItem());
			walkItem.setOriginatingName(walk.optString("origin_name"));
			walkItem.setTerminalName(walk.optString("terminal_name"));
			step.setWalk(walkItem);
		}
		JSONArray lines = json.optJSONArray("buslines");
		// A step without buslines keeps an empty line list.
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject line = lines.optJSONObject(i);
			RouteBusLineItem item = new RouteBusLineItem();
			item.setBusLineId(line.optString("id"));
			item.setBusLineName(line.optString("name"));
			item.setBusLineType(line.optString("type"));
			item.setFirstBusTime(line.optString("start_time"));
			item.setLastBusTime(line.optString("end_time"));
			item.setDistance((float) line.optDouble("distance", 0));
			item.setDepartureBusStation(BusStationSearchHandler.parseBusStation(line.optJSONObject("departure_stop")));
			item.setArrivalBusStation(BusStationSearchHandler.parseBusStation(line.optJSONObject("arrival_stop")));
			item.setPassStationNum(line.optInt("pass_station_num"));
			item.setPolyline(parsePolyline(line.optString("polyline")));
			step.getBusLines().add(item);
		}
		return step;
	}
}
