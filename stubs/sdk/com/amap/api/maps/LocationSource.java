package com.amap.api.maps;

/** Stand-in for the AMap 3D SDK's LocationSource: activated when the map's "my location" is turned on. */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/**
	 * Empty here; the real interface has onLocationChanged(Location) for feeding fixes to the map.
	 */
	interface OnLocationChangedListener {
	}
}
