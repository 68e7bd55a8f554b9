package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's PoiSearch: the places with a point that
 * android.location.Geocoder finds for the query's keyword (at most page size; type and city not
 * used); on the main thread after the call, code 0, or code 1 and no result when Geocoder fails.
 */
public class PoiSearch {

	private final Context context;
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		GeocodeSearch.geocoder(context).getFromLocationName(query.keyword, query.pageSize, new GeocodeSearch.Answer() {
			public void answer(List<Address> list) {
				if (listener == null)
					return;
				if (list == null) {
					listener.onPoiSearched(null, 1);
					return;
				}
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				for (Address a : list)
					if (a.hasLatitude() && a.hasLongitude())
						pois.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude())));
				listener.onPoiSearched(new PoiResult(query, pois), 0);
			}
		});
	}

	public static class Query {

		final String keyword;
		int pageSize = 20;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Geocoder has no pages: every page is the first. */
		public void setPageNum(int pageNum) {
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		/**
		 * This stub never calls this method because it has no search by id; in the SDK it answers
		 * searchPOIIdAsyn.
		 */
		void onPoiItemSearched(PoiItem item, int rCode);
	}
}
