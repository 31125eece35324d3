/*
 * Robolectric tests of the Find pane: a map with hotspot markers, three tile overlays, place
 * search, a tutorial and a map key. Before each test the hotspot network is started, the static
 * marker map is cleared and fine location is granted. open builds the main screen, plants an
 * optional last-known fix before resume, and takes the map from FindTabActivity's static field.
 * Each camera move starts a marker download AsyncTask; pan and until pump the main looper until
 * that task finishes, for at most 20 seconds. ShadowPlaces answers Geocoder name lookups from a
 * list the test fills and records the name asked.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.bt.support.map.TileProviderSupport;
import com.bt.support.map.UrlTileProviderSupport;
import com.bt.support.map.UrlTileProviderSupportFor3rdParty;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.HotspotNetwork;

@Config(shadows = FindTabActivityTest.ShadowPlaces.class)
public class FindTabActivityTest extends AppTest {

    /** The device's geocoder: the places it knows for any name (Robolectric's shadow leaves the synchronous lookup unanswered). */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Static, so a list set by one test stays for later tests until it is replaced.
         */
        static List<Address> places = new ArrayList<Address>();
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked = name;
            // Returns a copy of the first max entries: with six places and a max of 5, places 0 to
            // 4.
            return new ArrayList<Address>(places.subList(0, Math.min(max, places.size())));
        }
    }

    /** Charing Cross: three FON sites (3, 1 and 6 hotspots) and three Mobile Xpress sites within 200 m. */
    static final double LAT = 51.5081, LNG = -0.128;
    CoreActivity core;
    FindTabActivity find;
    GoogleMap map;

    @Before
    public void setUp() throws Exception {
        HotspotNetwork.start();
        // The marker map is static, so markers left from an earlier test would break the counts
        // asserted here.
        FindTabActivity.m_MarkersHash.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The main screen; the Find pane's device has the fix (or none) when its map becomes ready. */
    void open(Location fix) {
        // Only create and start: the fix must be planted after the pane exists, so its
        // LocationManager can be reached, and before resume, when the map becomes ready and reads
        // it.
        ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class).create().start();
        core = controller.get();
        find = (FindTabActivity) CoreActivityTest.pane(core, R.id.map_view_tabcontent);
        if (fix != null) {
            know(fix);
        }
        controller.resume().visible();
        // Read only after visible(), when the static map field has been set.
        map = FindTabActivity.m_GoogleMap;
    }

    void know(Location fix) {
        shadowOf((LocationManager) find.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** Pans the map there, as a user's drag would, and waits for the markers. */
    void pan(double lat, double lng) throws Exception {
        // until reads the task field on each poll, so it waits for the task the move started; if
        // the move starts no new task, an earlier finished one ends the wait at once.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        until(() -> find.m_DownloadIconMarkersTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Deadline of 20 seconds from now.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs work posted to the main thread, such as a task's onPostExecute, before each
            // check; the sleep gives background threads time to progress.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    Marker at(double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            // A marker matches within 1e-5 degrees on each axis; the first match is returned, or
            // null if none matches.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-5 && Math.abs(m.getPosition().longitude - lng) < 1e-5) {
                return m;
            }
        }
        return null;
    }

    void assertCamera(double lat, double lng, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-6);
        assertEquals(lng, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 1e-4);
    }

    @Test
    public void mapShowsHotspotsOfTheViewWhenZoomedInAndTheirTilesWhenZoomedOut() throws Exception {
        open(fix(LAT, LNG));
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        // With no base map type, the map's imagery comes only from the tile overlays.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        List<TileOverlay> tiles = map.getTileOverlays();
        // Overlay order is 0 third-party base tiles, 1 and 2 the app's hotspot tiles; the rest of
        // the test indexes them this way.
        assertTrue(tiles.get(0).getTileProvider() instanceof UrlTileProviderSupportFor3rdParty);
        assertTrue(tiles.get(1).getTileProvider() instanceof UrlTileProviderSupport);
        assertTrue(tiles.get(2).getTileProvider() instanceof TileProviderSupport);
        assertCamera(LAT, LNG, 15.95f);

        // Selecting the Find pane before panning; the pan starts the marker download.
        core.findViewById(R.id.mapbutton).performClick();
        pan(LAT, LNG);
        assertEquals(6, map.getMarkers().size());
        assertEquals(6, FindTabActivity.m_MarkersHash.size());
        // With markers shown, only the base overlay stays visible and the two hotspot overlays are
        // hidden.
        assertTrue(tiles.get(0).isVisible() && !tiles.get(1).isVisible() && !tiles.get(2).isVisible());
        // The hotspot count picks the FON icon and its opacity: 6 is past the last icon and takes it.
        assertEquals(R.drawable.btfon_5, at(51.5089, -0.129).getIcon().getResourceId());
        assertEquals(0.94f, at(51.5089, -0.129).getAlpha(), 1e-4);
        assertEquals(R.drawable.btfon_1, at(51.5076, -0.127).getIcon().getResourceId());
        assertEquals(0.7f, at(51.5076, -0.127).getAlpha(), 1e-4);
        assertEquals(R.drawable.btfon_3, at(51.5081, -0.1281).getIcon().getResourceId());
        // A Mobile Xpress site gets its own marker at full opacity.
        assertEquals(R.drawable.mxmapmarker, at(51.508, -0.1276).getIcon().getResourceId());
        assertEquals(1f, at(51.508, -0.1276).getAlpha(), 0);

        Marker kept = at(51.5089, -0.129);
        // A tiny pan downloads the same six sites again; markers already on the map are kept, not
        // added a second time, and the same Marker object survives.
        pan(LAT, LNG + 1e-4);
        assertEquals("each position once", 6, map.getMarkers().size());
        assertEquals(6, FindTabActivity.m_MarkersHash.size());
        assertTrue(map.getMarkers().contains(kept));

        // Half a view west: the view's east edge is at LNG and the two sites east of it go.
        LatLngBounds view = FindTabActivity.m_BoundsForMarkers;
        // The width comes from the bounds of the last download, so the camera moves west by half a
        // view.
        pan(LAT, LNG - (view.northeast.longitude - view.southwest.longitude) / 2);
        assertEquals(4, map.getMarkers().size());
        assertEquals(4, FindTabActivity.m_MarkersHash.size());
        // Both sites leave the map and the marker map.
        assertNull(at(51.5076, -0.127));
        assertNull(at(51.508, -0.1276));

        // At zoom 12, below marker zoom, all markers are removed and the two hotspot overlays are
        // shown.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(LAT, LNG)).zoom(12).build()));
        until(() -> find.m_DownloadIconMarkersTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(0, map.getMarkers().size());
        assertEquals(0, FindTabActivity.m_MarkersHash.size());
        assertTrue(tiles.get(1).isVisible() && tiles.get(2).isVisible());
    }

    @Test
    public void markerClickShowsItsDetailsAndASecondClickOnASiteOpensStreetView() throws Exception {
        open(fix(LAT, LNG));
        core.findViewById(R.id.mapbutton).performClick();
        pan(LAT, LNG);
        // group is the FON site with 6 hotspots, site is a Mobile Xpress site.
        Marker group = at(51.5089, -0.129), site = at(51.508, -0.1276);
        map.clickMarker(group);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Spins while the main looper is idle, that is until the click posts work; runOneTask then
        // runs only that first task, so the interim title can be seen before the details download
        // ends.
        for (long end = System.currentTimeMillis() + 20000; looper.isIdle(); Thread.sleep(1)) {
            assertTrue("no progress", System.currentTimeMillis() < end);
        }
        looper.runOneTask();
        assertEquals("Fetching details…", group.getTitle());
        assertEquals(group, map.getInfoWindowMarker());
        until(() -> find.m_DownloadLocationDetailsTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("6 hotspots", group.getTitle());
        assertEquals("WC2N 4HW\n", group.getSnippet());
        View window = map.getInfoWindow();
        assertEquals("6 hotspots", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("WC2N 4HW\n", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
        // The badge is hidden for the FON group and shown for the Mobile Xpress site.
        assertEquals(View.GONE, window.findViewById(R.id.badge).getVisibility());
        map.clickMarker(group);
        until(() -> find.m_DownloadLocationDetailsTask.getStatus() == AsyncTask.Status.FINISHED);
        // A second click on a group fetches details again and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        map.clickMarker(site);
        until(() -> find.m_DownloadLocationDetailsTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Hotspot-WISPr", site.getTitle());
        assertEquals("Square Coffee House\n", ((TextView) map.getInfoWindow().findViewById(R.id.snippet)).getText().toString());
        assertEquals(View.VISIBLE, map.getInfoWindow().findViewById(R.id.badge).getVisibility());
        map.clickMarker(site);
        // A second click on a site starts a Street View intent at the site's coordinates and
        // clears its title.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .startsWith("google.streetview:cbll=51.50799"));
        assertEquals("", site.getTitle());
    }

    @Test
    public void searchOffersUpToFivePlacesAndMovesToTheChosenOne() throws Exception {
        open(null);
        // open(null) plants no fix, so the pane reports it has no location.
        assertEquals("failed to get current location", ShadowToast.getTextOfLatestToast());
        // Six places, so the five-item limit of the dialog shows.
        ShadowPlaces.places = new ArrayList<Address>();
        for (int i = 0; i < 6; i++) {
            Address place = new Address(java.util.Locale.UK);
            place.setAddressLine(0, i + " High St");
            place.setAddressLine(2, "Town");
            place.setLatitude(52 + i);
            place.setLongitude(-1);
            ShadowPlaces.places.add(place);
        }
        EditText box = (EditText) find.findViewById(R.id.searchBox);
        box.setText("High St");
        // The editor action starts the search off the main thread, so until polls for the dialog.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("High St", ShadowPlaces.asked);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"0 High St, Town", "1 High St, Town", "2 High St, Town", "3 High St, Town",
                "4 High St, Town"}, shadowOf(dialog).getItems());
        // Item 1 is at latitude 53, so the camera moves there.
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(53, map.getCameraPosition().target.latitude, 1e-9);

        ShadowPlaces.places = new ArrayList<Address>();
        box.setText("Nowhere");
        ((ViewGroup) box.getParent()).getChildAt(1).performClick();
        until(() -> "No Location found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nowhere", ShadowPlaces.asked);
    }

    @Test
    public void tutorialOnFirstResumeMapKeyAndLocationButton() throws Exception {
        open(null);
        // On the first resume the tutorial shows and the key button is hidden.
        View tutorial = find.findViewById(R.id.tutorial_layout), key = find.findViewById(R.id.mapKeyButton),
                content = find.findViewById(R.id.mapkey_content);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(View.INVISIBLE, key.getVisibility());
        // Selecting the Find pane hides the tutorial and shows the key button.
        core.findViewById(R.id.mapbutton).performClick();
        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, key.getVisibility());
        // The key button and the key content toggle: one is visible while the other is hidden.
        key.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.INVISIBLE, key.getVisibility());
        content.performClick();
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(View.VISIBLE, key.getVisibility());

        // With the flag set again, reselecting the pane shows the tutorial; child 1 of the
        // tutorial layout dismisses it.
        PreferenceManager.getDefaultSharedPreferences(find).edit().putBoolean("enableTutorial", true).commit();
        core.findViewById(R.id.mapbutton).performClick();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        ((ViewGroup) tutorial).getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, key.getVisibility());

        know(fix(LAT, LNG));
        ((ViewGroup) find.findViewById(R.id.searchBox).getParent()).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertCamera(LAT, LNG, 15.95f);
        // The first fix after the move recentres the map once.
        map.setMyLocation(fix(52, -1));
        ShadowLooper.idleMainLooper();
        assertCamera(52, -1, 15.95f);
    }

    @Test
    public void hotspotTilesComeFromTheMapServerBelowMarkerZoom() throws Exception {
        open(null);
        List<TileOverlay> tiles = map.getTileOverlays();
        // Tile 8186/5448 at zoom 14 holds a FON site at pixel (43, 12) and a Mobile Xpress one at (49, 13).
        Tile fon = tiles.get(2).getTileProvider().getTile(8186, 5448, 14);
        // Tiles are 256 pixels wide.
        assertEquals(256, fon.width);
        Bitmap image = BitmapFactory.decodeByteArray(fon.data, 0, fon.data.length);
        // Shifting the pixel right by 24 leaves its alpha byte: non-zero where a site is drawn, 0
        // where the tile is transparent.
        assertNotEquals(0, image.getPixel(43, 12) >>> 24);
        assertEquals(0, image.getPixel(200, 200) >>> 24);
        // The same area at zoom 15 (column 8186 and row 5448 doubled to 16372 and 10896) gives no
        // tile from overlay 2.
        assertNull(tiles.get(2).getTileProvider().getTile(16372, 10896, 15));
        Tile xpress = tiles.get(1).getTileProvider().getTile(8186, 5448, 14);
        image = BitmapFactory.decodeByteArray(xpress.data, 0, xpress.data.length);
        assertNotEquals(0, image.getPixel(49, 13) >>> 24);
        // The base URL is built as zoom/x/y.png.
        assertEquals("http://tile.openstreetmap.org/14/8186/5448.png",
                ((UrlTileProviderSupportFor3rdParty) tiles.get(0).getTileProvider()).getTileUrl(8186, 5448, 14).toString());

        // A map server that answers an error page in place of the image: no tile. The device's
        // decoder gives no bitmap for it (Robolectric's makes one unless told not to).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Every request gets this HTML body; the finally stops the server even when the assertion
        // fails.
        HttpServer errorPage = answerEveryRequest("<html><body>Server error</body></html>");
        try {
            assertNull(tiles.get(2).getTileProvider().getTile(8186, 5448, 14));
        } finally {
            errorPage.stop(0);
        }
    }

    @Test
    public void myLocationStaysOffWithoutLocationPermission() throws Exception {
        // Denied before open, so the map sees no permission when it becomes ready.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(null);
        assertFalse(map.isMyLocationEnabled());
    }
}
