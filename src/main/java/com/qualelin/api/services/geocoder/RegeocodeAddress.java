package com.qualelin.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址信息描述类
 *
 */
public class RegeocodeAddress implements Parcelable {

	private String formatAddress;

	private String province;

	private String city;

	private String cityCode;
	/**
	 * AdCode
	 */

	private String adCode;

	private String district;

	private String streetNumber;

	private String streetName;

	private LatLonPoint location;

	/**
	 * poi列表
	 */
	private List<PoiItem> pois = new ArrayList<PoiItem>();

	private float distance;

	/**
	 * Android finds this field by the exact name CREATOR to rebuild the object from a Parcel.
	 */
	public static final Creator<RegeocodeAddress> CREATOR = new RegeocodeAddressCreator();

	public RegeocodeAddress() {
	}

	/**
	 * The order here must mirror writeToParcel: formatAddress, location, pois, the six strings,
	 * then distance. This is not the order the fields are declared in, so follow writeToParcel
	 * when editing.
	 */
	public RegeocodeAddress(Parcel in) {
		formatAddress = in.readString();
		location = (LatLonPoint) in.readValue(LatLonPoint.class.getClassLoader());
		// Gives null when writeTypedList wrote a null list, so pois can come back null after a
		// round trip.
		pois = in.createTypedArrayList(PoiItem.CREATOR);
		province = in.readString();
		city = in.readString();
		district = in.readString();
		cityCode = in.readString();
		adCode = in.readString();
		streetNumber = in.readString();
		streetName = in.readString();
		// distance is a primitive, so an unset value reads back as 0 and cannot be told apart from
		// a real 0.
		distance = in.readFloat();
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(formatAddress);
		// writeValue stores a type tag before the point, so a null location survives the round
		// trip.
		dest.writeValue(location);
		dest.writeTypedList(pois);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(cityCode);
		dest.writeString(adCode);
		dest.writeString(streetNumber);
		dest.writeString(streetName);
		dest.writeFloat(distance);
	}

	/**
	 * 获得省份
	 * @return String
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * 设置省份
	 * @param province	省份
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * 获得城市
	 * @return String 城市
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 设置城市
	 * @param city	城市
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 设置城市代码
	 *
	 * @param cityCode	城市代码
	 */
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/**
	 * 获取城市代码
	 * @return String
	 */
	public String getCityCode() {
		return cityCode;
	}

	/**
	 * 获取AdCode
	 * @return String
	 */
	public String getAdCode() {
		return adCode;
	}

	/**
	 * 设置AdCode
	 * @param adCode	AdCode
	 */
	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	/**
	 * 获得地区
	 * @return String 地区
	 */
	public String getDistrict() {
		return district;
	}

	/**
	 * 设置地区
	 * @param district	地区
	 */
	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * 获得街道门牌号
	 * @return String 街道门牌号
	 */
	public String getStreetNumber() {
		return streetNumber;
	}

	/**
	 * 设置街道门牌号
	 * @param streetNumber	门牌号
	 */
	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	/**
	 * 获得街道名称
	 * @return String 街道名称
	 */
	public String getStreetName() {
		return streetName;
	}

	/**
	 * 设置街道名称
	 * @param streetName	街道名称
	 */
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	/**
	 * 获得经纬度
	 * @return LatLonPoint 经纬度
	 */
	public LatLonPoint getLocation() {
		return location;
	}

	/**
	 * 设置经纬度
	 * @param location	经纬度
	 */
	public void setLocation(LatLonPoint location) {
		this.location = location;
	}

	/**
	 * 获得地址信息,用于描述当前逆地理编码的结果。
	 * @return String 地址信息,用于描述当前逆地理编码的结果。
	 */
	public String getFormatAddress() {
		return formatAddress;
	}

	/**
	 * 设置格式化地址
	 * @param formatAddress	格式化地址
	 */
	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	/**
	 * 获得距离
	 * @return float 距离
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * 设置距离
	 * @param distance	距离
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * 设置poiList
	 * @param pois	poi列表
	 */
	public void setPois(List<PoiItem> pois) {
		this.pois = pois;
	}

	/**
	 * 返回附近的poi点
	 * @return poi列表
	 */
	public List<PoiItem> getPois() {
		return pois;
	}
}
