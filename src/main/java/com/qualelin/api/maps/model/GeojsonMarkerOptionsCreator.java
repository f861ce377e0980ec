/*
 * Rebuilds GeojsonMarkerOptions by reading each field in the order writeToParcel wrote it and
 * passing it to the matching setter.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeojsonMarkerOptionsCreator implements Parcelable.Creator<GeojsonMarkerOptions> {

    public GeojsonMarkerOptions createFromParcel(Parcel source) {
    	GeojsonMarkerOptions options = new GeojsonMarkerOptions(); 
    	options.icon((BitmapDescriptor)source.readParcelable(BitmapDescriptor.class.getClassLoader()));
    	// Java evaluates arguments left to right, so the first float read is anchorU and the
    	// second is anchorV.
    	options.anchor(source.readFloat(), source.readFloat());
    	boolean[] b = new boolean[1];
    	source.readBooleanArray(b);
    	options.setFlat(b[0]);
        options.zIndex(source.readFloat()); 
        return options;
    }

    public GeojsonMarkerOptions[] newArray(int size) {
        return new GeojsonMarkerOptions[size];
    }
}
