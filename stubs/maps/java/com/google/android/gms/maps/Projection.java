// Stand-in for the Google Maps Android API v2 projection: the visible region from camera and view size (Web Mercator, 256 px tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public VisibleRegion getVisibleRegion() {
		double world = 256 * Math.pow(2, camera.zoom);
		double cx = (camera.target.longitude + 180) / 360 * world;
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, camera.target.latitude))));
		double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		// A view wider than the world shows every longitude once.
		double halfW = Math.min(width / 2.0, world / 2 * 0.999999);
		double top = Math.max(0, cy - height / 2.0), bottom = Math.min(world, cy + height / 2.0);
		LatLng sw = new LatLng(latitude(bottom, world), (cx - halfW) / world * 360 - 180);
		LatLng ne = new LatLng(latitude(top, world), (cx + halfW) / world * 360 - 180);
		return new VisibleRegion(new LatLngBounds(sw, ne));
	}

	private static double latitude(double y, double world) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}
}
