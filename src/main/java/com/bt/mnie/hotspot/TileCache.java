package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class TileCache {
	private static final String TAG = TileCache.class.getName();
	/**
	 * A radius of 4 keeps a 9x9 block of tiles, up to 81 per cache, around the centre.
	 */
	private final int cacheRadius = 4;
	private Point centre = new Point(0,0);
	/**
	 * Because of -1, the first configure always counts as a zoom change and clears old files.
	 */
	private int zoomLevel = -1; //Using -1 to indicate no zoom level set.
	private Context context;
	private String prefix; // unique prefix for tile names for this cache object
	private int alpha;

	public TileCache(Context c, String prefix, int alpha) {
		super();
		context = c;
		this.prefix = prefix;
		this.alpha = alpha;
	}

	public synchronized void configure(Point newCentre, int newZoom) {
		Log.v(TAG, "configure entered: zoom=" + newZoom + ", centre=" + newCentre.x + ","
				+ newCentre.y);
		// A zoom change deletes every file with this prefix, whatever zoom it holds.
		if (newZoom != zoomLevel) {
			// purge all tiles on zoom level change
			Log.v(TAG, "configure: zoom level changed");
			clear();
			zoomLevel = newZoom;
			centre = newCentre;
		} else if (centre != newCentre) {
			centre = newCentre;
			purge();
		}
	}

	public synchronized Drawable getTile(Point p) {
		Drawable d = null;

		// Only the current zoom level is looked up. Returns null when the file is missing or the
		// decode fails, including out of memory.
		File f = context.getFileStreamPath(buildFileName(p));
		if (f.exists()) {
			try {
				d = BitmapDrawable.createFromPath(f.getPath());
				if (d != null) {
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					d.setAlpha(alpha);
				}
			} catch (OutOfMemoryError ex) { 
				Log.e(TAG, "getTile: out of memory fetching tile " + f.getPath(), ex);
				d=null;
			} catch (Exception e) {
				Log.e(TAG, "getTile: exception fetching tile " + f.getPath(), e);
				d=null;
			}
		}

		return d;
	}

	public synchronized boolean TileExists(Point p){
		File f = context.getFileStreamPath(buildFileName(p));
		return f.exists();
	}

	public synchronized boolean addTile(Point ptTile, BitmapDrawable tile) {
		// Tiles outside the radius are not written, and false is returned.
		if (inBounds(ptTile)) {
			writeTile(ptTile, tile);
			return true;
		} else
			return false;
	}

	public synchronized void clear() {
		// purge all files in the file system with the correct prefix
		String[] files = context.fileList();
		for (String f : files) {
			// The trailing "_" stops prefix "a" from matching files of a cache named "ab".
			if (f.startsWith(prefix + "_")) {
				context.deleteFile(f);
			}
		}
	}

	private boolean inBounds(Point p) {
		return (Math.abs(centre.x - p.x) <= this.cacheRadius && Math.abs(centre.y - p.y) <= this.cacheRadius);
	}

	private void purge() {
		String[] files = context.fileList();
		for (String f : files) {
			// look through the list of stored files and purge any that are peripheral to current visible area
			if (f.startsWith(prefix + "_")) {
				Point p = getPointFromFileName(f);
				// The zoom part of the name is ignored here. Names that fail to parse are kept.
				if ((p != null) && !inBounds(p)) {
					context.deleteFile(f);
					Log.v(TAG, "purge: deleted file " + f);
				}
			}
		}
	}

	private String buildFileName(Point p) {
		// For example, prefix "hs", zoom 15 and tile (16374,10896) give "hs_15_16374_10896.png".
		return prefix + "_" + zoomLevel + "_" + p.x + "_" + p.y + ".png";
	}

	private Point getPointFromFileName(String f) {
		// extract Point value from file name.
		// note, this relies upon the prefix NOT containing _ character!
		Point p = null;

		// This splits into prefix, zoom, x and "y.png"; a "_" inside the prefix shifts every
		// field.
		String[] elements = f.split("_", 4);
		if (elements.length == 4) {
			try {
				int x = Integer.parseInt(elements[2]);
				String yStr = elements[3].substring(0, elements[3].indexOf('.'));
				int y = Integer.parseInt(yStr);
				p = new Point(x, y);
			} catch (Exception e) {
				// allowing this through, as we'll catch it below
			}
		}
		if (p == null)
			Log.w(TAG, "getPointFromFileName: failed to extract point from filename " + f);

		return p;
	}

	private void writeTile(Point ptTile, BitmapDrawable bmapTile) {
		String fileName = buildFileName(ptTile);
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// PNG is lossless, so the quality value of 100 has no effect. An existing file is
			// overwritten.
			if (bmapTile.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos)) {
			}
			fos.flush();
		} catch (Exception e) {
			Log.e(TAG, "Failed to write file " + fileName, e);
		}
	}
}
