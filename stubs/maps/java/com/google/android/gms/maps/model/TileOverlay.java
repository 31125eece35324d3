// Stand-in for the Google Maps Android API v2 tile overlay: keeps its provider, visibility and z-index.
package com.google.android.gms.maps.model;

public final class TileOverlay {
	private final TileProvider tileProvider;
	private boolean visible = true;
	private float zIndex;

	public TileOverlay(TileOverlayOptions options) {
		tileProvider = options.getTileProvider();
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public float getZIndex() {
		return zIndex;
	}
}
