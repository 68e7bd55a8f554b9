package com.amap.api.maps.model;

import android.widget.ImageView;

import com.amap.api.maps.MapView;

/**
 * Stand-in for the AMap 3D SDK's Marker: keeps its position, title and snippet; its icon is an
 * ImageView child of the MapView (tagged with the marker) until destroy. Placing it by pixels
 * moves that view; a position by latitude/longitude is only kept (nothing is projected).
 */
public class Marker {

	private final MapView mapView;
	private final ImageView iconView;
	private LatLng position;
	private String title, snippet;

	public Marker(MapView mapView, MarkerOptions options) {
		this.mapView = mapView;
		position = options.position;
		iconView = new ImageView(mapView.getContext());
		if (options.icon != null)
			iconView.setImageResource(options.icon.resId);
		iconView.setTag(this);
		mapView.addView(iconView);
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setPositionByPixels(int x, int y) {
		iconView.setX(x);
		iconView.setY(y);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void showInfoWindow() {
		mapView.getMap().showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mapView.getMap().hideInfoWindow(this);
	}

	public void destroy() {
		hideInfoWindow();
		mapView.removeView(iconView);
	}
}
