/*
 * Holds a latitude/longitude box given by its southwest and northeast corners, tests whether a
 * point falls inside it, and sends it through an Android Parcel as the two corners in that order.
 * The nested Builder widens four running edges as points are included, and build turns them into
 * the corner pair.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度矩形区域，由西南角和东北角确定。
 */
public class LatLngBounds implements Parcelable {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Edges count as inside, so a point exactly on the northeast corner passes. Latitude and
     * longitude are compared separately against each corner, so the test expects southwest to hold
     * the smaller value of each.
     */
    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The southwest corner goes first, matching the read order in CREATOR.
        dest.writeParcelable(southwest, flags);
        dest.writeParcelable(northeast, flags);
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            LatLng sw = in.readParcelable(LatLng.class.getClassLoader());
            LatLng ne = in.readParcelable(LatLng.class.getClassLoader());
            return new LatLngBounds(sw, ne);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /**
     * Grows a box around the points included; build() with no point returns null.
     */
    public static final class Builder {
        /**
         * The edges start at the opposite infinities so the first included point sets all four,
         * and later points only push them outward.
         */
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            // Example: including (30, 120) and then (31, 119) leaves south 30, north 31, west 119
            // and east 120.
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            // South is greater than north only while it is still positive infinity and north is
            // still negative infinity, which means include was never called.
            if (south > north) {
                return null;
            }
            // With the example above this gives southwest (30, 119) and northeast (31, 120).
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
