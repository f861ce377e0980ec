/*
 * Turns a JSON byte payload into ResultGroup categories, each holding RouteItem entries, and
 * exposes them through the public categories list. parseResponse relies on the inherited parseJson
 * and valid members. On a successful result it keeps the raw bytes and walks the categorys array,
 * then each category's items array. Where values are missing or not numeric, it fills the fields
 * with defaults. Groups are appended rather than replaced, so calling parseResponse twice on one
 * instance collects both payloads.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLineResponse extends BaseResponse {
	public boolean parsed = false;
	public byte[] rawData;
	public View view;

	/**
	 * 类别数据
	 */
	public ArrayList<ResultGroup> categories = new ArrayList<ResultGroup>();

	/**
	 * 解析URL服务数据
	 * 
	 * @param data
	 */
	public void parseResponse(byte[] data) {
		// When parseJson yields null, nothing on this object changes, so valid keeps its prior
		// value.
		JSONObject jsonObject = parseJson(data);
		if (jsonObject == null)
			return;
		// 提取返回数据
		String result = jsonObject.optString("result");
		// A "result" of "true" in any letter case counts as success. Any other value, including a
		// missing key (optString gives ""), leaves valid and rawData untouched and adds nothing.
		if("true"==result || "true".equalsIgnoreCase(result)) {
			valid = true;
			rawData = data;
			JSONArray categoryDatas = jsonObject.optJSONArray("categorys");
			if (categoryDatas != null) {
				for (int i = 0; i < categoryDatas.length(); i++) {
					ResultGroup resultGroup = new ResultGroup();
					JSONObject category = (JSONObject) categoryDatas.opt(i);
					// Null array entries are skipped without adding a group.
					if (category == null)
						continue;
					resultGroup.title = category.optString("bg_url");
					resultGroup.code = category.optString("icon_url");
					String columnsStr = category.optString("columns");
					// A missing or non-numeric columns value falls back to 1: "3" gives 3, while
					// "" or "two" gives 1.
					try {
						resultGroup.type = Integer.valueOf(columnsStr);
					} catch (Exception e) {
						resultGroup.type = 1;
					}
					JSONArray datas = category.optJSONArray("items");
					// A category is added only when it has an items array; an empty array still
					// adds a group with no items.
					if (datas != null) {
						for (int l = 0; l < datas.length(); l++) {
							RouteItem item = new RouteItem();
							JSONObject detail = (JSONObject) datas.opt(l);
							if(detail == null)
								continue;
							//显示用
							item.displayName = detail.optString("display_name");
							//搜索用
							item.searchName = detail.optString("search_name");
							item.tips = detail.optString("tips");
							item.tipsIconUrl = detail.optString("tips_icon_url");
							item.tipsIconType = detail.optString("tips_icon_type");
							String detailType = detail.optString("columns");
							try {
								item.columns = Integer.valueOf(detailType);
							} catch (Exception e) {
								item.columns = 1;
							}
							String specialPoi = detail.optString("special_poi");
							// An absent key and an empty string both give 0, and a non-numeric
							// value such as "x" also ends as 0 through the catch.
							if (specialPoi.equals("")) { 
								item.specialPoi = 0;
							} else {
								try {
									item.specialPoi = Integer.valueOf(detail.getString("special_poi"));
								} catch (Exception e) {
									item.specialPoi = 0;
								}
							}
							//点击操作
							item.actionType = detail.optString("action_type");
							JSONObject openUrl = detail.optJSONObject("open_url");
							// When open_url is missing, the link fields keep their RouteItem
							// defaults.
							if (openUrl != null) {
								item.announce = openUrl.optString("announce");
								item.url = openUrl.optString("url");
								item.urlType = openUrl.optString("url_type");
								item.websiteName = openUrl.optString("website_name");
							}
							resultGroup.items.add(item);
						}
						categories.add(resultGroup);
					}
				}
			}
		}
	}
	
	@Override
	public String getText(int index) {
		return null;
	}
}
