/*
 * Describes an image laid on the ground and where it sits, either as a centre location with a size
 * or as a LatLngBounds. It also carries bearing, z-order, visibility, transparency and anchor.
 * Setters chain and getters read the values back. The package constructor takes every field so a
 * Parcel reader can rebuild an instance, and writeToParcel emits the fields in that same argument
 * order.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地面覆盖物的选项：图片放在一个位置（加宽高）或一个经纬度范围上。
 */
public final class GroundOverlayOptions implements Parcelable {
    public static final GroundOverlayOptionsCreator CREATOR = new GroundOverlayOptionsCreator();

    /**
     * Set to 1 by the public constructor; only the package constructor sets another value, and
     * this is the first value written to the Parcel.
     */
    private final int versionCode;
    private BitmapDescriptor image;
    private LatLng location;
    private float width;
    private float height;
    private LatLngBounds bounds;
    private float bearing;
    private float zIndex;
    private boolean visible = true;
    private float transparency;
    /**
     * Anchors default to 0.5, the middle of the image in both directions.
     */
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;

    public GroundOverlayOptions() {
        this.versionCode = 1;
    }

    /**
     * Argument order follows the field order writeToParcel emits.
     */
    GroundOverlayOptions(int versionCode, BitmapDescriptor image, LatLng location, float width, float height,
            LatLngBounds bounds, float bearing, float zIndex, boolean visible, float transparency, float anchorU,
            float anchorV) {
        this.versionCode = versionCode;
        this.image = image;
        this.location = location;
        this.width = width;
        this.height = height;
        this.bounds = bounds;
        this.bearing = bearing;
        this.zIndex = zIndex;
        this.visible = visible;
        this.transparency = transparency;
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Places the image centered on the location, width and height in meters. */
    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.width = width;
        this.height = height;
        // Choosing a location clears any bounds, so only one placement form is set at a time.
        this.bounds = null;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        // Clears the location but leaves width and height as they were.
        this.location = null;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getLocation() {
        return location;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getBearing() {
        return bearing;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getTransparency() {
        return transparency;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Same order as GroundOverlayOptionsCreator reads. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(versionCode);
        out.writeParcelable(image, flags);
        out.writeParcelable(location, flags);
        out.writeFloat(width);
        out.writeFloat(height);
        out.writeParcelable(bounds, flags);
        out.writeFloat(bearing);
        out.writeFloat(zIndex);
        // The boolean goes out as one byte, 1 or 0.
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeFloat(transparency);
        out.writeFloat(anchorU);
        out.writeFloat(anchorV);
    }
}
