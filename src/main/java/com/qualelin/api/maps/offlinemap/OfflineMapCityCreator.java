/*
 * Rebuilds OfflineMapCity objects from a Parcel by calling its Parcel constructor, and makes typed
 * arrays for the parcel framework; OfflineMapCity.CREATOR uses it.
 */
package com.qualelin.api.maps.offlinemap;

import android.os.Parcel;
import android.os.Parcelable;

final class OfflineMapCityCreator implements Parcelable.Creator<OfflineMapCity> {

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public OfflineMapCity createFromParcel(Parcel source) {
        return new OfflineMapCity(source);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public OfflineMapCity[] newArray(int size) {
        // Returns an array of the requested length with every slot null.
        return new OfflineMapCity[size];
    }
}
