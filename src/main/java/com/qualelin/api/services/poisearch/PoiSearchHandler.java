/*
 * Builds the request for a place search from a PoiSearch.Query and turns the JSON reply into a
 * PoiResult. The constructor gives the base class the "place/search" URL. getRequestParams rejects
 * a query that has neither keywords nor a category, or a page number or page size below 1.
 * parseJson runs checkResultCode on status and info before it reads the pois array and the count.
 * parsePois is public and static, so it needs no handler instance.
 */
package com.qualelin.api.services.poisearch;

import android.content.Context;
import android.text.TextUtils;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Proxy;
import java.util.ArrayList;

/**
 * POI检索的请求：向服务请求 place/search，把应答解析为{@link PoiResult}。
 */
public class PoiSearchHandler extends JsonResponseParser<PoiSearch.Query, PoiResult> {

	/**
	 * Sent as the first request parameter.
	 */
	private String key;

	PoiSearchHandler(Context context, PoiSearch.Query query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "place/search"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		// Keywords or a category alone is enough: empty keywords with a category passes, while
		// page 0 or page size 0 is a parameter error.
		if ((TextUtils.isEmpty(query.getQueryString()) && TextUtils.isEmpty(query.getCategory()))
				|| query.getPageNum() < 1 || query.getPageSize() < 1) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		String params = "key=" + encode(key) + "&keywords=" + encode(query.getQueryString()) + "&types="
				+ encode(query.getCategory()) + "&city=" + encode(query.getCity()) + "&page=" + query.getPageNum()
				+ "&offset=" + query.getPageSize();
		// With no location set, the request carries no location parameter at all.
		if (query.getLocation() != null) {
			params += "&location=" + formatPoint(query.getLocation());
		}
		return params;
	}

	@Override
	public PoiResult parseJson(JSONObject json) throws QualelinException {
		// Runs before any POI is read; a reply without info passes ERROR_UNKNOWN as the message.
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		// The count is read as a long and narrowed to int, and a missing count gives 0.
		return new PoiResult(query, parsePois(json.optJSONArray("pois")), (int) getLongOrDefault(json, "count", 0));
	}

	/**
	 * 解析POI数组；数组为null时得到空列表。
	 */
	public static ArrayList<PoiItem> parsePois(JSONArray array) {
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		// A missing pois array gives an empty list, not an error.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			PoiItem item = new PoiItem();
			item.setPoiId(json.optString("id"));
			item.setTitle(json.optString("name"));
			item.setSnippet(json.optString("address"));
			item.setTel(json.optString("tel"));
			item.setTypeDes(json.optString("type"));
			item.setLatLonPoint(parsePoint(json.optString("location")));
			// A missing distance gives 0, the optInt default.
			item.setDistance(json.optInt("distance"));
			// Every item parsed here gets the same datasource, "poi".
			item.setDatasource("poi");
			pois.add(item);
		}
		return pois;
	}
}
