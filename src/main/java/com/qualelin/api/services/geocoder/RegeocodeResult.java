package com.qualelin.api.services.geocoder;

import java.util.List;

public class RegeocodeResult {

	private RegeocodeQuery regeocodeQuery;
	/**
	 * Unlike GeocodeResult, this list has no initial value. The getter returns null until a list
	 * is set.
	 */
	private List<RegeocodeAddress> regeocodeAddressList;

	public RegeocodeResult() {
	}

	/**
	 * built RegeocodeResult
	 * @param regeocodeQuery RegeocodeQuery
	 * @param regeocodeAddressList List<RegeocodeAddress>
	 */
	public RegeocodeResult(RegeocodeQuery regeocodeQuery,
			List<RegeocodeAddress> regeocodeAddressList) {
		super();
		this.regeocodeQuery = regeocodeQuery;
		// Keeps the caller's list rather than a copy, so later changes on either side are seen by
		// both.
		this.regeocodeAddressList = regeocodeAddressList;

	}

	/**
	 * get regeocodeQuery
	 * @return RegeocodeQuery
	 */
	public RegeocodeQuery getRegeocodeQuery() {
		return regeocodeQuery;
	}

	/**
	 * set regeocodeQuery
	 * @param regeocodeQuery RegeocodeQuery
	 */
	public void setRegeocodeQuery(RegeocodeQuery regeocodeQuery) {
		this.regeocodeQuery = regeocodeQuery;
	}

	/**
	 * get regeocodeAddressList
	 * @return List<RegeocodeAddress>
	 */
	public List<RegeocodeAddress> getRegeocodeAddressList() {
		return regeocodeAddressList;
	}

	/**
	 * set regeocodeAddressList
	 * @param regeocodeAddressList List<RegeocodeAddress>
	 */
	public void setRegeocodeAddressList(
			List<RegeocodeAddress> regeocodeAddressList) {
		this.regeocodeAddressList = regeocodeAddressList;
	}


}
