/*
 * Rebuilds a GeojsonPolygonOptions from a Parcel by reading stroke width, stroke color, fill color
 * and z-index in the order writeToParcel wrote them, then applying each one through the fluent
 * setters.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeojsonPolygonOptionsCreator implements Parcelable.Creator<GeojsonPolygonOptions> {

    @Override
    public GeojsonPolygonOptions createFromParcel(Parcel source) {
        GeojsonPolygonOptions polygonOptions = new GeojsonPolygonOptions();
        float strokeWidth = source.readFloat();
        int strokeColor = source.readInt();
        int fillColor = source.readInt();
        float zIndex = source.readFloat();

        polygonOptions.strokeWidth(strokeWidth);
        polygonOptions.strokeColor(strokeColor);
        polygonOptions.fillColor(fillColor);
        polygonOptions.zIndex(zIndex);
        return polygonOptions;
    }

    @Override
    public GeojsonPolygonOptions[] newArray(int size) {
        // Returns an array of the requested size with every slot null.
        return new GeojsonPolygonOptions[size];
    }
}
