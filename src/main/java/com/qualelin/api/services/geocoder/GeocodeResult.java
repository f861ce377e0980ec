package com.qualelin.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeResult {

	private GeocodeQuery geocodeQuery;
	/**
	 * Starts empty, so the default constructor never gives out null. The other constructor and the
	 * setter store whatever is passed, null included.
	 */
	private List<GeocodeAddress> geocodeAddressList = new ArrayList<GeocodeAddress>();

	public GeocodeResult() {
	}

	/**
	 * built GeocodeResult
	 * @param query GeocodeQuery
	 * @param lp List<GeocodeAddress>
	 */
	public GeocodeResult(GeocodeQuery query, List<GeocodeAddress> lp) {
		this.geocodeQuery = query;
		// Keeps the caller's list itself rather than a copy, so later changes on either side are
		// seen by both.
		this.geocodeAddressList = lp;
	}

	/**
	 * get Geocode query
	 * @return the GeocodeQuery
	 */
	public GeocodeQuery getGeocodeQuery() {
		return geocodeQuery;
	}

	/**
	 * set Geocode query
	 * @param geocodeQuery GeocodeQuery
	 */
	public void setGeocodeQuery(GeocodeQuery geocodeQuery) {
		this.geocodeQuery = geocodeQuery;
	}

	/**
	 * get GeocodeAddress list
	 * @return List<GeocodeAddress>
	 */
	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}

	/**
	 * set GeocodeAddress list
	 * @param geocodeAddressList List<GeocodeAddress>
	 */
	public void setGeocodeAddressList(List<GeocodeAddress> geocodeAddressList) {
		this.geocodeAddressList = geocodeAddressList;
	}


}
