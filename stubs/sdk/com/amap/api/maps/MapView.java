package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap 3D SDK's MapView: a plain FrameLayout holding one AMap. No map tiles are
 * drawn; the markers (icon views) and the shown info window are its child views.
 */
public class MapView extends FrameLayout {

	private AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null)
			map = new AMap(this);
		return map;
	}

	/**
	 * Empty like the next three; the real view drives its map through them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** The map goes: its location source is deactivated and pending map callbacks dropped. */
	public void onDestroy() {
		if (map != null)
			map.destroy();
	}
}
