// Stand-in for the Google Maps Android API v2 UI settings: keeps the flags the map is given.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButton = true, zoomControls = true, rotateGestures = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGestures;
	}
}
