/*
 * Creates POIs backed by one private class that is a plain POI, a saved POI and a search POI at
 * once, so a caller switches between these views with as() instead of copying. Instances come only
 * from createPoi. getCityCode is a separate lookup that falls back to a default the caller gives.
 * The private class keeps its state in plain fields and derives its saved flag from the note.
 */
package unnamed;

import com.ixravik.map.model.POI;
import com.ixravik.map.model.SavePOI;
import com.ixravik.map.model.SearchPOI;
import com.ixravik.map.model.template.PoiLayoutTemplate;
import com.nordafen.library.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the app's POIs. One object serves as {@link POI}, {@link SavePOI} and {@link SearchPOI}.
 */
public class PoiFactory {

	public static POI createPoi() {
		return new PoiImpl();
	}

	public static POI createPoi(String name, GeoPoint point) {
		POI poi = new PoiImpl();
		poi.setName(name);
		poi.setPoint(point);
		return poi;
	}

	/**
	 * The administrative code of the city that holds the point, or defaultCode when none is found.
	 */
	public static String getCityCode(String defaultCode, GeoPoint point) {
		// An ad code of 0 counts as not found: an ad code of 123 gives "123", while 0 gives
		// defaultCode unchanged.
		long adCode = point.getAdCode();
		return adCode == 0 ? defaultCode : String.valueOf(adCode);
	}

	private static class PoiImpl implements SavePOI, SearchPOI {

		private String id;
		private String name;
		private String addr;
		private GeoPoint point;
		private String phone;
		private int distance;
		private String type;
		private String cityCode;
		private String adCode;
		private int iconId;
		private String note;
		/**
		 * Created with the object, so getPoiExtra never returns null. The getter hands out this
		 * map itself, so changes made through it change this POI.
		 */
		private HashMap<String, Object> poiExtra = new HashMap<String, Object>();
		private Map<Integer, PoiLayoutTemplate> templateDataMap;
		private ArrayList<POI> geoChildPois;
		private ArrayList<ArrayList<GeoPoint>> coords;

		@Override
		public <T extends POI> T as(Class<T> clazz) {
			// Returns this same object when it implements the asked type, else null. Both
			// as(SavePOI.class) and as(SearchPOI.class) succeed, and a type outside those
			// interfaces gives null.
			return clazz.isInstance(this) ? clazz.cast(this) : null;
		}

		@Override
		public POI clone() {
			// Only poiExtra gets its own map, so adding extras to the copy leaves the original
			// alone. The point, templateDataMap, geoChildPois and coords objects stay shared
			// between both.
			PoiImpl copy = new PoiImpl();
			copy.id = id;
			copy.name = name;
			copy.addr = addr;
			copy.point = point;
			copy.phone = phone;
			copy.distance = distance;
			copy.type = type;
			copy.cityCode = cityCode;
			copy.adCode = adCode;
			copy.iconId = iconId;
			copy.note = note;
			copy.poiExtra = new HashMap<String, Object>(poiExtra);
			copy.templateDataMap = templateDataMap;
			copy.geoChildPois = geoChildPois;
			copy.coords = coords;
			return copy;
		}

		@Override
		public String getId() { return id; }
		@Override
		public void setId(String id) { this.id = id; }
		@Override
		public String getName() { return name; }
		@Override
		public void setName(String name) { this.name = name; }
		@Override
		public String getAddr() { return addr; }
		@Override
		public void setAddr(String addr) { this.addr = addr; }
		@Override
		public GeoPoint getPoint() { return point; }
		@Override
		public void setPoint(GeoPoint point) { this.point = point; }
		@Override
		public String getPhone() { return phone; }
		@Override
		public void setPhone(String phone) { this.phone = phone; }
		@Override
		public int getDistance() { return distance; }
		@Override
		public void setDistance(int distance) { this.distance = distance; }
		@Override
		public String getType() { return type; }
		@Override
		public void setType(String type) { this.type = type; }
		@Override
		public String getCityCode() { return cityCode; }
		@Override
		public void setCityCode(String cityCode) { this.cityCode = cityCode; }
		@Override
		public void setAdCode(String adCode) { this.adCode = adCode; }
		@Override
		public void setIconId(int iconId) { this.iconId = iconId; }
		@Override
		public Map<String, Object> getPoiExtra() { return poiExtra; }

		// SavePOI: a POI becomes saved when the user gives it a note.
		@Override
		public boolean isSaved() { return note != null; }
		/**
		 * The custom name and address are the same fields as name and addr, so setName changes
		 * what both views report.
		 */
		@Override
		public String getCustomName() { return name; }
		@Override
		public String getCustomAddr() { return addr; }
		@Override
		public String getNote() { return note; }
		@Override
		public void setNote(String note) { this.note = note; }

		// SearchPOI
		@Override
		public void setTemplateDataMap(Map<Integer, PoiLayoutTemplate> poiTem) { templateDataMap = poiTem; }
		@Override
		public Map<Integer, PoiLayoutTemplate> getTemplateDataMap() { return templateDataMap; }
		/**
		 * Fixed at 0; this class has no field or setter for it.
		 */
		@Override
		public int getRecommendFlag() { return 0; }
		@Override
		public void setGeoChildPois(Collection<? extends POI> childPois) {
			// Copies into a new list, so later changes to the caller's collection don't reach this
			// POI; null clears the children.
			geoChildPois = childPois == null ? null : new ArrayList<POI>(childPois);
		}
		@Override
		public void setCoords(ArrayList<ArrayList<GeoPoint>> coords) { this.coords = coords; }
	}
}
