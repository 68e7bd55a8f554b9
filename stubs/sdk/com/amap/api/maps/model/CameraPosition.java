package com.amap.api.maps.model;

/** Stand-in for the AMap 3D SDK's CameraPosition: where the camera points. */
public class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
