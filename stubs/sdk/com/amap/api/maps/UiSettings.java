package com.amap.api.maps;

/** Stand-in for the AMap 3D SDK's UiSettings: no map controls are drawn, so nothing is kept. */
public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}
}
