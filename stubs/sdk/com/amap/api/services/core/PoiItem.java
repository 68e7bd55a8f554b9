package com.amap.api.services.core;

/** Stand-in for the AMap search SDK's PoiItem: a found place's point. */
public class PoiItem {

	private final LatLonPoint point;

	public PoiItem(LatLonPoint point) {
		this.point = point;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
