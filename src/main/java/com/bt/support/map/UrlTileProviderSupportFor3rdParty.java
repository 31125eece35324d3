/*
 * Builds a tile.openstreetmap.org URL of the form /z/x/y.png for each tile the map requests.
 * Locale.UK keeps the numbers in ASCII digits.
 */
package com.bt.support.map;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * This provider returns tiles from the OpenStreetMap tile server.
 */
public class UrlTileProviderSupportFor3rdParty extends UrlTileProvider {
    private static final String TAG = UrlTileProviderSupport.class.getName();
    
	/**
	 * width and height give the tile size in pixels.
	 */
	public UrlTileProviderSupportFor3rdParty(final int width, final int height) {
		super(width, height);
	}

	@Override
	synchronized public URL getTileUrl(final int x, final int y, final int z) {		
   	    // Files are stored in OpenStreetMaps server
		String tileUrl = String.format(Locale.UK, "http://tile.openstreetmap.org/%d/%d/%d.png", z, x, y);

		return CreateUrl(tileUrl);
	}
	
    /**
     * A malformed URL is logged and yields null instead of an exception.
     */
    private static URL CreateUrl(final String urlString) {
    	URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        	Log.d(TAG, e.getMessage());
        }
        return url;
    }

}
