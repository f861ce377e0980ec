/*
 * Holds a latitude and longitude pair, with no range check, and can travel in a Parcel or through
 * Java serialization. equals compares both doubles exactly, and hashCode is built from both of
 * them.
 */
package com.qualelin.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 检索服务使用的经纬度点。
 */
public class LatLonPoint implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;

	public static final Creator<LatLonPoint> CREATOR = new Creator<LatLonPoint>() {
		@Override
		public LatLonPoint createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first double read becomes latitude,
			// matching the order writeToParcel writes.
			return new LatLonPoint(in.readDouble(), in.readDouble());
		}

		@Override
		public LatLonPoint[] newArray(int size) {
			return new LatLonPoint[size];
		}
	};

	/**
	 * Leaves both coordinates at 0.0 until the setters are called.
	 */
	public LatLonPoint() {
	}

	/**
	 * 构造函数。
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LatLonPoint))
			return false;
		LatLonPoint other = (LatLonPoint) obj;
		return latitude == other.latitude && longitude == other.longitude;
	}

	/**
	 * 纬度在前，经度在后，以逗号分隔。
	 */
	@Override
	public String toString() {
		// For example, latitude 39.9 and longitude 116.4 give "39.9,116.4".
		return latitude + "," + longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
