/*
 * Downloads one XML document from a single URL on a background thread, parses it with
 * BubbleInfoHandler into a Bundle, and on the UI thread fills the overlay's bubble from that
 * bundle before redrawing the map. A bundle with "foncount" gives a hotspot-count title with the
 * postcode and turns street view off; otherwise "ssid" and "sitename" are shown and street view is
 * on. Any failure clears the title and info to null.
 */
package com.bt.mnie.hotspot;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.bt.sputnik.wispr.util.HttpUtils;
import com.google.android.maps.MapView;

import java.io.ByteArrayInputStream;

public class DownloadBubbleInfo extends AsyncTask<String, Void, Bundle> {
	
	private static final String TAG = DownloadBubbleInfo.class.getName();
	
	private HSItemisedOverlay overlay;
	private MapView mapView;
	
	public DownloadBubbleInfo(HSItemisedOverlay itemisedOverlay, MapView view) {
		super();
		overlay = itemisedOverlay;	
		mapView = view;
	}
	
	@Override
	protected Bundle doInBackground(String... urls) {
		Bundle result = null;
		// Only exactly one URL is handled; zero or several URLs give a null result, which
		// onPostExecute treats as a failure and clears the bubble.
		if (urls.length == 1) {

			BubbleInfoHandler hsHandler = new BubbleInfoHandler();
			
			try {
				String doc = HttpUtils.getUrl(urls[0]);

				ByteArrayInputStream bs = new ByteArrayInputStream(doc.getBytes());

				try {
					Xml.parse(bs, Xml.Encoding.UTF_8, hsHandler);

				} catch (Exception ex) {
					// Rethrowing sends parse errors to the outer catch, so network and parse
					// failures both log and return null.
					throw new RuntimeException(ex);
				}
				
			} catch(Exception e) {
				Log.e(TAG, "doInBackground exception caught", e);
				return result;
			}	
			
			result = hsHandler.getBundle();

		}
		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {

		if (result == null) {
			overlay.setTitleAndInfo(null, null);
			
			//refresh map
			mapView.invalidate();
			
		} else {

			try { 
				String title;
				String desc;

				if (result.containsKey("foncount")) {
					String pluralISE = " hotspot";
					int hsCount = result.getInt("foncount");
					// For example, a count of 1 gives "1 hotspot", while 0 or 3 give "0 hotspots"
					// or "3 hotspots".
					if(hsCount != 1) {
						pluralISE += "s";
					}
					title = result.getInt("foncount") + pluralISE;
					desc = result.getString("postcode");
					overlay.setPermitStreetView(false);
				} else {
					title = result.getString("ssid");
					desc = result.getString("sitename");
					overlay.setPermitStreetView(true);
				}

				overlay.setTitleAndInfo(title, desc);
				
				//refresh map
				mapView.invalidate();

			} catch(Exception e) {				
				// A missing or mistyped key also lands here, clearing the bubble and still
				// redrawing the map.
				Log.e(TAG, "onPostExecute exception caught", e);
				overlay.setTitleAndInfo(null, null);
				
				//refresh map
				mapView.invalidate();
			}
	
		}
	}
	
}
