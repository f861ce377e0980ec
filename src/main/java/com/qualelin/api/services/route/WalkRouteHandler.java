/*
 * Requests walking routes from "direction/walking" and parses the reply into a WalkRouteResult.
 * fromAndToParams and parseWalk are static and package-visible, so BusRouteHandler can reuse them
 * for its request and for the walk part of each transit step. parseJson checks the status, then
 * builds one WalkPath per element of paths.
 */
package com.qualelin.api.services.route;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;
import java.util.List;

/**
 * 步行路线的请求：向服务请求 direction/walking，把应答解析为{@link WalkRouteResult}。
 */
class WalkRouteHandler extends JsonResponseParser<RouteSearch.WalkRouteQuery, WalkRouteResult> {

	private String key;

	WalkRouteHandler(Context context, RouteSearch.WalkRouteQuery query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "direction/walking"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		return fromAndToParams(key, query.getFromAndTo());
	}

	/**
	 * 起点和终点的请求参数，缺起点或终点时是参数错误。
	 */
	static String fromAndToParams(String key, RouteSearch.FromAndTo fromAndTo) throws QualelinException {
		// A query without end points, or with a missing start or end, is a parameter error, and no
		// request is built.
		if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		// The output takes the form key=…&origin=…&destination=…, and the transit request appends
		// its strategy to it.
		return "key=" + encode(key) + "&origin=" + formatPoint(fromAndTo.getFrom()) + "&destination="
				+ formatPoint(fromAndTo.getTo());
	}

	@Override
	public WalkRouteResult parseJson(JSONObject json) throws QualelinException {
		// The status check comes before any path is read.
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		WalkRouteResult result = new WalkRouteResult();
		JSONArray paths = json.optJSONArray("paths");
		// A missing paths array gives a result with no paths.
		for (int i = 0; paths != null && i < paths.length(); i++) {
			result.getPaths().add(parseWalk(paths.optJSONObject(i), new WalkPath()));
		}
		return result;
	}

	/**
	 * 把步行方案的长度、用时和各路段填入path。
	 */
	static <P extends WalkPath> P parseWalk(JSONObject json, P path) {
		// A missing distance becomes 0 and a missing duration becomes 0.
		path.setDistance((float) json.optDouble("distance", 0));
		path.setDuration(json.optLong("duration"));
		JSONArray steps = json.optJSONArray("steps");
		// Steps are appended to the list the path already holds, so a path passed in with steps
		// keeps them.
		List<WalkStep> list = path.getSteps();
		for (int i = 0; steps != null && i < steps.length(); i++) {
			JSONObject item = steps.optJSONObject(i);
			WalkStep step = new WalkStep();
			step.setInstruction(item.optString("instruction"));
			step.setRoad(item.optString("road"));
			step.setDistance((float) item.optDouble("distance", 0));
			// A step's duration is kept as a float, while the path's duration is a long.
			step.setDuration((float) item.optDouble("duration", 0));
			step.setTurn(item.optInt("turn"));
			step.setPolyline(parsePolyline(item.optString("polyline")));
			list.add(step);
		}
		return path;
	}
}
