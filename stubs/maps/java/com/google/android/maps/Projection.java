// Stand-in for the Google Maps v1 add-on Projection: Web Mercator about the MapView's centre; at zoom 1 the world is 256 px wide.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final double world, centreX, centreY;
	private final int width, height;

	Projection(GeoPoint centre, int zoom, int width, int height) {
		world = 256.0 * (1 << (zoom - 1));
		centreX = x(centre.getLongitudeE6());
		centreY = y(centre.getLatitudeE6());
		this.width = width;
		this.height = height;
	}

	private double x(int lonE6) {
		return (lonE6 / 1E6 + 180) / 360 * world;
	}

	private double y(int latE6) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latE6 / 1E6))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	/** Pixels from the view's top left; out is filled, or a new Point when null. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(x(in.getLongitudeE6()) - centreX + width / 2.0);
		out.y = (int) Math.round(y(in.getLatitudeE6()) - centreY + height / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double mx = centreX + x - width / 2.0, my = centreY + y - height / 2.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / world))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((mx / world * 360 - 180) * 1E6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * world / 40075016.686);
	}
}
