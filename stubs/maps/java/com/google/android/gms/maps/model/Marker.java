// Stand-in for the Google Maps Android API v2 marker: its state, and its info window through the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	/**
	 * Fixed when the marker is made in this stub, unlike the Maps API Marker, which also offers
	 * setPosition, setIcon and setAlpha.
	 */
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final float alpha;
	private String title, snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		icon = options.getIcon();
		alpha = options.getAlpha();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAlpha() {
		return alpha;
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
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.showInfoWindow(null);
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		hideInfoWindow();
		map.getMarkers().remove(this);
	}
}
