package com.qualelin.streetview.station;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.qualelin.streetview.listener.OnTabMarkListener;

/**
 * A marker placed in the panorama at a position, drawn as a view (type 0) or as a bitmap. The
 * height is used as the pitch it is shown at. A marker is keyed by its identity hash code.
 */
public abstract class Marker2 {
	protected OnTabMarkListener mListener;
	private double longitude;
	private double latitude;
	private float height;

	public abstract Bitmap toBitMap(Context context);

	public abstract View toView(Context context);

	public void setOnTabMarkListener(OnTabMarkListener listener) {
		this.mListener = listener;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
