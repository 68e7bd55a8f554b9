package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Stand-in for the AMap 3D SDK's AMap: keeps the camera, markers and listeners of one MapView.
 * Turning "my location" on activates the LocationSource; a camera move reports
 * onCameraChange/onCameraChangeFinish on the main thread after the call; an info window is the
 * adapter's view shown inside the MapView, and a click on it reaches the info-window listener.
 */
public class AMap {

	public static final int LOCATION_TYPE_LOCATE = 1;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private CameraPosition camera;
	private View infoWindow;
	private Marker infoMarker;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled != myLocationEnabled && locationSource != null) {
			// The listener given to activate has no methods, so the source cannot hand fixes to
			// the map, unlike the real one, whose onLocationChanged draws them.
			if (enabled)
				locationSource.activate(new LocationSource.OnLocationChangedListener() {
				});
			else
				locationSource.deactivate();
		}
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(view, options);
	}

	/** Moves the camera at once (no animation), then reports the move. */
	public void animateCamera(final CameraUpdate update) {
		handler.post(new Runnable() {
			public void run() {
				camera = new CameraPosition(update.target);
				if (cameraListener != null) {
					cameraListener.onCameraChange(camera);
					cameraListener.onCameraChangeFinish(camera);
				}
			}
		});
	}

	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		// Duration and callback are ignored here; the real SDK animates over durationMs and calls
		// the callback's onFinish or onCancel.
		animateCamera(update);
	}

	/** Called by Marker.showInfoWindow: the adapter's window (or else its contents) is shown. */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(infoMarker);
		if (infoWindowAdapter == null)
			return;
		View v = infoWindowAdapter.getInfoWindow(marker);
		if (v == null)
			v = infoWindowAdapter.getInfoContents(marker);
		if (v == null)
			return;
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clicked) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.addView(v);
		infoWindow = v;
		infoMarker = marker;
	}

	/** Called by Marker.hideInfoWindow and Marker.destroy. */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == infoMarker) {
			view.removeView(infoWindow);
			infoWindow = null;
			infoMarker = null;
		}
	}

	void destroy() {
		setMyLocationEnabled(false);
		handler.removeCallbacksAndMessages(null);
	}

	public interface CancelableCallback {
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
