/*
 * Shared values for the map code: server URL templates whose placeholders are filled with
 * String.format, the layer labels passed as their l parameter, the tile size, and the 14.5 zoom
 * threshold that splits overlay tiles from individual markers.
 */
package com.bt.support.map;

public class ConstantsSupport {
	public static final String CMD_CLEAR = "CMD_CLEAR"; 
    public static final String BT_FON_LABEL = "A0330";
    public static final String BT_MOBILEXPRESS_LABEL = "A2480c307";
	static public final String BT_HOTSPOTS_URL 				= "http://hotspot-maps.example/mxapp/";

	static public final String BT_HOTSPOTS_GETCACHEDTILE    = BT_HOTSPOTS_URL +  "getCachedTile.php?z=%d&x=%d&y=%d&l=%s";
	static public final String BT_HOTSPOTS_GETMARKERDATA    = BT_HOTSPOTS_URL +  "getMarkerData.php?brlat=%f&brlon=%f&tllat=%f&tllon=%f&l=";
	static public final String BT_HOTSPOTS_GETBUBBLECONTENT = BT_HOTSPOTS_URL +  "getBubbleContent.php?datasetUID=%s&dataTracker=%s";

	static public float HotSpotTileOverlayZIndex = 0.5f;
    static public int TILE_TEXTURE_WIDTH 	=  256;// standard tile texture size    
    static public int TILE_TEXTURE_HEIGHT 	=  256;// standard tile texture size
    /**
     * Integer zooms are compared with this float, so zoom 14 and below get overlay tiles and zoom
     * 15 and above get markers.
     */
    static public float ENABLE_MARKERS_ON_DISTANCE = 14.5f;
    static public final String ENABLE_TUTORIAL = "enableTutorial"; 
}
