/*
 * Points the map at the server's cached tiles for the BT_MOBILEXPRESS_LABEL layer, building each
 * tile URL from the z, x and y the map requests.
 */
package com.bt.support.map;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UrlTileProviderSupport extends UrlTileProvider {
    private static final String TAG = UrlTileProviderSupport.class.getName();
    
	/**
	 * width and height are the tile size in pixels, passed on to UrlTileProvider.
	 */
	public UrlTileProviderSupport(final int width, final int height) {
		super(width, height);
	}

	@Override
	synchronized public URL getTileUrl(final int x, final int y, final int z) {		

	    String finalEndPoint = String.format(Locale.UK, ConstantsSupport.BT_HOTSPOTS_GETCACHEDTILE, z,x,y, ConstantsSupport.BT_MOBILEXPRESS_LABEL);
		return CreateUrl(finalEndPoint);
	}
	
    /**
     * Returns null instead of throwing when the formatted string is not a valid URL.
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
