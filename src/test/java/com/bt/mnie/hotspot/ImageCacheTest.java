package com.bt.mnie.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bt.mnie.test.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageCacheTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheFirstImageOfAUrlInMemoryAndOnDisk() {
        ImageCache cache = new ImageCache(app);
        Bitmap red = bitmap(Color.RED);
        cache.addImage("tile_1", red);
        cache.addImage("tile_1", bitmap(Color.BLUE));
        assertSame(red, cache.getImage("tile_1"));
        assertNull(cache.getImage("tile_2"));
        cache.addImage("bad/name", red); // no valid file name; the flush visits it before tile_1
        cache.flushToDisk();

        ImageCache next = new ImageCache(app);
        next.addImage("tile_1", bitmap(Color.BLUE));
        next.flushToDisk();
        assertRed(new ImageCache(app).getImage("tile_1"));
    }

    private static Bitmap bitmap(int colour) {
        Bitmap b = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    private static void assertRed(Bitmap b) {
        assertEquals(7, b.getWidth());
        int p = b.getPixel(3, 2);
        assertTrue(Integer.toHexString(p), Color.red(p) > 0xf0 && Color.blue(p) < 0x10);
    }
}
