package com.qualelin.api.services.geocoder;

/**
 * query of geocode: the address name and the city name.
 *
 */
public class GeocodeQuery {
	/**
	 * built query of geocode.
	 * @param locationName String - the address name.
	 * @param city String - city name.
	 */
	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	/**
	 * Both fields can change through setters and feed hashCode. Changing one while the query is a
	 * map key or set member makes it unfindable.
	 */
	private String locationName;
	private String city;

	/**
	 * get address name.
	 * @return String
	 */
	public String getLocationName() {
		return locationName;
	}

	/**
	 * get city name.
	 * @return String
	 */
	public String getCity() {
		return city;
	}

	/**
	 * set address name.
	 * @param locationName String.
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * set city name.
	 * @param city  String.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Hashes the same two fields that equals compares, so equal queries hash alike. A null field
	 * counts as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result
				+ ((locationName == null) ? 0 : locationName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// GeocodeQuery.
		if (getClass() != obj.getClass())
			return false;
		GeocodeQuery other = (GeocodeQuery) obj;
		if (city == null) {
			if (other.city != null)
				return false;
		} else if (!city.equals(other.city))
			return false;
		if (locationName == null) {
			if (other.locationName != null)
				return false;
		} else if (!locationName.equals(other.locationName))
			return false;
		return true;
	}

}
