/*
 * Serves as GeocodeAddress.CREATOR, so Android can rebuild instances from a Parcel and allocate
 * arrays of them.
 */
package com.qualelin.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

class GeocodeAddressCreator implements Parcelable.Creator<GeocodeAddress> {
	public GeocodeAddressCreator() {
	}

	public GeocodeAddress createFromParcel(Parcel in) {
		// The constructor reads fields in writeToParcel's order, so changing one side alone
		// misreads every later field.
		return new GeocodeAddress(in);
	}

	public GeocodeAddress[] newArray(int size) {
		return new GeocodeAddress[size];
	}
}
