/*
 * Holds stroke width, stroke color, fill color and z-index for a polygon style, and carries them
 * across a Parcel. The defaults are width 10, opaque black stroke and fill, and z-index 0, and
 * each setter returns this so calls can chain.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeojsonPolygonOptions implements Parcelable {
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor = 0xff000000;
    private float zIndex = 0f;

    public GeojsonPolygonOptions strokeWidth(float strWidth) {
        strokeWidth = strWidth;
        return this;
    }

    public GeojsonPolygonOptions strokeColor(int Color) {
        strokeColor = Color;
        return this;
    }

    public GeojsonPolygonOptions fillColor(int Color) {
        fillColor = Color;
        return this;
    }

    public GeojsonPolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    // 0xff000000; 黑色
    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is float, int, int, float. GeojsonPolygonOptionsCreator reads by position, so
        // reordering these writes without changing it swaps values.
        dest.writeFloat(strokeWidth);
        dest.writeInt(strokeColor);
        dest.writeInt(fillColor);
        dest.writeFloat(zIndex);
    }

    public static final Creator<GeojsonPolygonOptions> CREATOR = new GeojsonPolygonOptionsCreator();
}
