package com.bt.mnie.hotspot;

import android.graphics.Point;

/**
 * This static utility class contains some utility functions and definitions
 * for map tile calculations.
 */
public class TileSystem {

	private static final double EarthRadius = 6378137;
	/**
	 * Web Mercator stops at this latitude so that the full map is square.
	 */
	private static final double MinLatitude = -85.05112878;
	private static final double MaxLatitude = 85.05112878;
	private static final double MinLongitude = -180;
	private static final double MaxLongitude = 180;
	
	/// Clips a number to the specified minimum and maximum values.
	/// <param name="n">The number to clip.<param>
	/// <param name="minValue">Minimum allowable value.</param>
	/// <param name="maxValue">Maximum allowable value.</param>
	/// <returns>The clipped value.</returns>
	private static double clip(double n, double minValue, double maxValue)
	{
	    return Math.min(Math.max(n, minValue), maxValue);
	}

	/// Determines the map width and height (in pixels) at a specified level
	/// of detail.
	/// <param name="levelOfDetail">Level of detail, from 1 (lowest detail)
	/// to 23 (highest detail).</param>
	/// <returns>The map width and height in pixels.</returns>
	public static long mapSize(int levelOfDetail)
	{
	    // Each level doubles the side length; level 1 gives 512 px and level 10 gives 262144 px.
	    return 256L << levelOfDetail;
	}

	/// Determines the ground resolution (in meters per pixel) at a specified
	/// latitude and level of detail.
	/// <param name="latitude">Latitude (in degrees) at which to measure the
	/// ground resolution.</param>
	/// <param name="levelOfDetail">Level of detail, from 1 (lowest detail)
	/// to 23 (highest detail).</param>
	/// <returns>The ground resolution, in meters per pixel.</returns>
	public static double groundResolution(double latitude, int levelOfDetail)
	{
	    latitude = clip(latitude, MinLatitude, MaxLatitude);
	    // At the equator and level 1 this is 40075016.7 m / 512, about 78271.5 m per pixel.
	    return Math.cos(latitude * Math.PI / 180) * 2 * Math.PI * EarthRadius / mapSize(levelOfDetail);
	}

	/// Determines the map scale at a specified latitude, level of detail,
	/// and screen resolution.
	/// <param name="latitude">Latitude (in degrees) at which to measure the
	/// map scale.</param>
	/// <param name="levelOfDetail">Level of detail, from 1 (lowest detail)
	/// to 23 (highest detail).</param>
	/// <param name="screenDpi">Resolution of the screen, in dots per inch.</param>
	/// <returns>The map scale, expressed as the denominator N of the ratio 1 : N.</returns>
	public static double mapScale(double latitude, int levelOfDetail, int screenDpi)
	{
	    // There are 0.0254 m in an inch. At the equator, level 10 and 96 dpi this gives about 1 :
	    // 577790.
	    return groundResolution(latitude, levelOfDetail) * screenDpi / 0.0254;
	}

	/// Converts a point from latitude/longitude WGS-84 coordinates (in degrees)
	/// into pixel XY coordinates at a specified level of detail.
	/// <param name="ll">The LatLon object - latitude will be clipped to range [-85.05112878, 85.05112878]; e.g. if it is less than -85.05112878, it will be made -85.05112878.</param>
	/// <param name="levelOfDetail">Level of detail, from 1 (lowest detail)
	/// to 23 (highest detail).</param>
	/// <returns>PixelXY to return.</param>
	public static Point latLongToPixelXY(LatLon ll, int levelOfDetail)
	{
		// The clipped values are written back into the caller's LatLon.
		ll.lat = clip(ll.lat, MinLatitude, MaxLatitude);
		ll.lon = clip(ll.lon, MinLongitude, MaxLongitude);

	    double x = (ll.lon + 180) / 360; 
	    double sinLatitude = Math.sin(ll.lat * Math.PI / 180);
	    double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

	    long mapSize = mapSize(levelOfDetail);
	    // Adding 0.5 rounds on the cast, and the clip keeps pixels inside 0..mapSize-1. For
	    // example, lat 0, lon 0 at level 1 gives (256,256).
	    int pixelX = (int) clip(x * mapSize + 0.5, 0, mapSize - 1);
	    int pixelY = (int) clip(y * mapSize + 0.5, 0, mapSize - 1);
	    
	    return new Point(pixelX, pixelY);
	}

	/// Converts a pixel from pixel XY coordinates at a specified level of detail
	/// into latitude/longitude WGS-84 coordinates (in degrees).
	/// <param name="pixel">PixelXY coordinates.</param>
	/// <param name="levelOfDetail">Level of detail, from 1 (lowest detail)
	/// to 23 (highest detail).</param>
	/// <returns>The LatLong value.</returns>
	public static LatLon pixelXYToLatLong(Point pixel, int levelOfDetail)
	{
	    double mapSize = mapSize(levelOfDetail);
	    // x runs from -0.5 to 0.5, so the longitude spans -180 to 180. Pixel (256,256) at level 1
	    // maps back to 0,0.
	    double x = (clip(pixel.x, 0, mapSize - 1) / mapSize) - 0.5;
	    double y = 0.5 - (clip(pixel.y, 0, mapSize - 1) / mapSize);

	    double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
	    double longitude = 360 * x;
	    
	    return new LatLon(latitude, longitude);
	}

	/// Converts pixel XY coordinates into tile XY coordinates of the tile containing
	/// the specified pixel.
	/// <param name="pixel">Pixel XY coordinates.</param>
	/// <returns>Tile XY coordinates.</returns>
	public static Point pixelXYToTileXY(Point pixel)
	{
		// Tiles are 256 px, and pixels are never negative, so integer division floors. For
		// example, pixel (600,300) lies in tile (2,1).
		return new Point(pixel.x / 256, pixel.y / 256);
	}

	/// Converts tile XY coordinates into pixel XY coordinates of the upper-left pixel
	/// of the specified tile.
	/// <param name="tile">Tile XY coordinates.</param>
	/// <returns>Pixel XY coordinates of the upper-left pixel of the specified tile.</returns>
	public static Point tileXYToPixelXY(Point tile)
	{
		return new Point(tile.x * 256, tile.y * 256);
	}
	
	public static LatLon tileXYToLatLong(Point tile, int levelOfDetail){
	    LatLon result = new LatLon(0.0, 0.0);
	    
	    // This is a linear scale, not Mercator. At level 15 one tile spans 45 degrees of latitude
	    // and 90 of longitude.
	    double latTileSize = 180 / (Math.pow(2, (17 - levelOfDetail)));
	    double longTileSize = 360 / (Math.pow(2, (17 - levelOfDetail)));
	    
	    result.lon = (tile.x * longTileSize);
	    result.lat =  (tile.y * latTileSize);
	    
	    return result;
	}
	
	public static LatLon tileXYToLatLong2(Point tile, int levelOfDetail){
	    Point t = new Point(tile.x * 256, tile.y * 256);
		
	    // t2 holds the scaled x in lat and the scaled y in lon, so below lng is taken from t2.lat
	    // and lat from t2.lon.
	    LatLon t2 = new LatLon(t.x / (Math.pow(2, levelOfDetail)), (t.y / (Math.pow(2, levelOfDetail))));
	    Point pOrigin = new Point(128, 128);
		double pixelsPerLonDeg = 0.7111111283302307;
		double pixelsPerLonRad = 40.74366543152521;
		
	    double lng = (t2.lat - pOrigin.x) / pixelsPerLonDeg;  
	    double lat = radiansToDegrees( 2 * Math.atan(Math.exp((t2.lon - pOrigin.y) / -pixelsPerLonRad)) - Math.PI / 2);  
	    
	    return new LatLon(lat, lng);
	}

	/**
	 * For example, Math.PI gives 180.
	 */
	public static double radiansToDegrees(double rad) {

			// Radians per degree.
		double RADS = Math.PI / 180;
			
		return rad / RADS;
	}
	
	/**
	 * Fields are public and mutable; latLongToPixelXY changes the instance passed in.
	 */
	public static class LatLon{
		public double lat, lon;
	
		public LatLon(double lat, double lon){
			this.lat = lat;
			this.lon = lon;
		}
	}
}
