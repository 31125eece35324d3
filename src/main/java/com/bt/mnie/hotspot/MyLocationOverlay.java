package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Overlay that determines the user's location based on GPS and Network location services.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
  private static final String TAG = "MyLocationOverlay";

  private final MapView mapView;
  // LocationManager with which to request updates.
  private LocationManager locationManager;
  // true if the (my location) function is currently enabled for this Overlay.
  private boolean myLocationEnabled;
  // If the location is shown, A Runnable to run when we get our first fix.
  private Runnable runOnFirstFix = null;
  // The most recent Location information for the user.
  private Location lastFix = null;

  private Paint paint = new Paint();
  /**
   * 2 * 60 * 1000 ms = 120000 ms, which is two minutes.
   */
  private final int LAST_KNOWN_THRESHOLD = 2 * 60 * 1000;
  
  public MyLocationOverlay(Context context, MapView mapView){
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public boolean isMyLocationEnabled() {
	  return myLocationEnabled;
  }

  /**
   * Enables "my location", i.e., enables receiving location updates from the
   * LocationManager.  If a recent last known location is available it is used
   * instead and no updates are requested.
   */
  public synchronized boolean enableMyLocation() {
		List<String> providers = locationManager.getAllProviders();
		// don't request updates if we have a recent last known fix
    if (providers.contains(LocationManager.GPS_PROVIDER))
			{
      	Location userLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (userLocation != null) {
					if (System.currentTimeMillis()-userLocation.getTime() < LAST_KNOWN_THRESHOLD) {
						lastFix = userLocation;
						return false;
					}
				}
			}
			if (providers.contains(LocationManager.NETWORK_PROVIDER))
			{
      	Location userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (userLocation != null) {
					if (System.currentTimeMillis()-userLocation.getTime() < LAST_KNOWN_THRESHOLD) {
						lastFix = userLocation;
						return false;
					}
				}
			}
		myLocationEnabled = false;
		if (providers.contains(LocationManager.GPS_PROVIDER))
			{
				myLocationEnabled = true;
          	// A minimum time and distance of 0 asks for every update. Only the first one is used
          	// anyway, since onLocationChanged disables updates.
          	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,this);
			}
		if (providers.contains(LocationManager.NETWORK_PROVIDER))
			{
				myLocationEnabled = true;
          	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,this);
			}
    return myLocationEnabled;
  }

  /**
   * Disables "my location", i.e., disables receiving location updates from the
   * LocationManager.
   */
  public synchronized void disableMyLocation() {
    if (myLocationEnabled) {
      locationManager.removeUpdates(this);
    }
    myLocationEnabled = false;
  }

  public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
      // Nothing is drawn in the shadow pass. Returning false asks for no extra redraw.
      if (shadow)
	      return false;
	
      if (lastFix != null) {
	      drawMyLocation(canvas, mapView, lastFix, getMyLocation(), when);
      }
      return false;
  }

  /**
   * Draw the Location on the Canvas.
   */
  protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
    Projection p = mapView.getProjection();
    // Get the metersToEquatorPixels since it's an approximation of the pixels/meter at the
    // current latitude.
    float accuracy = p.metersToEquatorPixels(lastFix.getAccuracy());

    Point loc = p.toPixels(myLocation, null);

    paint.setAntiAlias(true);
    paint.setColor(Color.BLUE);
    // If the accuracy is less than 10 pixels, don't draw the bubble because
    // the circle will obscure the "blue dot".
    if (accuracy > 10) {
      paint.setAlpha(50);
      canvas.drawCircle(loc.x, loc.y, accuracy, paint);
    }
    // The alpha is reset because the paint is shared across draws; otherwise the dot would use the
    // halo's alpha.
    paint.setAlpha(255);
    canvas.drawCircle(loc.x, loc.y, 10, paint);
  }

  /**
   * Returns information about the Location of the user, and the current accuracy of that data.
   * 
   * @return last location fix obtained
   */
  public Location getLastFix() {
    return lastFix;
  }

  /**
   * Requires a fix. Degrees are scaled by 1E6 and truncated; for example 51.5 becomes 51500000.
   */
  public GeoPoint getMyLocation() {
    return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
  }

  @Override
  public synchronized void onLocationChanged(Location location) {
    lastFix = location;
    // The Runnable runs at most once, then it is cleared.
    if (runOnFirstFix != null) {
      runOnFirstFix.run();
      runOnFirstFix = null;
    }
    mapView.invalidate();
	// only want first fix...
	disableMyLocation();
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  /**
   * Runs the given Runnable now if a location fix is already known, otherwise
   * stores it to be run when the first fix arrives.
   * @param runnable code to run after first fix
   * @return true if the Runnable was run immediately, false otherwise.
   */
  public synchronized boolean runOnFirstFix(Runnable runnable) {
    if (lastFix == null) {
      runOnFirstFix = runnable;
      return false;
    } else {
      runnable.run();
      return true;
    }
  }

  public boolean onTap(GeoPoint p, MapView map) {
    return false;
  }

  protected boolean dispatchTap() {
    return false;
  }

  /**
   * This sets the fix directly, with no redraw and no run of the first-fix Runnable.
   */
  public void setUserLocation(Location l) {
    lastFix = l;
  }
}
