/*
 * Rebuilds GeoJsonLayerOptions from a Parcel through its Parcel constructor, and allocates typed
 * arrays for Android's Parcelable machinery.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoJsonLayerOptionsCreator implements Parcelable.Creator<GeoJsonLayerOptions> {

    public GeoJsonLayerOptions createFromParcel(Parcel source) {
        return new GeoJsonLayerOptions(source);
    }

    public GeoJsonLayerOptions[] newArray(int size) {
        return new GeoJsonLayerOptions[size];
    }
}
