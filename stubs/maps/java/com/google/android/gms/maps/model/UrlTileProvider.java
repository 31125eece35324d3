// Stand-in for the Google Maps Android API v2 URL tile provider: fetches the image at the subclass's URL.
package com.google.android.gms.maps.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
	private final int width, height;

	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	/** Null when there is no URL or the fetch fails. */
	@Override
	public Tile getTile(int x, int y, int zoom) {
		URL url = getTileUrl(x, y, zoom);
		if (url == null) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			return new Tile(width, height, in.readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}
}
