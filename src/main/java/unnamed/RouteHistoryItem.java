/*
 * Holds one route history row and converts POIs to and from the JSON text kept in its start, end
 * and via fields. toJson writes a fixed set of POI fields plus the point's x and y. fromJson reads
 * the same keys back into a POI from PoiFactory, so a round trip keeps only those fields. Each
 * get*POI call parses again and returns a new object.
 */
package unnamed;

import com.ixravik.map.model.POI;
import com.nordafen.library.model.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条路线历史 (表 ROUTE_HISTORY): 起终点及途经点以 JSON 保存
 */
public class RouteHistoryItem {

	private String id;
	private int type;
	private String name;
	private String method;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	private String fromPoiJson;
	private String toPoiJson;
	private String midPoisJson;
	private long updateTime;

	/**
	 * POI 的名称、地址、编号、城市、类型、电话和坐标
	 */
	public static String toJson(POI poi) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", poi.getName());
			json.put("addr", poi.getAddr());
			json.put("id", poi.getId());
			json.put("cityCode", poi.getCityCode());
			json.put("type", poi.getType());
			json.put("phone", poi.getPhone());
			// getPoint() must not be null here. If a put throws, the error is only logged and the
			// keys written before it are still returned.
			json.put("x", poi.getPoint().x);
			json.put("y", poi.getPoint().y);
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return json.toString();
	}

	public static POI fromJson(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Text that is not a JSON object is logged and gives null, the same result as null
			// text.
			return fromJson(new JSONObject(text));
		} catch (JSONException e) {
			ErrorLogger.log(e);
			return null;
		}
	}

	private static POI fromJson(JSONObject json) {
		POI poi = PoiFactory.createPoi(json.optString("name", null),
				new GeoPoint(json.optInt("x"), json.optInt("y")));
		poi.setAddr(json.optString("addr", null));
		poi.setId(json.optString("id", null));
		poi.setCityCode(json.optString("cityCode", null));
		poi.setType(json.optString("type", null));
		poi.setPhone(json.optString("phone", null));
		return poi;
	}

	public POI getStartPOI() {
		return fromJson(fromPoiJson);
	}

	public POI getEndPOI() {
		return fromJson(toPoiJson);
	}

	/**
	 * @return 途经点, 没有时为 null
	 */
	public List<POI> getMidPOIs() {
		// Null means there are no via points, while an empty JSON array gives an empty list.
		if (midPoisJson == null) {
			return null;
		}
		List<POI> pois = new ArrayList<POI>();
		try {
			JSONArray array = new JSONArray(midPoisJson);
			for (int i = 0; i < array.length(); i++) {
				pois.add(fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return pois;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public int getFromX() {
		return fromX;
	}

	public void setFromX(int fromX) {
		this.fromX = fromX;
	}

	public int getFromY() {
		return fromY;
	}

	public void setFromY(int fromY) {
		this.fromY = fromY;
	}

	public int getToX() {
		return toX;
	}

	public void setToX(int toX) {
		this.toX = toX;
	}

	public int getToY() {
		return toY;
	}

	public void setToY(int toY) {
		this.toY = toY;
	}

	public String getFromPoiJson() {
		return fromPoiJson;
	}

	public void setFromPoiJson(String fromPoiJson) {
		this.fromPoiJson = fromPoiJson;
	}

	public String getToPoiJson() {
		return toPoiJson;
	}

	public void setToPoiJson(String toPoiJson) {
		this.toPoiJson = toPoiJson;
	}

	public String getMidPoisJson() {
		return midPoisJson;
	}

	public void setMidPoisJson(String midPoisJson) {
		this.midPoisJson = midPoisJson;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
