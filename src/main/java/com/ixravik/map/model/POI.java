package com.ixravik.map.model;

import com.nordafen.library.model.GeoPoint;

import java.io.Serializable;
import java.util.Map;

/**
 * 兴趣点：名称、地址、坐标、电话等。一个 POI 可以通过 {@link #as(Class)} 以 {@link SavePOI}、
 * {@link SearchPOI} 的形式使用。由 unnamed.PoiFactory 创建。
 */
public interface POI extends Serializable {

	/**
	 * 以另一种 POI 接口使用同一个对象；不支持该接口时返回 null。
	 */
	public <T extends POI> T as(Class<T> clazz);

	/**
	 * 复制一份，附加信息也复制，修改副本不影响原 POI。
	 */
	public POI clone();

	public String getId();

	public void setId(String id);

	public String getName();

	public void setName(String name);

	public String getAddr();

	public void setAddr(String addr);

	public GeoPoint getPoint();

	public void setPoint(GeoPoint point);

	public String getPhone();

	public void setPhone(String phone);

	/**
	 * 与当前位置的距离（米）。
	 */
	public int getDistance();

	public void setDistance(int distance);

	public String getType();

	public void setType(String type);

	public String getCityCode();

	public void setCityCode(String cityCode);

	public void setAdCode(String adCode);

	public void setIconId(int iconId);

	/**
	 * 附加信息，如 "isMapPoint"、"group_flag"。
	 */
	public Map<String, Object> getPoiExtra();
}
