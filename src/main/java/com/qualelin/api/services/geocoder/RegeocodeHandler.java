/*
 * Builds the reverse geocoding request for one or more points and turns the reply into a
 * RegeocodeResult. Points are validated and joined in order, and the addresses are read from the
 * "regeocodes" array in the order the reply gives them.
 */
package com.qualelin.api.services.geocoder;

import android.content.Context;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.core.QualelinException;
import com.qualelin.api.services.poisearch.PoiSearchHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理编码的请求：向服务请求 geocode/regeo，多个点以 "|" 分隔，应答的地址与点一一对应。
 */
class RegeocodeHandler extends JsonResponseParser<RegeocodeQuery, RegeocodeResult> {

	private String key;

	RegeocodeHandler(Context context, RegeocodeQuery query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "geocode/regeo"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		List<LatLonPoint> points = query.getPoints();
		// A null or empty point list is rejected before any request is built.
		if (points == null || points.isEmpty()) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		StringBuilder location = new StringBuilder();
		for (LatLonPoint point : points) {
			// Range check on each point: latitude 91 or longitude -181 throws, while exactly 90 or
			// 180 passes. A null entry also throws.
			if (point == null || Math.abs(point.getLatitude()) > 90 || Math.abs(point.getLongitude()) > 180) {
				throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
			}
			// The separator goes only between points, so two points give "first|second" with no
			// leading bar.
			location.append(location.length() > 0 ? "|" : "").append(formatPoint(point));
		}
		// showPoi is appended as the literal "true" or "false".
		return "key=" + encode(key) + "&location=" + encode(location.toString()) + "&poi=" + query.isShowPoi();
	}

	@Override
	public RegeocodeResult parseJson(JSONObject json) throws QualelinException {
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		List<RegeocodeAddress> addresses = new ArrayList<RegeocodeAddress>();
		JSONArray array = json.optJSONArray("regeocodes");
		// A missing "regeocodes" array yields an empty address list instead of an error.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			RegeocodeAddress address = new RegeocodeAddress();
			address.setFormatAddress(item.optString("formatted_address"));
			address.setProvince(item.optString("province"));
			address.setCity(item.optString("city"));
			address.setCityCode(item.optString("citycode"));
			address.setAdCode(item.optString("adcode"));
			address.setDistrict(item.optString("district"));
			address.setStreetName(item.optString("street"));
			address.setStreetNumber(item.optString("number"));
			address.setLocation(parsePoint(item.optString("location")));
			// A missing distance becomes 0, then is narrowed from double to float.
			address.setDistance((float) item.optDouble("distance", 0));
			address.setPois(PoiSearchHandler.parsePois(item.optJSONArray("pois")));
			addresses.add(address);
		}
		return new RegeocodeResult(query, addresses);
	}
}
