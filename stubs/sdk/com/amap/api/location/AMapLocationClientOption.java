package com.amap.api.location;

/** Stand-in for the AMap location SDK's AMapLocationClientOption. The client always asks GPS and network. */
public class AMapLocationClientOption {

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
