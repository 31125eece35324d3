package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * Bitmap cache keyed by URL, held in memory and backed by private files named after the URL
 * (URL-encoded) plus ".jpg".
 */
public class ImageCache {
	private static final String TAG = "IMAGECACHE";
	private Context c;
	private HashMap<String, Bitmap> cache;
	
	public ImageCache(Context c) {
		super();
		cache = new HashMap<String, Bitmap>();
		this.c = c;
	}
	
	public void addImage(String imageurl, Bitmap bitmap) {
		// The first bitmap stored for a URL wins; later ones for the same URL are ignored.
		if (cache.containsKey(imageurl)==false) {
			cache.put(imageurl, bitmap);
		}
	}
	
	public Bitmap getImage(String url) {
		Bitmap b = null;
		
		if (cache.containsKey(url)==true)
			b = cache.get(url);
		else {
			// not in memory, so try the file system
			try (FileInputStream fis = c.openFileInput(fileName(url))) {
				b = BitmapFactory.decodeStream(fis);
				if (b != null) {
					cache.put(url, b);
					return b;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return b;
	}

	public void flushToDisk() {
		Set<String> keys = cache.keySet();
		for(String key : keys) {
			Bitmap b = cache.get(key);
			
			String fileName = key + ".jpg";
			try {
				fileName = fileName(key);
				File f = c.getFileStreamPath(fileName);
				// Existing files are never overwritten. A failure on one file is logged and the
				// loop goes on.
				if (!f.exists()) {
					FileOutputStream fos = c.openFileOutput(fileName, Context.MODE_PRIVATE);
					if (b.compress(CompressFormat.JPEG, 100, fos)) {
					}
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to write file " + fileName, e);
			}
		}
	}

	/** The URL, encoded so that it is valid as an app-private file name, plus ".jpg". */
	private static String fileName(String url) throws IOException {
		return URLEncoder.encode(url, "UTF-8") + ".jpg";
	}
}
