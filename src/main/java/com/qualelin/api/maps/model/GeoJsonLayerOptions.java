/*
 * Groups the styling for the three kinds of GeoJSON features into one Parcelable. Each part starts
 * from its own default options object and can be replaced through chained setters. Parcelling
 * writes the three parts back to back, each through its own writeToParcel, and the Parcel
 * constructor reads them with each part's CREATOR.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GeoJSON 图层的样式：点、线和面各自的选项。
 */
public class GeoJsonLayerOptions implements Parcelable {
    public static final Creator<GeoJsonLayerOptions> CREATOR = new GeoJsonLayerOptionsCreator();

    private GeojsonMarkerOptions markerOptions = new GeojsonMarkerOptions();
    private GeojsonPolylineOptions polylineOptions = new GeojsonPolylineOptions();
    private GeojsonPolygonOptions polygonOptions = new GeojsonPolygonOptions();

    public GeoJsonLayerOptions() {
    }

    GeoJsonLayerOptions(Parcel in) {
        // The read order marker, polyline, polygon must match writeToParcel, because the parts sit
        // back to back with nothing between them to tell them apart.
        markerOptions = GeojsonMarkerOptions.CREATOR.createFromParcel(in);
        polylineOptions = GeojsonPolylineOptions.CREATOR.createFromParcel(in);
        polygonOptions = GeojsonPolygonOptions.CREATOR.createFromParcel(in);
    }

    public GeoJsonLayerOptions markerOptions(GeojsonMarkerOptions options) {
        this.markerOptions = options;
        return this;
    }

    public GeoJsonLayerOptions polylineOptions(GeojsonPolylineOptions options) {
        this.polylineOptions = options;
        return this;
    }

    public GeoJsonLayerOptions polygonOptions(GeojsonPolygonOptions options) {
        this.polygonOptions = options;
        return this;
    }

    public GeojsonMarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public GeojsonPolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public GeojsonPolygonOptions getPolygonOptions() {
        return polygonOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        markerOptions.writeToParcel(dest, flags);
        polylineOptions.writeToParcel(dest, flags);
        polygonOptions.writeToParcel(dest, flags);
    }
}
