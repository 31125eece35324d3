// Stand-in for the Google Maps v1 add-on MapController: sets the MapView's centre and zoom.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Moves at once; no animation is drawn. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.centre = point;
		mapView.invalidate();
	}

	/** Zoom levels run from 1 to 21; returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}
}
