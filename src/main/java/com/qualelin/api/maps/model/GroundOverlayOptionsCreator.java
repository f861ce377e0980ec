/*
 * Rebuilds a GroundOverlayOptions from a Parcel by reading a version code, image, location, width,
 * height, bounds, bearing, z-index, visibility flag, transparency, and anchor U and V in that
 * fixed order. The values are positional, so this sequence must match the order they were written
 * in, and any shift misreads every later field.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroundOverlayOptionsCreator implements Parcelable.Creator<GroundOverlayOptions> {

    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    public GroundOverlayOptions createFromParcel(Parcel in) {
        int versionCode = in.readInt();
        BitmapDescriptor image = (BitmapDescriptor) in.readParcelable(BitmapDescriptor.class.getClassLoader());
        LatLng location = (LatLng) in.readParcelable(LatLng.class.getClassLoader());
        float width = in.readFloat();
        float height = in.readFloat();
        LatLngBounds bounds = (LatLngBounds) in.readParcelable(LatLngBounds.class.getClassLoader());
        float bearing = in.readFloat();
        float zIndex = in.readFloat();
        // Visibility travels as a single byte, where any nonzero value reads as true and zero
        // reads as false.
        boolean visible = in.readByte() != 0;
        float transparency = in.readFloat();
        float anchorU = in.readFloat();
        float anchorV = in.readFloat();

        GroundOverlayOptions ret = new GroundOverlayOptions(
                versionCode,
                null,
                location,
                width,
                height,
                bounds,
                bearing,
                zIndex,
                visible,
                transparency,
                anchorU,
                anchorV
        );

        // The image is set through image() on the built object, after construction.
        ret.image(image);

        return ret;

    }

    @Override
    public GroundOverlayOptions[] newArray(int size) {
        return new GroundOverlayOptions[size];
    }
}
