package com.bt.mnie.hotspot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay of translucent map tile images. Each item is anchored at its tile's top-left corner and
 * carries the tile image as its marker.
 */
public class ImageTileOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mTiles = new ArrayList<OverlayItem>();

	public ImageTileOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mTiles.get(i);
	}

	@Override
	public int size() {
		return mTiles.size();
	}

	public void addOverlay(OverlayItem tile) {
		mTiles.add(tile);
		populate();
	}

	/**
	 * Tiles are drawn flat: the shadow pass draws nothing.
	 */
	@Override
	public void draw(Canvas c, MapView m, boolean shadow) {
		if (!shadow) {
			super.draw(c, m, false);
		}
	}

	/**
	 * Frees the bitmaps of all tiles and empties the overlay, so it never draws a recycled bitmap.
	 */
	public void recycleTiles() {
		for (OverlayItem tile : mTiles) {
			Drawable image = tile.getMarker(0);
			if (image instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) image).getBitmap();
				if (b != null) {
					b.recycle();
				}
			}
		}
		mTiles.clear();
		populate();
	}
}
