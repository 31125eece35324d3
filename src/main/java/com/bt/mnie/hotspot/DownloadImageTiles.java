/*
 * Builds an overlay of tile images covering the visible map area around a centre point. The centre
 * is converted to tile coordinates, the cache is configured for that tile, and the centre tile
 * plus any neighbours that the view's corners reach into are collected. Each tile comes from the
 * cache or from one HTTP request, and downloads are added to the cache. Every tile becomes an
 * OverlayItem marker placed at its tile's geographic position, and the finished overlay goes to
 * BTMapView.displayNewImageOverlay at overlayIndex.
 */
package com.bt.mnie.hotspot;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asynchronous task to download tile image overlay data from the cached tile service
 */
@Deprecated
public class DownloadImageTiles extends AsyncTask<Void, Void, ImageTileOverlay> {

	private static final String TAG = DownloadImageTiles.class.getName();
	
	private BTMapView mapView;
	private GeoPoint currentLatLon;
	private int currentZoomLevel;
	private double latSpan;
	private double lonSpan;
	private String hsCode;
	private int overlayIndex;

	private TileCache cache;

	public DownloadImageTiles(BTMapView btMapView, GeoPoint currentLatLon, double latSpan, double lonSpan,
							int currentZoomLevel, String hsCode, int overlayIndex, TileCache cache) {
		super();
		this.mapView = btMapView;
		this.currentLatLon = currentLatLon;
		this.latSpan = latSpan;
		this.lonSpan = lonSpan;
		this.currentZoomLevel=currentZoomLevel;
		this.hsCode = hsCode;
		this.overlayIndex = overlayIndex;

		this.cache = cache;

	}

	@Override
	protected ImageTileOverlay doInBackground(Void... arg0) {

		// Tiles use one less than the map zoom level; the cache, the request URL and the
		// conversion back to a geo point use the same offset, so they must change together.
		Point point = TileSystem.latLongToPixelXY(new TileSystem.LatLon(currentLatLon.getLatitudeE6()/ 1E6, currentLatLon.getLongitudeE6()/ 1E6), currentZoomLevel-1);
		Point tileXY = TileSystem.pixelXYToTileXY(point);

		if (cache != null) {
			cache.configure(tileXY, currentZoomLevel-1);
		}
		
		ArrayList<Point> tilesToFetch = new ArrayList<Point>();
		
		tilesToFetch.add(tileXY);
		
		// The spans are added to E6 coordinates before dividing by 1E6, so they are in the same
		// millionths of a degree; half of each span on either side gives the view's corners.
		Point topLeft =  TileSystem.latLongToPixelXY(new TileSystem.LatLon(
				((currentLatLon.getLatitudeE6() + latSpan/2.0 ) / 1E6), 
				((currentLatLon.getLongitudeE6() - lonSpan/2.0 ) / 1E6)) ,
                currentZoomLevel - 1);
				
		Point botRight =  TileSystem.latLongToPixelXY(new TileSystem.LatLon(
				((currentLatLon.getLatitudeE6() - latSpan/2.0 ) / 1E6), 
				((currentLatLon.getLongitudeE6() + lonSpan/2.0 ) / 1E6)) ,
                currentZoomLevel - 1);		

		// Corners are compared with this pixel and with the point 256 pixels further on. For
		// example, a topLeft.x of 2500 against a pixelXY.x of 2560 adds the tile to the left.
		Point pixelXY = TileSystem.tileXYToPixelXY(tileXY );
		
		if (topLeft.x < pixelXY.x) {
			tilesToFetch.add(new Point(tileXY.x - 1, tileXY.y ));
		}
		if (topLeft.y < pixelXY.y ) {
			tilesToFetch.add(new Point(tileXY.x, tileXY.y -1 ));
		}
		if (topLeft.x <pixelXY.x && topLeft.y <pixelXY.y ) {
			tilesToFetch.add(new Point(tileXY.x-1, tileXY.y -1 ));
		}

		// bottom right corner of the centre tile (tiles are 256 pixels square)
		Point newPixelXY= new Point(pixelXY.x + 256, pixelXY.y + 256);
		
		if (botRight.x > newPixelXY.x  ) {
			tilesToFetch.add(new Point(tileXY.x + 1, tileXY.y ));
		}
		if ( botRight.y > newPixelXY.y) {
			tilesToFetch.add(new Point(tileXY.x, tileXY.y + 1));
		}
		if ( botRight.x > newPixelXY.x && botRight.y > newPixelXY.y ) {
			tilesToFetch.add(new Point(tileXY.x + 1, tileXY.y + 1));
		}
		// These two checks cover the bottom-left and top-right diagonals, so at most nine tiles
		// are requested and each one appears at most once.
		if (topLeft.x < pixelXY.x && botRight.y > newPixelXY.y) {
			tilesToFetch.add(new Point(tileXY.x -1, tileXY.y + 1 ));
		}	
		if (topLeft.y < pixelXY.y && botRight.x > newPixelXY.x ) {
			tilesToFetch.add(new Point(tileXY.x + 1, tileXY.y - 1));
		}	

		String baseUrl = mapView.getContext().getString(R.string.mapview_getBaseUrl) + 
						 mapView.getContext().getString(R.string.mapview_getCachedTile);

		ImageTileOverlay newOverlay = new ImageTileOverlay( mapView.fonIcon1 );

		for (Point tileXY1 : tilesToFetch ) {

			// The query is rebuilt for each tile, and only on a cache miss.
			String query = "";
			BitmapDrawable image;
			
			
			if (cache != null) {
				image = (BitmapDrawable) cache.getTile(tileXY1);
			} else {
				image = null;
			}

			if (image == null) {
				query+="?z=" + ( currentZoomLevel - 1);
				query+="&x=" + tileXY1.x;
				query+="&y=" + tileXY1.y;
				query+="&l=" + hsCode;

				try {

					URL url = new URL(baseUrl+query);
					InputStream in = (InputStream) url.getContent();

					image = (BitmapDrawable) BitmapDrawable.createFromStream(in, "map_tile");
					if (image == null) {
						Log.v(TAG, "doInBackground: failed to get image for query="+query);
						// Tiles that fail to decode or throw are skipped, so the overlay can hold
						// fewer tiles than were requested.
						continue;
					}
					image.setBounds(0,0,image.getIntrinsicWidth(),image.getIntrinsicHeight());

					if (cache != null) {
						cache.addTile(tileXY1, image);
					}

				} catch (OutOfMemoryError e) {
					// Running out of memory abandons the whole overlay: the caches are cleared and
					// null is handed to onPostExecute.
					Log.e(TAG, "doInBackground: run out of memory");
					mapView.clearCaches();
				
					return null;
				} catch (Exception e) {
					Log.e(TAG, "doInBackground exception", e);
					continue;
				}
			}

			Point tilePixelXY = TileSystem.tileXYToPixelXY(tileXY1);
			
			// The marker sits at the geographic point of the tile's corner pixel.
			TileSystem.LatLon ll = TileSystem.pixelXYToLatLong(tilePixelXY, currentZoomLevel - 1);
			GeoPoint point1=new GeoPoint((int) (ll.lat * 1E6), (int) (ll.lon * 1E6));		
			OverlayItem ol=new OverlayItem(point1, null, null);

			ol.setMarker(image);

			newOverlay.addOverlay(ol);

		}

		return newOverlay;
	}

	@Override
	protected void onPostExecute(ImageTileOverlay result) {
		try {
			// If displaying fails, the map is told the update is not complete.
			mapView.displayNewImageOverlay(result, overlayIndex);
		} catch (Exception e) {
			Log.e(TAG, "onPostExecute exception caught", e);
			mapView.updateComplete(false);
		}
	}

}
