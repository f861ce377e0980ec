package com.qualelin.api.maps.offlinemap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds City instances through their Parcel constructor, and arrays of that type.
 */
final class CityCreator implements Parcelable.Creator<City> {

    @Override
    public City createFromParcel(Parcel source) {
        return new City(source);
    }

    @Override
    public City[] newArray(int size) {
        return new City[size];
    }
}
