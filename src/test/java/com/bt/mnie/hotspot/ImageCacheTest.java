/*
 * Checks that ImageCache keeps the first bitmap added for a URL, returns null for an unknown URL,
 * and writes images to disk on flushToDisk so that a new cache on the same context reads them
 * back. The second round expects a red image already on disk to outlast a blue one that a later
 * cache instance adds and flushes for the same URL.
 */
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

    private static final String A1 = "http://img.example/a1-90.jpg";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheFirstImageOfAUrlInMemoryAndOnDisk() {
        ImageCache cache = new ImageCache(app);
        Bitmap red = bitmap(Color.RED);
        cache.addImage(A1, red);
        // The blue bitmap for the same URL is expected to be ignored, so getImage still returns
        // the very same red instance.
        cache.addImage(A1, bitmap(Color.BLUE));
        assertSame(red, cache.getImage(A1));
        assertNull(cache.getImage("http://img.example/a2-90.jpg"));
        cache.flushToDisk();

        ImageCache next = new ImageCache(app);
        next.addImage(A1, bitmap(Color.BLUE));
        next.flushToDisk();
        // The image read from disk is a new object, so it is checked by its width and the colour
        // of one pixel instead of by identity.
        assertRed(new ImageCache(app).getImage(A1));
    }

    private static Bitmap bitmap(int colour) {
        Bitmap b = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    private static void assertRed(Bitmap b) {
        assertEquals(7, b.getWidth());
        int p = b.getPixel(3, 2);
        // Thresholds instead of exact values let the pixel differ slightly after the disk round
        // trip; the pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(p), Color.red(p) > 0xf0 && Color.blue(p) < 0x10);
    }
}
