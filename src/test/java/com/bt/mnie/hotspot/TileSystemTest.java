/*
 * Checks TileSystem conversions between latitude and longitude, pixel coordinates at a zoom level,
 * and 256-pixel tile coordinates. It covers clamping of out-of-range input, where a tile's corner
 * lies, and a round trip from tile to pixel to degrees.
 */
package com.bt.mnie.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.bt.mnie.test.AppTest;

import org.junit.Test;

public class TileSystemTest extends AppTest {

    @Test
    public void convertsBetweenDegreesPixelsAndTiles() {
        // At zoom 1 the map is 512 pixels square, so latitude 0, longitude 0 lands on the centre
        // pixel (256,256).
        assertEquals(new Point(256, 256), TileSystem.latLongToPixelXY(new TileSystem.LatLon(0, 0), 1));
        TileSystem.LatLon far = new TileSystem.LatLon(89, 190);
        // Latitude 89 and longitude 190 are clamped to the last column, 511, and to row 0; after
        // the call far.lat reads the clamped 85.05112878.
        assertEquals(new Point(511, 0), TileSystem.latLongToPixelXY(far, 1));
        assertEquals(85.05112878, far.lat, 0);
        // Tile indices are pixel coordinates divided by 256: 600/256 gives 2 and 300/256 gives 1.
        assertEquals(new Point(2, 1), TileSystem.pixelXYToTileXY(new Point(600, 300)));

        Point tile = TileSystem.pixelXYToTileXY(TileSystem.latLongToPixelXY(new TileSystem.LatLon(51.5081, -0.1281), 16));
        assertEquals(new Point(32744, 21792), tile);
        // a tile's anchor is its north-west corner, where the next tile south-east ends
        TileSystem.LatLon corner = TileSystem.tileXYToLatLong2(tile, 16);
        TileSystem.LatLon next = TileSystem.tileXYToLatLong2(new Point(tile.x + 1, tile.y + 1), 16);
        assertTrue(corner.lat > 51.5081 && 51.5081 > next.lat && corner.lon < -0.1281 && -0.1281 < next.lon);
        TileSystem.LatLon same = TileSystem.pixelXYToLatLong(TileSystem.tileXYToPixelXY(tile), 16);
        assertEquals(corner.lat, same.lat, 1e-6);
        assertEquals(corner.lon, same.lon, 1e-6);
    }
}
