/*
 * A POI holder that can be written to a Parcel and rebuilt from one. The field order in
 * writeToParcel and in the Parcel constructor must match exactly.
 */
package com.qualelin.api.services.poisearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualelin.api.services.core.LatLonPoint;

/**
 * POI信息。
 */
public class PoiItem implements Parcelable {

	private String poiId;
	/** 名称 */
	private String title;
	/** 地址 */
	private String snippet;
	/** 电话 */
	private String tel;
	/** 类别 */
	private String typeDes;
	/** 位置 */
	private LatLonPoint latLonPoint;
	/** 到查询中心点的距离，单位米；没有中心点时为0 */
	private int distance;
	/** 数据来源，POI为 "poi" */
	private String datasource;

	/**
	 * Rebuilds a PoiItem through the private Parcel constructor, so any field added to
	 * writeToParcel must also be read there, at the same position.
	 */
	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			return new PoiItem(in);
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};

	public PoiItem() {
	}

	/**
	 * 读取的顺序与writeToParcel写入的顺序一致。
	 */
	private PoiItem(Parcel in) {
		poiId = in.readString();
		title = in.readString();
		snippet = in.readString();
		tel = in.readString();
		typeDes = in.readString();
		// readValue with LatLonPoint's class loader pairs with writeValue, which lets a null point
		// survive the round trip.
		latLonPoint = (LatLonPoint) in.readValue(LatLonPoint.class.getClassLoader());
		// Read as an int, matching writeInt, so a distance in metres has no fractional part.
		distance = in.readInt();
		datasource = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(tel);
		dest.writeString(typeDes);
		dest.writeValue(latLonPoint);
		dest.writeInt(distance);
		dest.writeString(datasource);
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public void setLatLonPoint(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
