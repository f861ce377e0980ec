/*
 * Recreates OfflineMapProvince objects from a Parcel through their Parcel constructor and builds
 * typed arrays for the parcel framework.
 */
package com.qualelin.api.maps.offlinemap;

import android.os.Parcel;
import android.os.Parcelable;

final class OfflineMapProvinceCreator implements Parcelable.Creator<OfflineMapProvince> {

    @Override
    public OfflineMapProvince createFromParcel(Parcel source) {
        return new OfflineMapProvince(source);
    }

    @Override
    public OfflineMapProvince[] newArray(int size) {
        // Slots start null.
        return new OfflineMapProvince[size];
    }

}
