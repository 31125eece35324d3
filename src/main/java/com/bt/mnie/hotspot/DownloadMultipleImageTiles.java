package com.bt.mnie.hotspot;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.util.Base64;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds a translucent overlay from a grid of tiles centred on the map. Cached tiles are reused
 * and all missing tiles are fetched in a single POST.
 */
public class DownloadMultipleImageTiles extends AsyncTask<Void, Void, ImageTileOverlay> {

	private static final int TILE_SIDE_PIXELS = 256;

	private static final String TAG = DownloadMultipleImageTiles.class.getName();

	private BTMapView mapView;
	private GeoPoint currentLatLon;
	private int currentZoomLevel;
	private String hsCode;
	private int overlayIndex;

	/*Holds a list of tiles that need to be displayed */
	private List<Point> tilesList;

	private TileCache cache;

	public DownloadMultipleImageTiles(BTMapView btMapView, GeoPoint currentLatLon, double latSpan, double lonSpan, int currentZoomLevel, String hsCode, int overlayIndex, TileCache cache) {
		super();
		this.mapView = btMapView;
		this.currentLatLon = currentLatLon;
		this.currentZoomLevel=currentZoomLevel;
		this.hsCode = hsCode;
		this.overlayIndex = overlayIndex;
		this.cache = cache;
		this.tilesList = new ArrayList<Point>();
	}

	@Override
	protected ImageTileOverlay doInBackground(Void... arg0) {
		Point mapCentreTileXY;
		Point tilesPixelXYCentre = TileSystem.latLongToPixelXY(new TileSystem.LatLon(currentLatLon.getLatitudeE6()/ 1E6, currentLatLon.getLongitudeE6()/ 1E6), currentZoomLevel - 1);
		mapCentreTileXY = TileSystem.pixelXYToTileXY(tilesPixelXYCentre);
		
		if (cache != null) {
			cache.configure(mapCentreTileXY, currentZoomLevel - 1);
		}

		/**
		 * A list that holds the tile coordinates that are to be
		 * fetched
		 */
		ArrayList<Point> tilesToFetch = new ArrayList<Point>();

		/*
		 * height and width of the viewing area on the screen for the map in use
		 */
		float h =  mapView.getHeight();
		float w = mapView.getWidth();
		// Tiles needed to cover the view. For example, a 480x800 view gives 1.875 columns, rounded
		// up to 2, and 3.125 rows, rounded up to 4.
		float maxRows = h/TILE_SIDE_PIXELS;
		float maxColumns = w/TILE_SIDE_PIXELS;
		int horizontalTiles = (int) Math.ceil(maxColumns);
		int verticalTiles = (int) Math.ceil(maxRows);

		//Add 2 more in each direction
		if (horizontalTiles==1)
			horizontalTiles+=2;
		
		// A count of 1 becomes 3 here and then 5 below.
		if (verticalTiles==1)
			verticalTiles+=2;
		
		/*
		 * Make both counts odd, with at least one extra tile, so that the
		 * centre tile has the same number of tiles on each side and the
		 * edges of the screen are covered.
		 */
		if (horizontalTiles % 2 == 0) {
			horizontalTiles++;
		} else {
			horizontalTiles+=2;
		}

		if (verticalTiles % 2 == 0) {
			verticalTiles++;
		} else {
			verticalTiles+=2;
		}

		// Tiles on each side of the centre. Continuing the example, 2 columns become 3 and 4 rows
		// become 5, giving columns -1..1 and rows -2..2: 15 tiles.
		int leftMost = (horizontalTiles - 1) / 2;
		int rightMost = leftMost;
		int topMost = (verticalTiles - 1) / 2;
		int bottomMost = topMost;

		for (int i = -leftMost; i < rightMost + 1; i++) {
			for (int j = -topMost; j < bottomMost + 1; j++) {
				tilesToFetch.add(new Point(mapCentreTileXY.x + i, mapCentreTileXY.y + j));
			}
		}
		ImageTileOverlay newOverlay = new ImageTileOverlay(mapView.fonIcon1);

		//Get tiles from cache first
		final Vector<Point> tilesToDownloadShorterList = new Vector<Point>();
		for(Iterator<Point> theTiles = tilesToFetch.iterator();theTiles.hasNext();) {
			final Point theTile = theTiles.next();
			// From here on the cache is used without a null check, so this task needs a non-null
			// cache.
			if (cache.TileExists(theTile))
				tilesList.add(theTile);
			else
				tilesToDownloadShorterList.add(theTile);
		}
		
		//Get non cached tiles from server
		if(!downloadAndCache(tilesToDownloadShorterList, hsCode, currentZoomLevel - 1, cache))
			newOverlay=null;
		else {
			// Only tiles that the download actually put in the cache are shown. Tiles missing from
			// the response are dropped without notice.
			for(Iterator<Point> theTiles = tilesToDownloadShorterList.iterator();theTiles.hasNext();) {
	        	final Point theTile = theTiles.next();
				if (cache.TileExists(theTile))
					tilesList.add(theTile);
			}

			for (Iterator<Point> iterator = tilesList.iterator(); iterator.hasNext();) {
				Point theTile = iterator.next();
				BitmapDrawable image = (BitmapDrawable) cache.getTile(theTile);
	
				if(image != null) {
					// Bounds are fixed at 256 pixels, whatever the decoded size of the bitmap.
					image.setBounds(0,0,TILE_SIDE_PIXELS,TILE_SIDE_PIXELS);
	
					// Set transparency of tiles
					image.setAlpha(70);
					
					TileSystem.LatLon ll = TileSystem.tileXYToLatLong2(new Point(theTile.x, theTile.y), currentZoomLevel - 1);
					GeoPoint point1 = new GeoPoint((int) (ll.lat * 1E6), (int) (ll.lon * 1E6));
					OverlayItem ol = new OverlayItem(point1, null, null);
	
					ol.setMarker(image);
					newOverlay.addOverlay(ol);
				}
			}
		}
		return newOverlay;
	}

	/**
	 * Returns true with no network call when the list is empty. Returns false on a failed request,
	 * a non-200 status, a read error or a body with no MIME boundary. Otherwise it returns true,
	 * even if individual parts fail to decode.
	 */
	private Boolean downloadAndCache(Vector<Point> tilesToFetch, String hsCode, int zoomLevel, TileCache cache){


		if (tilesToFetch.size() == 0) {
			return true;
		}
		
		
		String strURL = mapView.getContext().getApplicationContext().getString(R.string.mapview_getBaseUrl) + 
						mapView.getContext().getApplicationContext().getString(R.string.mapview_getMultipleCachedTiles);

		
		// Tiles are sent as "x,y" pairs joined by "-". For example, (10,20) and (11,20) become
		// "10,20-11,20".
		String strTileSetRequest = "";
		for(@SuppressWarnings("rawtypes")
				Iterator it=tilesToFetch.iterator();it.hasNext();)		{
			Point tile = (Point)it.next();
			if (strTileSetRequest.equals("")) {
				strTileSetRequest+= tile.x + "," + tile.y;
			} else {
				strTileSetRequest+= "-" + tile.x + "," + tile.y;
			}
		}

		//create HTTP Client
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		HttpPost httppost = new HttpPost(strURL);

		Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tileset", strTileSetRequest));
		nameValuePairs.add(new BasicNameValuePair("l", hsCode));
		nameValuePairs.add(new BasicNameValuePair("z", Integer.toString(zoomLevel)));
		try {
			// If encoding fails, the post is still sent, but without a form body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "Unsupported encoding while attempting HTTP post for TileOverLay");
		}
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
		} catch (IOException e1) {
			Log.e(TAG, "IOException while attempting HTTP post for TileOverLay");
			return false;
		}
		
		if ( response == null ) {
			Log.e(TAG, "No response from Acme with tiles: " + tilesToFetch.toString());
			return false;
		} else if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
			Log.e(TAG, "Error code getting tiles " + response.getStatusLine().getStatusCode());
			return false;
		} else {
			StringBuilder responseString =  new StringBuilder();
			BufferedReader inBuffered = null;
			try {
				inBuffered = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			} catch (IOException e1) {
				Log.e(TAG, "IOException while reading HTTP response TileOverLay");
				return false;
			}
			
			int currChar;
			try {
				// The whole body is held in memory, which is why OutOfMemoryError is caught here.
				while((currChar = inBuffered.read()) != -1) {
					responseString.append((char)currChar);
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException while reading HTTP response TileOverLay");
				return false;
			}catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemory Exception while reading HTTP response TileOverLay");
				return false;
			}
			
				// Parsing expects CRLF line breaks and a second line that holds the boundary in
				// double quotes. A response without that is a failed download.
				String[] responseLines = responseString.toString().split("\r\n");
				//There may be multiple tiles, so split them on the MIME separator
				//Find the MIME seperator from the second line
				String mimeSeperator;
				try {
					mimeSeperator = responseLines[1].substring(responseLines[1].indexOf("\"")+1,responseLines[1].lastIndexOf("\""));
				} catch (IndexOutOfBoundsException e) {
					Log.e(TAG, "No MIME boundary in the HTTP response TileOverLay");
					return false;
				}

				StringBuilder currentFile = new StringBuilder();
				
				Point currentPoint = null;
				for (String line : responseLines) {
					
					// Ignore header lines, all that's needed is the filename (so we know its offset) and the image data

					// Ignore these lines...
					if ( line.contains("MIME") || line.contains("multipart") || line.startsWith("\r\n"))
						continue;

					// Tile x and y are the third-last and second-last underscore-separated fields.
					// For example, "a_12_34_b" gives x=12 and y=34. If there are too few fields,
					// the line falls through to the checks below.
					if(line.contains("name")) {
						//Extract the tile x and y from the third and second last fields of the filename
						String[] fields = line.split("_");
						currentPoint = new Point();
						try {
							currentPoint.x = Integer.parseInt(fields[fields.length - 3]);
							currentPoint.y = Integer.parseInt(fields[fields.length - 2]);
							continue;
						} catch (ArrayIndexOutOfBoundsException fe) {
							Log.i(TAG, "Uh oh, something went wrong with the MIME splitting, dumping contents");
							Log.i(TAG, responseString.toString());
						} 
					}
					if(line.contains("Encoding")) { //This is everything before the Base64 encoded block
						continue;
					} else if(line.startsWith("--")) { //This marks a boundary
						if (line.contains(mimeSeperator)) {							
							byte[] imageBytes;
							try {
								imageBytes = Base64.decode(currentFile.toString());	
							} catch (IOException e) {
								Log.e(TAG, "IOException decoding tile");
								continue;
							}
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inDither = false;
							// Purgeable, shareable bitmaps let the system reclaim pixel memory
							// when it runs short.
							opt.inPurgeable = true;
							opt.inInputShareable = true;
							BitmapDrawable tileDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opt));
							tileDrawable.setBounds(0,0,TILE_SIDE_PIXELS,TILE_SIDE_PIXELS);
							tileDrawable.setAntiAlias(false);
							if (currentPoint != null && tileDrawable.getBitmap() != null && cache != null)
								cache.addTile(currentPoint, tileDrawable);
							currentFile.setLength(0);
						}
					} else  { //This should be an expanded encoded image
						// Any other line is taken as Base64 payload and appended to the current
						// part.
						currentFile.append(line.replace("\r\n", ""));												
					}
				}
		}
		
		return true;
	}

	@Override
	protected void onPostExecute(ImageTileOverlay result) {
		Log.v(TAG, "onPostExecute entered");
		try {
			mapView.displayNewImageOverlay(result, overlayIndex);
		} catch (Exception e) {
			Log.e(TAG, "onPostExecute exception caught", e);
			mapView.updateComplete(false);
		}
	}

}
