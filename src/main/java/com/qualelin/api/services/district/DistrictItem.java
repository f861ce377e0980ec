/*
 * A plain holder for a district's name, city, center point and boundary rings.
 */
package com.qualelin.api.services.district;

import com.qualelin.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 行政区信息。
 */
public class DistrictItem {

	/** 行政区名称 */
	private String name;
	/** 所属城市 */
	private String city;
	/** 中心点 */
	private LatLonPoint center;
	/** 边界, 每个环一组点 */
	private List<List<LatLonPoint>> polyline = new ArrayList<List<LatLonPoint>>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public LatLonPoint getCenter() {
		return center;
	}

	public void setCenter(LatLonPoint center) {
		this.center = center;
	}

	/**
	 * Returns the live list, which starts out empty; ComplexSearchHandler adds rings through it,
	 * so replacing it with setPolyline(null) would break that add.
	 */
	public List<List<LatLonPoint>> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<List<LatLonPoint>> polyline) {
		this.polyline = polyline;
	}
}
