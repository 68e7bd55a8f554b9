package com.amap.api.maps.model;

/** Stand-in for the AMap 3D SDK's MarkerOptions: position and icon of a marker to add. */
public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Nobody drags a marker here. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
