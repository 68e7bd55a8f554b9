package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap location SDK's AMapLocation: a device fix with its province and city ("" when unknown). */
public class AMapLocation extends Location {

	private final String province, city;

	public AMapLocation(Location location, String province, String city) {
		super(location);
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
