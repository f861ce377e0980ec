package com.qualelin.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RegeocodeAddress from a Parcel. It is shared through RegeocodeAddress.CREATOR.
 */
class RegeocodeAddressCreator implements Parcelable.Creator<RegeocodeAddress> {
	public RegeocodeAddressCreator() {
	}

	public RegeocodeAddress createFromParcel(Parcel in) {
		return new RegeocodeAddress(in);
	}

	public RegeocodeAddress[] newArray(int size) {
		return new RegeocodeAddress[size];
	}
}
