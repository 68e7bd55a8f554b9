package com.amap.api.services.core;

/** Stand-in for the AMap search SDK's LatLonPoint: a point given latitude first. */
public class LatLonPoint {

	private final double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
