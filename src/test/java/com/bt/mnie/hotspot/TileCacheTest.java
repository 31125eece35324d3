/*
 * Checks that TileCache keeps a tile only when it lies within four tile positions of the
 * configured centre on each axis at the configured zoom. Moving the centre drops tiles that are
 * now out of range, and changing the zoom clears the cache even when it is set back to the earlier
 * zoom. Two caches on the same context with different names keep separate contents.
 */
package com.bt.mnie.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.bt.mnie.test.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TileCacheTest extends AppTest {

    @Test
    public void keepsTilesWithinFourOfTheCentreAtOneZoom() {
        Context app = RuntimeEnvironment.getApplication();
        // The two names share a prefix, and the last assertion checks that clearing one cache
        // leaves the other's tile in place.
        TileCache oz = new TileCache(app, "oz", 20), other = new TileCache(app, "ozz", 20);
        BitmapDrawable tile = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
        oz.configure(new Point(100, 100), 16);
        other.configure(new Point(100, 100), 16);
        // With the centre at (100,100), (96,104) is exactly four away on both axes and is kept,
        // while (105,100) is five away in x, so it is refused and not stored.
        assertTrue(oz.addTile(new Point(96, 104), tile));
        assertTrue(oz.addTile(new Point(104, 100), tile));
        assertFalse(oz.addTile(new Point(105, 100), tile));
        assertFalse(oz.TileExists(new Point(105, 100)));
        assertTrue(other.addTile(new Point(100, 100), tile));
        // The third constructor argument, 20, comes back as the alpha of a stored tile.
        assertEquals(20, oz.getTile(new Point(96, 104)).getAlpha());

        oz.configure(new Point(101, 100), 16);
        // Moving the centre to (101,100) puts (96,104) five away in x, so it is evicted, while
        // (104,100) is now three away and stays.
        assertFalse(oz.TileExists(new Point(96, 104)));
        assertTrue(oz.TileExists(new Point(104, 100)));
        // Switching to zoom 15 and back to 16 with the same centre still loses the tile, so a zoom
        // change discards tiles and does not restore them.
        oz.configure(new Point(101, 100), 15);
        oz.configure(new Point(101, 100), 16);
        assertFalse(oz.TileExists(new Point(104, 100)));
        assertTrue(other.TileExists(new Point(100, 100)));
    }
}
