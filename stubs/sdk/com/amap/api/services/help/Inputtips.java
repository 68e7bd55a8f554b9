package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's Inputtips: the places android.location.Geocoder finds for
 * the keyword (the city is not used), each named as GeocodeSearch.line names it; on the main
 * thread after the call, code 0, or code 1 with no tips when Geocoder fails.
 */
public class Inputtips {

	private final Context context;
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * This stub never throws the declared AMapException, though the SDK's method can.
	 */
	public void requestInputtips(String keyword, String city) throws AMapException {
		GeocodeSearch.geocoder(context).getFromLocationName(keyword, 10, new GeocodeSearch.Answer() {
			public void answer(List<Address> list) {
				List<Tip> tips = new ArrayList<Tip>();
				if (list != null)
					for (Address a : list)
						tips.add(new Tip(GeocodeSearch.line(a)));
				listener.onGetInputtips(tips, list == null ? 1 : 0);
			}
		});
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}
