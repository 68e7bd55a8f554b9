package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient: between startLocation and stopLocation
 * it reports the device's fixes from the application's LocationManager (the newer last known fix
 * of GPS/network at once, then every update of either provider), each with province (admin area)
 * and city (locality) from the stand-ins' Geocoder (GeocodeSearch.geocoder), "" when unknown.
 * Reports come on the main thread after the call.
 */
public class AMapLocationClient implements LocationListener {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationManager manager;
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored here; the real client takes mode and interval from it, while here
	 * updates come every 2 s from both GPS and network.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		stopLocation();
		started = true;
		Location last = null;
		for (String provider : PROVIDERS) {
			manager.requestLocationUpdates(provider, 2000, 0, this, Looper.getMainLooper());
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime()))
				last = l;
		}
		if (last != null)
			onLocationChanged(last);
	}

	public void stopLocation() {
		started = false;
		manager.removeUpdates(this);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	@Override
	public void onLocationChanged(final Location location) {
		GeocodeSearch.geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1, new GeocodeSearch.Answer() {
			public void answer(List<Address> list) {
				Address a = list == null || list.isEmpty() ? null : list.get(0);
				String province = a == null ? null : a.getAdminArea(), city = a == null ? null : a.getLocality();
				// Geocoder answers that arrive after stopLocation or onDestroy are dropped.
				if (started && listener != null)
					listener.onLocationChanged(new AMapLocation(location, province == null ? "" : province, city == null ? "" : city));
			}
		});
	}
}
