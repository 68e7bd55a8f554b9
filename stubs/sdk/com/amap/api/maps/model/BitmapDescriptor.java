package com.amap.api.maps.model;

/** Stand-in for the AMap 3D SDK's BitmapDescriptor: a marker icon, here a drawable resource id. */
public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
