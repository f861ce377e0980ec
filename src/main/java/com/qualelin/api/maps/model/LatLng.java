/*
 * Immutable latitude/longitude pair that is Parcelable and usable as a map key, with equality and
 * hashing done on the exact bits of both doubles.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度坐标，不可变。With the check flag set, the latitude is clamped to [-90, 90] and the
 * longitude wrapped into [-180, 180).
 */
public class LatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    public LatLng(double latitude, double longitude, boolean isCheck) {
        if (isCheck) {
            if (longitude < -180.0 || longitude >= 180.0) {
                // Example: 190 becomes ((10 % 360) + 360) % 360 - 180 = -170, -190 becomes 170,
                // and 180 becomes -180; adding 360 before the second modulo keeps negative inputs
                // in range.
                longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
            }
            // Latitude is clamped rather than wrapped, so 95 becomes 90.
            latitude = Math.max(-90.0, Math.min(90.0, latitude));
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        // Comparing bits makes 0.0 and -0.0 unequal and NaN equal to itself, which matches
        // hashCode.
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            // Reading skips the check, so the values come back exactly as written even when the
            // instance was built unchecked.
            return new LatLng(in.readDouble(), in.readDouble(), false);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
