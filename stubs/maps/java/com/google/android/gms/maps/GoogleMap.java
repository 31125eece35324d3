// Stand-in for the Google Maps Android API v2 map: keeps camera, markers, tile overlays and listeners; draws nothing.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	/** The view the map fills; its size gives the visible region. */
	View view;
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraListener;
	private OnMyLocationChangeListener myLocationListener;
	private OnMarkerClickListener markerListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;
	private Runnable animation;
	private CancelableCallback animationCallback;

	public final CameraPosition getCameraPosition() {
		return camera;
	}

	public final Projection getProjection() {
		return new Projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
	}

	/** Moves at once; the camera listener hears of it on the main thread, as after a gesture. */
	public final void moveCamera(CameraUpdate update) {
		stopAnimation();
		camera = apply(update);
		final CameraPosition moved = camera;
		handler.post(new Runnable() {
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(moved);
				}
			}
		});
	}

	public final void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	/** Ends on the main thread: camera set, camera listener, then the callback's onFinish. */
	public final void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
		stopAnimation();
		animationCallback = callback;
		animation = new Runnable() {
			public void run() {
				animation = null;
				animationCallback = null;
				camera = apply(update);
				if (cameraListener != null) {
					cameraListener.onCameraChange(camera);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		};
		handler.post(animation);
	}

	public final void stopAnimation() {
		CancelableCallback callback = animationCallback;
		if (animation != null) {
			handler.removeCallbacks(animation);
		}
		animation = null;
		animationCallback = null;
		if (callback != null) {
			callback.onCancel();
		}
	}

	private CameraPosition apply(CameraUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(2, Math.min(21, update.zoom));
		return new CameraPosition.Builder().target(update.target != null ? update.target : camera.target).zoom(zoom).build();
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** The markers on the map, in the order added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Stands for the user tapping a marker: the listener first, else the info window opens and the camera centres on it. */
	public void clickMarker(Marker marker) {
		if (markerListener == null || !markerListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	/** Opens the one info window for the marker (null closes it), rendered by the adapter. */
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindow = null;
		if (marker != null && infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				infoWindow = infoWindowAdapter.getInfoContents(marker);
			}
		}
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** The view the adapter rendered for the open info window, or null. */
	public View getInfoWindow() {
		return infoWindow;
	}

	public final TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options);
		tileOverlays.add(overlay);
		return overlay;
	}

	public List<TileOverlay> getTileOverlays() {
		return tileOverlays;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Stands for a fix reaching the my-location layer: the listener hears of it while the layer is on. */
	public void setMyLocation(Location location) {
		if (myLocationEnabled && myLocationListener != null) {
			myLocationListener.onMyLocationChange(location);
		}
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}
