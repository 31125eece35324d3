// Stand-in for the Google Maps Android API v2 marker options.
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps API class, there is no title or snippet option here.
 */
public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private float alpha = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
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
}
