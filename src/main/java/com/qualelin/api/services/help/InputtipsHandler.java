/*
 * Builds the input tips request and maps each entry of the "tips" array to a Tip, keeping the
 * reply's order. The keyword is required; the city is sent as given.
 */
package com.qualelin.api.services.help;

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
 * 输入提示的请求：向服务请求 assistant/inputtips，把应答解析为提示列表。
 */
class InputtipsHandler extends JsonResponseParser<InputtipsQuery, List<Tip>> {

	private String key;

	InputtipsHandler(Context context, InputtipsQuery query, String key, Proxy proxy) {
		super(context, query, proxy, AppInfo.getUrl(context, "assistant/inputtips"));
		this.key = key;
	}

	@Override
	protected String getRequestParams() throws QualelinException {
		// A null or empty keyword throws before any request is built.
		if (TextUtils.isEmpty(query.getKeyword())) {
			throw new QualelinException(QualelinException.ERROR_INVALID_PARAMETER);
		}
		return "key=" + encode(key) + "&keywords=" + encode(query.getKeyword()) + "&city=" + encode(query.getCity());
	}

	@Override
	public List<Tip> parseJson(JSONObject json) throws QualelinException {
		checkResultCode(getStringOrDefault(json, "status", ""),
				getStringOrDefault(json, "info", QualelinException.ERROR_UNKNOWN));
		List<Tip> tips = new ArrayList<Tip>();
		JSONArray array = json.optJSONArray("tips");
		// A missing "tips" array returns an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Tip tip = new Tip();
			tip.setName(item.optString("name"));
			tip.setDatasource(item.optString("datasource"));
			tip.setPoiID(item.optString("id"));
			tip.setType(item.optString("type"));
			tip.setAddress(item.optString("address"));
			tip.setCity(item.optString("city"));
			tip.setDistrict(item.optString("district"));
			tip.setAdcode(item.optString("adcode"));
			// The "location" string goes through parsePoint, so tips without a position depend on
			// how that helper handles empty text.
			tip.setPoint(parsePoint(item.optString("location")));
			tips.add(tip);
		}
		return tips;
	}
}
