/*
 * Fetches hotspot marker XML from each URL and parses every document into one shared
 * HotspotMarkerHandler, so results build up across URLs. The collected bundles are then turned
 * into an HSItemisedOverlay with one item for each bundle that has "lat" and "lng". For a Fon
 * overlay, "dynamicMarkerValue" picks one of three icons. The overlay is passed to
 * displayMarkerOverlay at overlayIndex on the UI thread.
 */
package com.bt.mnie.hotspot;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.bt.sputnik.wispr.util.HttpUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Asynchronous task to download hotspot markers for a tile
 */
public class DownloadTile extends AsyncTask<String, Void, HSItemisedOverlay> {

	private static final String TAG = DownloadTile.class.getName();
	
	private BTMapView mv;
	private boolean isFonOverlay;
	private int overlayIndex;
	private Drawable defaultIcon;

	public DownloadTile(BTMapView mkView, Drawable defaultMarker, boolean isFonOverlay, int overlayIndex) {
		super();
		this.mv = mkView;
		this.isFonOverlay = isFonOverlay;
		this.overlayIndex = overlayIndex;
		this.defaultIcon = defaultMarker;
	}

	@Override
	protected HSItemisedOverlay doInBackground(String... urls) {

		if (urls.length == 0) {
			return null;
		}

		HotspotMarkerHandler hsHandler = new HotspotMarkerHandler();

		// A failing URL is logged and skipped; the loop goes on, and the handler keeps the markers
		// from earlier URLs.
		for(int i = 0; i < urls.length; i++){
			
			try {
				String doc = HttpUtils.getUrl(urls[i]);

				ByteArrayInputStream bs = new ByteArrayInputStream(doc.getBytes());

				try {
					Xml.parse(bs, Xml.Encoding.UTF_8, hsHandler);

				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			
			} catch(Exception e) {
				Log.e(TAG, "doInBackground exception caught", e);
			}
		}
		
		// If the handler holds no bundle list, the result is null.
		return addMarkersToOverlay(hsHandler.getBundles());

	}

	@Override
	protected void onPostExecute(HSItemisedOverlay result) {
		try {
			mv.displayMarkerOverlay(result, overlayIndex);

		} catch(Exception e) {
			Log.e(TAG, "onPostExecute exception caught", e);
		
			// If displaying fails, the map is told the update is not complete.
			mv.updateComplete(false);
		}
	}

	/** Method to create an ItemizedOverLay object from a list of bundles 
	 * @return the new overlay, or null if there are no bundles */
	private HSItemisedOverlay addMarkersToOverlay(List<Bundle> bundles) {
		HSItemisedOverlay newOverlay = null;
		if (bundles == null) 
			return null;
		try {
			// If an exception is thrown part way through the loop, the partly filled overlay is
			// still returned.
			newOverlay = new HSItemisedOverlay(defaultIcon, mv,mv.getContext().getApplicationContext());

			for (Bundle b: bundles) {
				if (b.containsKey("lat") && b.containsKey("lng")) {
					GeoPoint point = new GeoPoint(
						(int)(b.getDouble("lat")*1E6), 
						(int)(b.getDouble("lng")*1E6));

					// The "uid" becomes the item's title and "dataset" its snippet.
					OverlayItem ol = new OverlayItem(point, b.getString("uid"), b.getString("dataset"));

					if (isFonOverlay && b.containsKey("dynamicMarkerValue") ) {
						int marker = b.getInt("dynamicMarkerValue");

						// For example, values up to 2 use fonIcon1, 3 or 4 use fonIcon3, and 5 or
						// more use fonIcon5.
						if (marker<3) {
							newOverlay.addOverlay(ol, mv.fonIcon1);
						} else if (marker==3 || marker==4) {
							newOverlay.addOverlay(ol, mv.fonIcon3);
						} else  if (marker>4) {
							newOverlay.addOverlay(ol, mv.fonIcon5);
						}
					} else {
						// Non-Fon overlays, and Fon bundles without a marker value, use the
						// overlay's default icon.
						newOverlay.addOverlay(ol);
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "addMarkersToOverlay exception caught", e);
		}

		return newOverlay;
	}
	
}
