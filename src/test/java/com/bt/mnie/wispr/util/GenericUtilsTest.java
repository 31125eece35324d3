/*
 * Tests GenericUtils helpers on top of WifiTest, which provides app, wm and connect. The tests
 * cover day-of-month suffixes, dp to pixel conversion at hdpi, whether the device counts as having
 * internet for each hotspot and Wi-Fi state, and copying the log to external storage.
 */
package com.bt.mnie.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.util.Log;

import com.bt.mnie.test.WifiTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import network.HotspotNetwork;

public class GenericUtilsTest extends WifiTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void daySuffixesAndPixelsAtTheDensity() {
        StringBuilder days = new StringBuilder();
        // Suffixes for days 1 to 31: 11, 12 and 13 take "th", while 21, 22, 23 and 31 take "st",
        // "nd", "rd" and "st".
        for (int day = 1; day <= 31; day++) days.append(GenericUtils.getDayOfMonthSuffix(day)).append(' ');
        assertEquals("st nd rd th th th th th th th th th th th th th th th th th st nd rd th th th th th th th st ", days.toString());
        // At hdpi, 3 dp is 4.5 pixels and gives 5; 30 dp gives 45.
        assertEquals(5, GenericUtils.dpToPixels(3, app));
        assertEquals(45, GenericUtils.dpToPixels(30, app));
    }

    @Test
    public void onlyAHotspotAskingForALoginLacksInternet() throws Exception {
        HotspotNetwork.start();
        HotspotNetwork.reset();
        join("Home");
        assertTrue(GenericUtils.haveInternetConnection(app));
        join("Hotspot-WISPr");
        // Only the hotspot that is not logged in counts as no internet; logging in, another
        // network or Wi-Fi off all count as having it.
        assertFalse(GenericUtils.haveInternetConnection(app));
        HotspotNetwork.setLoggedIn(true);
        assertTrue(GenericUtils.haveInternetConnection(app));
        HotspotNetwork.setLoggedIn(false);
        wm.setWifiEnabled(false);
        assertTrue(GenericUtils.haveInternetConnection(app));
    }

    @Test
    public void dumpLogcatCopiesTheLogToExternalStorage() throws Exception {
        // A unique mark, so the check finds this run's line and not an older one.
        String mark = "dump " + System.nanoTime();
        Log.w("any", mark);
        GenericUtils.dumpLogcat(app);
        // Exactly one dump file whose name starts with "btfonlog-".
        File[] dumps = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("btfonlog-"));
        assertEquals(1, dumps.length);
        String log = new String(Files.readAllBytes(dumps[0].toPath()));
        assertTrue(log, log.contains("W/any: " + mark));
    }

    private void join(String ssid) {
        connect(ssid);
        // join differs from connect by giving the connection network id 1.
        shadowOf(wm.getConnectionInfo()).setNetworkId(1);
    }
}
