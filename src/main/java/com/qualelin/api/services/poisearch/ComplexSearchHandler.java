/*
 * Builds the combined search request and turns the reply into a ComplexSearchResult. Unlike the
 * other handlers shown, parseJson never calls checkResultCode: status and info are stored in the
 * result, and each kind of item is parsed even if its list is absent.
 */
package com.qualelin.api.services.poisearch;

import android.content.Context;
import android.text.TextUtils;

import com.qualelin.api.services.busline.BusLineSearchHandler;
import com.qualelin.api.services.busline.BusStationSearchHandler;
import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;
import com.qualelin.api.services.district.DistrictItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;

/**
 * 综合检索的请求：向服务请求 online/search/detail（应用在同处拼出的地址）。服务的状态和说明放进结果，不作为异常抛出。
 */
class ComplexSearchHandler extends JsonResponseParser<ComplexSearch.Query, ComplexSearchResult> {

	private String key;

	ComplexSearchHandler(Context context, ComplexSearch.Query query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "online/search/detail"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		// 只查中心点周边的公交站（datasource 为 bus）时可不带关键字和类别
		boolean stopsAround = "bus".equals(query.getDatasource()) && !TextUtils.isEmpty(query.getLocation());
		// Either a keyword or a type is needed. The exception is datasource exactly "bus" with a
		// location: "bus" plus "116.4,39.9" passes with neither, but "bus,poi" does not count as
		// stopsAround.
		if ((TextUtils.isEmpty(query.getQuery()) && TextUtils.isEmpty(query.getType()) && !stopsAround) || query.getPageNum() < 1
				|| query.getPageSize() < 1) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		// Radius and paging are sent as plain numbers; a radius left unset goes out as 0.
		return "key=" + encode(key) + "&keywords=" + encode(query.getQuery()) + "&types=" + encode(query.getType())
				+ "&region=" + encode(query.getRegion()) + "&location=" + encode(query.getLocation()) + "&radius="
				+ query.getRadius() + "&datasource=" + encode(query.getDatasource()) + "&page=" + query.getPageNum()
				+ "&offset=" + query.getPageSize();
	}

	@Override
	public ComplexSearchResult parseJson(JSONObject json) throws QualelinException {
		ComplexSearchResult result = new ComplexSearchResult();
		// Defaults to -1 when "status" is missing, so a reply without a status is not read as
		// success.
		result.setStatus(json.optInt("status", -1));
		result.setMessage(json.optString("info"));
		result.setTotal(json.optInt("count"));
		JSONArray districts = json.optJSONArray("districts");
		for (int i = 0; districts != null && i < districts.length(); i++) {
			JSONObject district = districts.optJSONObject(i);
			DistrictItem item = new DistrictItem();
			item.setName(district.optString("name"));
			item.setCity(district.optString("city"));
			item.setCenter(parsePoint(district.optString("center")));
			// Each "|"-separated segment becomes one ring. Because split always returns at least
			// one element, an empty polyline string still produces one ring, parsed from "".
			for (String ring : district.optString("polyline").split("\\|")) {
				item.getPolyline().add(parsePolyline(ring));
			}
			result.getDistrictItems().add(item);
		}
		// The other three lists are replaced by whatever the static parsers return for their
		// arrays.
		result.setBusLineItems(BusLineSearchHandler.parseBusLines(json.optJSONArray("buslines")));
		result.setBusStationItems(BusStationSearchHandler.parseBusStations(json.optJSONArray("busstops")));
		result.setPoiItems(PoiSearchHandler.parsePois(json.optJSONArray("pois")));
		return result;
	}
}
