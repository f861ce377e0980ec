/*
 * Rebuilds a GeojsonPolylineOptions from a Parcel, reading width, color, z-index, a three-flag
 * boolean array and the texture in exactly the order writeToParcel writes them. Every value is
 * read into a local first, then applied through the setters on a fresh object that starts with
 * default values.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeojsonPolylineOptionsCreator implements Parcelable.Creator<GeojsonPolylineOptions> {

    @Override
    public GeojsonPolylineOptions createFromParcel(Parcel source) {
        GeojsonPolylineOptions polylineOptions = new GeojsonPolylineOptions();
        float width = source.readFloat();
        int color = source.readInt();
        float zIndex = source.readFloat();

        // Length must equal the written array length of 3, because Parcel.readBooleanArray rejects
        // a mismatched length.
        boolean[] booleans = new boolean[3];
        source.readBooleanArray(booleans);
        // This is null when the writer stored a null texture, so the rebuilt options can carry a
        // null custom texture.
        BitmapDescriptor customeTexture = (BitmapDescriptor) source.readParcelable(BitmapDescriptor.class.getClassLoader());
        polylineOptions.width(width);
        polylineOptions.color(color);
        polylineOptions.zIndex(zIndex);
        // Index 0 is dottedLine, 1 is geodesic and 2 is useTexture, the same positions the writer
        // uses.
        polylineOptions.setDottedLine(booleans[0]);
        polylineOptions.geodesic(booleans[1]);
        polylineOptions.setUseTexture(booleans[2]);
        polylineOptions.setCustomTexture(customeTexture);
        return polylineOptions;
    }

    @Override
    public GeojsonPolylineOptions[] newArray(int size) {
        return new GeojsonPolylineOptions[size];
    }
}
