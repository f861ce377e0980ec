/*
 * Looks up POIs by id: the query type is the id string itself, checked before the request is
 * built. The reply's status goes to checkResultCode, and its "pois" array is parsed with the
 * shared POI parser.
 */
package com.qualelin.api.services.poisearch;

import android.content.Context;
import android.text.TextUtils;

import com.qualelin.api.services.core.AppInfo;
import com.qualelin.api.services.core.JsonResponseParser;
import com.qualelin.api.services.core.QualelinException;

import org.json.JSONObject;

import java.net.Proxy;
import java.util.List;

/**
 * 按id检索POI的请求：向服务请求 place/detail，应答中的POI列表为空表示没有此id。
 */
class PoiItemSearchHandler extends JsonResponseParser<String, List<PoiItem>> {

	private String key;

	PoiItemSearchHandler(Context context, String poiId, String key, Proxy proxy) {
		super(context, poiId, proxy, AppInfo.getUrl(context, "place/detail"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		// A null or empty id throws ERROR_INVALID_PARAMETER before any request is built.
		if (TextUtils.isEmpty(query)) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		return "key=" + encode(key) + "&id=" + encode(query);
	}

	@Override
	public List<PoiItem> parseJson(JSONObject json) throws QualelinException {
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		// An empty list here means the id matched nothing, not that an error occurred.
		return PoiSearchHandler.parsePois(json.optJSONArray("pois"));
	}
}
