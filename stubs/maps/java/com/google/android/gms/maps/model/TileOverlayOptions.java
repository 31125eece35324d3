// Stand-in for the Google Maps Android API v2 tile overlay options.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	private TileProvider tileProvider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}
}
