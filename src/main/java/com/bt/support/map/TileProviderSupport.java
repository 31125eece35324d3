/*
 * Supplies overlay tiles for zoom levels 14 and below. It downloads the server's cached tile image
 * for the BT_FON_LABEL layer, redraws it at reduced opacity on a 256 by 256 bitmap and returns it
 * as PNG bytes. getTile formats the URL, and getImageWithTransparency makes up to two download
 * attempts. The helpers return null rather than throw on malformed URLs or I/O failures.
 */
package com.bt.support.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class TileProviderSupport implements TileProvider {
    private static final String TAG = TileProviderSupport.class.getName();
    Context m_Context = null;

 	public TileProviderSupport(Context context) {
		m_Context = context;
	}

	/**
	 * Synchronized, so one provider instance serves one tile request at a time.
	 */
	@Override
    synchronized public Tile getTile(final int x, final int y, final int z) {
		Tile tile = null;
		// z is compared with the float 14.5, so zooms 0 to 14 fetch a tile, while 15 and above
		// return null and leave those levels to the markers.
		if (z < ConstantsSupport.ENABLE_MARKERS_ON_DISTANCE)  {
		    String finalEndPoint = String.format(Locale.UK, ConstantsSupport.BT_HOTSPOTS_GETCACHEDTILE, z,x,y, ConstantsSupport.BT_FON_LABEL);
		    
		    Bitmap bitmap = getImageWithTransparency(finalEndPoint);
		    // With no image after both attempts there is no tile.
		    if (bitmap != null) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        // PNG is lossless, so the quality argument of 0 costs nothing. The source bitmap
		        // is recycled once its bytes are copied.
		        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		        bitmap.recycle();
		        tile = new Tile(ConstantsSupport.TILE_TEXTURE_WIDTH, ConstantsSupport.TILE_TEXTURE_HEIGHT, baos.toByteArray());
		    }
		}
        return tile;
 	}

 	
 	private Bitmap getImageWithTransparency(final String finalEndPoint) {
		Bitmap img = getImageWithTransparencyAttempt(finalEndPoint);
		if(img == null) {
			//  Try once more if the first attempt returned nothing
			Log.d("MN", "Retrying TILE URL: " + finalEndPoint);
			img = getImageWithTransparencyAttempt(finalEndPoint);
		}
		return img;
 	}
 	
    private Bitmap getImageWithTransparencyAttempt(final String finalEndPoint) {
		Bitmap bitmap = null;
	    URL url = CreateUrl(finalEndPoint);
	    
	    if (url != null) {
		    InputStream is = CreateInputStream(url);
		    
	        if (is != null) {
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		        bitmap = BitmapFactory.decodeStream(is, null, options);
		        close(is);		    
		        // Data that is no image gives no bitmap, and the caller retries.
		        if (bitmap == null) {
		        	return null;
		        }
		        
		        // The drawable's bounds scale the decoded image into this 256 by 256 ARGB_8888
		        // bitmap, whatever the image's own size.
		        Bitmap transparentBitmap = Bitmap.createBitmap(ConstantsSupport.TILE_TEXTURE_WIDTH, ConstantsSupport.TILE_TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);        
		        BitmapDrawable translucentImage = new BitmapDrawable(m_Context.getResources(), bitmap);
		
		        // 70 of 255 is about 27 percent opacity, which lets the base map show through.
		        translucentImage.setAlpha(70);   // int from 0..255
		        translucentImage.setDither(false);
		        // With filtering and dither off, scaling uses the nearest pixels.
		        translucentImage.setFilterBitmap(false);
		        translucentImage.setBounds(0, 0, ConstantsSupport.TILE_TEXTURE_WIDTH, ConstantsSupport.TILE_TEXTURE_HEIGHT);
		        
		        Canvas canvas = new Canvas(transparentBitmap);
		        translucentImage.draw(canvas);
		        bitmap.recycle();
		        bitmap = transparentBitmap;
	        }
	    }
		return bitmap;
	}


	private static void close(final InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            	Log.d(TAG, e.getMessage());
            }
        }
    }

    
    private static URL CreateUrl(final String urlString) {
    	URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        	Log.d(TAG, e.getMessage());
        }
        return url;
    }
    
    /**
     * Any IOException from opening the connection or getting its stream yields null, which counts
     * as a failed attempt.
     */
    private static InputStream CreateInputStream(final URL url) {
        InputStream is = null;
        try {
        	is = url.openConnection().getInputStream();
        } catch (IOException e) {
        	Log.d(TAG, e.getMessage());
        } 
        return is;
    }
}
