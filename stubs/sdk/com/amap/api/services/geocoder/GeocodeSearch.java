package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding answered from
 * android.location.Geocoder on the main thread after the call: code 0 with the first address as
 * formatted address (see line), a result without address when Geocoder finds none, code 1 and no
 * result when Geocoder fails.
 * All AMap stand-ins ask the application's one Geocoder, geocoder(Context); a test or run feeds it
 * through Robolectric: shadowOf(GeocodeSearch.geocoder(app)).setFromLocation(addresses).
 */
public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	private static Context geocoderContext;
	private static Geocoder geocoder;

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	/** The application's one Geocoder for the AMap stand-ins. */
	public static synchronized Geocoder geocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoderContext = app;
			geocoder = new Geocoder(app);
		}
		return geocoder;
	}

	/** An address as one line: its line 0, else its feature name. */
	public static String line(Address a) {
		return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1, new Answer() {
			public void answer(List<Address> list) {
				if (listener == null)
					return;
				if (list == null)
					listener.onRegeocodeSearched(null, 1);
				else
					listener.onRegeocodeSearched(new RegeocodeResult(list.isEmpty() ? null : new RegeocodeAddress(line(list.get(0)))), 0);
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	/** A Geocoder answer handed to answer on the main thread: the addresses, or null when Geocoder fails. */
	public static abstract class Answer implements Geocoder.GeocodeListener {

		private final Handler handler = new Handler(Looper.getMainLooper());

		public abstract void answer(List<Address> list);

		@Override
		public void onGeocode(List<Address> list) {
			post(list);
		}

		@Override
		public void onError(String message) {
			post(null);
		}

		private void post(final List<Address> list) {
			handler.post(new Runnable() {
				public void run() {
					answer(list);
				}
			});
		}
	}
}
