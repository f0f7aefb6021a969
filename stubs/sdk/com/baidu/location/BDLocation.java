/*
 * Stand-in for the Baidu location SDK, which no registry serves: a fix made by LocationClient
 * from the device's location services. The city is null when no fix or no address was found.
 */
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;

	BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	/**
	 * Baidu's own city id, which the device's Geocoder does not know: always null here (as the
	 * SDK gives when it has no address).
	 */
	public String getCityCode() {
		return null;
	}
}
