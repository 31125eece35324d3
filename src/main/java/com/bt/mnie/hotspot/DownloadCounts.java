/*
 * Downloads one integer count per URL in the background, keeping the order of the URLs, and passes
 * the array to BTMapView.updateOnSiteCounts on the UI thread. No URLs, or any failed fetch or
 * parse, gives a null result.
 */
package com.bt.mnie.hotspot;

import android.os.AsyncTask;
import android.util.Log;

import com.bt.sputnik.wispr.util.HttpUtils;

/**
 * Asynchronous task to download initial on site counts
 */

public class DownloadCounts extends AsyncTask<String, Void, int[]> {

	private static final String TAG = DownloadCounts.class.getName();

	private BTMapView mapView;

	public DownloadCounts(BTMapView btMapView) {
		super();
		this.mapView = btMapView;
	}

	@Override
	protected int[] doInBackground(String... urls) {
		int arrayIndex = 0;
		if(urls.length != 0) {				
			int[] onSiteCounts = new int[urls.length];
			
			for (String urli : urls) {
				
				try {
					String doc = HttpUtils.getUrl(urli);
					// The body must be plain digits; whitespace or other text makes parseInt
					// throw, which drops the whole batch.
					onSiteCounts[arrayIndex] = Integer.parseInt(doc);

				}catch (Exception e) {
					Log.e(TAG, "doInBackground exception caught", e);
					return null;
				}

				
				arrayIndex++;
			}
			
			return onSiteCounts;
		}

		return null;
		
	}

	@Override
	protected void onPostExecute(int[] result) {
		try {
			mapView.updateOnSiteCounts(result);

		} catch(Exception e) {				
			Log.e(TAG, "onPostExecute exception caught", e);
			
			// If updateOnSiteCounts throws, for example on a null array, the map is still told the
			// update is complete.
			mapView.updateComplete(true);
		}

	}

}
