// Stand-in for the Google Maps Android API v2 tile provider.
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
