/*
 * Robolectric tests of the hotspot map view, which runs against a local test network started
 * before each test; a plain activity hosts a 480x800 map at zoom 17 on a fixed centre. Helpers
 * read private fields through reflection, to wait for background updates and to render the four
 * overlay slots as letters, and a recording canvas captures drawn text and circles. The tests
 * cover the saved map location, markers versus tile clouds, tap bubbles and Street View, layer
 * toggles, refetching after a pan or zoom, the my-location overlay and the single-tile download
 * task.
 */
package com.bt.mnie.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import network.HotspotNetwork;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class BTMapViewTest extends AppTest {
    /**
     * The values are in microdegrees, as GeoPoint takes them; the tests expect these same values
     * in the saved preferences.
     */
    static final GeoPoint CENTRE = new GeoPoint(51508100, -128100);
    Activity activity;

    BTMapView map;

    @Before
    public void showMap() throws Exception {
        HotspotNetwork.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A Street View activity is registered so that the view intent sent by a second tap on a
        // site resolves and is recorded as started.
        ComponentName streetView = new ComponentName("example.streetview", "example.streetview.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.streetview");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(streetView);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(streetView, filter);
        map = new BTMapView(activity, "apiKey");
        // Laying out at 480x800 gives the projection a fixed size, and the tile grid and pixel
        // assertions depend on it.
        map.layout(0, 0, 480, 800);
        map.getController().setZoom(17);
        map.getController().setCenter(CENTRE);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 20 ms (about 20 s) and idles the main looper each time so that
        // results posted by background work run; the test fails if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until no task of the update is outstanding. */
    void await() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        // Both fields must settle, isUpdating becoming false and activeThreads reaching zero, so
        // that no fetch is still running.
        until(() -> !(Boolean) getField(map, "isUpdating") && (Integer) getField(map, "activeThreads") == 0);
    }

    /** One letter per slot (OZ markers, OZ cloud, FON markers, FON cloud): M markers, T tiles, - not on the map. */
    String layers() {
        StringBuilder b = new StringBuilder();
        for (Overlay o : (Overlay[]) getField(map, "hotspotOverlays")) {
            // A filled slot is not enough: the overlay must also be in the map's overlay list to
            // count as shown.
            b.append(o == null || !map.getOverlays().contains(o) ? '-' : o instanceof ImageTileOverlay ? 'T' : 'M');
        }
        return b.toString();
    }

    String show(int... counts) throws InterruptedException {
        // The counts are given OZ first, then FON, the same order as the slot letters.
        map.updateOnSiteCounts(counts);
        await();
        return layers();
    }

    @SuppressWarnings("unchecked")
    <T> T slot(int i) {
        return (T) ((Overlay[]) getField(map, "hotspotOverlays"))[i];
    }

    /** Draws the map, noting the text and circles drawn. */
    List<String> draw() {
        final List<String> drawn = new ArrayList<String>();
        // Only drawText and drawCircle are overridden, so the tests can compare what was drawn as
        // strings, with positions rounded to whole pixels.
        map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawCircle(float x, float y, float r, Paint paint) {
                drawn.add(Math.round(x) + "," + Math.round(y) + "," + Math.round(r));
            }
        });
        return drawn;
    }

    void tap(GeoPoint g) {
        Point p = map.getProjection().toPixels(g, null);
        // Down and up at the same spot, 3 px above the anchor, make a tap rather than a drag.
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
    }

    @Test
    public void redrawRecordsLocationAndShowsMarkersOfBothLayers() throws Exception {
        map.redraw();
        await();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(51508100, prefs.getInt(activity.getString(R.string.pref_last_map_location_lat), 0));
        assertEquals(-128100, prefs.getInt(activity.getString(R.string.pref_last_map_location_long), 0));
        assertEquals(17, prefs.getInt(activity.getString(R.string.pref_last_map_location_zoomlevel), 0));
        // A redraw with no counts shows markers in both the OZ and FON slots and no cloud.
        assertEquals("M-M-", layers());
        HSItemisedOverlay oz = slot(0), fon = slot(2);
        assertEquals(3, oz.size());
        // OZ items carry no marker of their own, so the overlay's default is used, whereas each
        // FON item gets an icon chosen by its marker value.
        assertNull(oz.createItem(0).getMarker(0));
        // FON icons by the marker value 3, 1, 5 and 2 of F1001..F1003
        Drawable[] icons = {map.fonIcon3, map.fonIcon1, map.fonIcon5};
        assertEquals(icons.length, fon.size());
        for (int i = 0; i < icons.length; i++) {
            assertSame(icons[i], fon.createItem(i).getMarker(0));
        }
    }

    @Test
    public void countsChooseMarkersOrTileCloudsFromTheMultipleTilesService() throws Exception {
        map.redraw();
        await();
        // A count of 100 keeps markers, while 200 and 300 switch that layer to a cloud; 0 for both
        // layers also gives clouds.
        assertEquals("M--T", show(100, 200));
        assertEquals("-TM-", show(300, 100));
        assertEquals("-T-T", show(300, 300));
        assertEquals("-T-T", show(0, 0));
        // 480x800 px: a grid of 3x5 tiles of level 16 (zoom 17 - 1) around the centre tile covers the view
        ImageTileOverlay cloud = slot(1);
        assertEquals(15, cloud.size());
        // Tiles are 256 px: the first tile's corner lies at or beyond the top-left of the view,
        // the last tile reaches past the bottom-right, and the corners are 2 and 4 tiles apart,
        // within 1 px.
        Point first = map.getProjection().toPixels(cloud.createItem(0).getPoint(), null);
        Point last = map.getProjection().toPixels(cloud.createItem(14).getPoint(), null);
        assertTrue(first.x <= 0 && first.y <= 0 && last.x + 256 >= 480 && last.y + 256 >= 800);
        assertEquals(512, last.x - first.x, 1);
        assertEquals(1024, last.y - first.y, 1);
        // each MIME part was stored under the tile named in its file name
        int cached = 0;
        for (String f : activity.fileList()) {
            // Files starting with oz_16_ are the OZ tiles of level 16, one for each grid cell.
            cached += f.startsWith("oz_16_") ? 1 : 0;
        }
        assertEquals(15, cached);
    }

    @Test
    public void tileResponseWithoutItsBoundaryShowsNoCloud() throws Exception {
        // Every request is answered with an empty body, so the tile response has no boundary and
        // the marker fetches return nothing, which leaves every slot empty.
        HttpServer emptyBody = answerEveryRequest("");
        try {
            map.redraw();
            await();
            assertEquals("----", show(300, 300));
        } finally {
            emptyBody.stop(0);
        }
    }

    @Test
    public void tapShowsBubbleAndSecondTapOpensStreetViewForASite() throws Exception {
        map.redraw();
        await();
        HSItemisedOverlay oz = slot(0), fon = slot(2);
        // FON item 2 is a group and OZ item 2 is a single site, as the expected bubble texts show.
        GeoPoint group = fon.createItem(2).getPoint(), site = oz.createItem(2).getPoint();
        tap(group);
        // The first tap selects the marker and recentres the map on it; the bubble shows a
        // placeholder until its details arrive.
        assertTrue(draw().contains("fetching..."));
        assertEquals(group, map.getMapCenter());
        until(() -> draw().contains("6 hotspots"));
        assertTrue(draw().contains("WC2N 4HW"));
        tap(group);
        // A second tap on a group starts nothing; only a site opens Street View.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(site);
        assertFalse(fon.hasSelectedTile());
        until(() -> draw().contains("hotspot-xpress"));
        assertTrue(draw().contains("Embankment Hotel"));
        tap(site);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("google.streetview:cbll=51.507"));
        // fresh markers keep the selection
        map.redraw();
        await();
        // After a redraw the slot holds a new overlay object, yet that overlay still has the
        // selected item.
        assertTrue(oz != slot(0) && ((HSItemisedOverlay) slot(0)).hasSelectedTile());
    }

    @Test
    public void layersChangeOnlyWhenIdle() throws Exception {
        map.redraw();
        // While the redraw runs, the toggle is refused and returns false; once the map is idle it
        // returns true, and repeating the same value returns false.
        assertFalse(map.setShowFONs(false));
        await();
        assertTrue(map.setShowFONs(false));
        assertFalse(map.setShowFONs(false));
        assertEquals("M---", layers());
        Overlay oz = slot(0);
        map.redraw();
        await();
        // A redraw rebuilds the OZ markers but leaves FON hidden.
        assertEquals("M---", layers());
        assertTrue(oz != slot(0));
        assertTrue(map.setShowOZs(false));
        assertEquals("----", layers());
    }

    void drag(int dy) {
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 240, 400 + dy, 0));
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 400 + dy, 0));
    }

    @Test
    public void panBeyondTheTileOrZoomChangeFetchesAgain() throws Exception {
        map.redraw();
        await();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String lat = activity.getString(R.string.pref_last_map_location_lat);
        drag(100);
        // A 100 px drag keeps the saved latitude; a further 300 px drag saves the new centre,
        // which by then lies more than 5000 microdegrees north of the start.
        assertEquals(51508100, prefs.getInt(lat, 0));
        drag(300);
        assertEquals(map.getMapCenter().getLatitudeE6(), prefs.getInt(lat, 0));
        assertTrue(map.getMapCenter().getLatitudeE6() > 51508100 + 5000);
        await();
        map.getController().setZoom(16);
        // A draw follows the zoom change, and once the update finishes the saved zoom is 16.
        draw();
        await();
        assertEquals(16, prefs.getInt(activity.getString(R.string.pref_last_map_location_zoomlevel), 0));
    }

    @Test
    public void myLocationUsesARecentFixElseTheFirstUpdate() throws Exception {
        map.redraw();
        await();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
        MyLocationOverlay me = (MyLocationOverlay) map.getOverlays().get(0);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5081);
        fix.setLongitude(-0.1281);
        fix.setAccuracy(50);
        // A fix three minutes old is not used: the overlay turns on location updates, has no fix
        // and draws nothing.
        fix.setTime(System.currentTimeMillis() - 3 * 60 * 1000);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        map.resumeMyLocation();
        assertTrue(me.isMyLocationEnabled());
        assertNull(me.getLastFix());
        assertTrue(draw().isEmpty());

        fix.setTime(System.currentTimeMillis());
        // A current fix delivered as an update is taken, and the overlay then stops listening.
        locations.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertFalse(me.isMyLocationEnabled());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // 50 m at zoom 17 is 21 px: a halo and the 10 px dot at the centre
        assertEquals("[240,400,21, 240,400,10]", draw().toString());

        // With the user location cleared, enableMyLocation returns false; the last fix keeps the
        // earlier fix's time and no listener is registered.
        me.setUserLocation(null);
        assertFalse(me.enableMyLocation());
        assertEquals(fix.getTime(), me.getLastFix().getTime());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deprecatedTaskFetchesSingleCachedTiles() throws Exception {
        map.redraw();
        await();
        TileCache cache = new TileCache(activity, "single", 20);
        // await waits for activeThreads to return to zero, so the count is raised by hand for a
        // task started outside the map's own update.
        ReflectionHelpers.setField(map, "activeThreads", 1);
        new DownloadImageTiles(map, CENTRE, map.getLatitudeSpan(), map.getLongitudeSpan(), 17, "A0330", 3, cache).execute();
        await();
        ImageTileOverlay cloud = slot(3);
        // The single-tile task fills FON cloud slot 3 with 9 tiles, and the given tile ends up in
        // its cache.
        assertEquals(9, cloud.size());
        assertTrue(cache.TileExists(new Point(32745, 21793)));
    }
}
