/*
 * Exercises WiFiPrioritisation against the WifiTest harness's simulated WifiManager: adding the
 * hotspot list, disabling and enabling hotspot configurations, and picking a preferred network
 * from scan results. The tests check enabled state and configuration fields through configured and
 * assertEnabled, after setting up configurations, the connected SSID and scan results.
 */
package com.bt.sputnik.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.WifiTest;

import org.junit.Test;

public class WiFiPrioritisationTest extends WifiTest {

    /**
     * Uses the SSID as the failure message; configured(s) must find a configuration, since its
     * networkId is read directly.
     */
    private void assertEnabled(boolean enabled, String... ssids) {
        for (String s : ssids) assertEquals(s, enabled, wifi.isNetworkEnabled(configured(s).networkId));
    }

    @Test
    public void addAllHotspotsAddsTheListAndDisablesThoseConfigured() {
        configure("Hotspot-WISPr");
        // The configured count equals the list length, so the already configured Hotspot-WISPr,
        // expected at list[0], is not added twice but is disabled; the loop starts at 1 and checks
        // that every other entry is open, has priority 10000 and is enabled.
        new WiFiPrioritisation(app).addAllHotspots(true);
        String[] list = app.getResources().getStringArray(R.array.hotspotSSIDs);
        assertEquals(list.length, wm.getConfiguredNetworks().size());
        assertEnabled(false, "Hotspot-WISPr");
        for (int i = 1; i < list.length; i++) {
            WifiConfiguration c = configured(list[i]);
            assertEquals(10000, c.priority);
            assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            assertEnabled(true, list[i]);
        }
    }

    @Test
    public void disablingAndEnablingHotspotsKeepsTheConnectedOneUnlessAsked() {
        configure("Hotspot-WISPr", "Hotspot-GIS", "Home");
        connect("Hotspot-WISPr");
        WiFiPrioritisation prio = new WiFiPrioritisation(app);
        // With false, the connected hotspot and the non-hotspot Home stay enabled and only
        // Hotspot-GIS is disabled; with true, the connected one is disabled as well.
        prio.disableAllHotspots(false);
        assertEnabled(true, "Hotspot-WISPr", "Home");
        assertEnabled(false, "Hotspot-GIS");
        prio.disableAllHotspots(true);
        assertEnabled(false, "Hotspot-WISPr");
        prio.enableHotspot("Hotspot-GIS");
        assertEnabled(true, "Hotspot-GIS");
        // disableHotspot is given the quoted form used in WifiConfiguration.SSID, while
        // enableHotspot above is given the bare name.
        prio.disableHotspot("\"Hotspot-GIS\"");
        assertEnabled(false, "Hotspot-GIS");
        prio.enabledAllHotspots();
        assertEnabled(true, "Hotspot-WISPr", "Hotspot-GIS");
        // Passing false adds the hotspot disabled.
        prio.addHotspot("Hotspot-TM", false);
        assertEnabled(false, "Hotspot-TM");
    }

    @Test
    public void enablePreferredNetworkOnlyWhenEveryVisibleKnownNetworkIsAHotspot() {
        configure("Home");
        WiFiPrioritisation prio = new WiFiPrioritisation(app);
        // Home is a known network and is visible, so the last enabled network is Hotspot-SWC, a
        // hotspot configuration that the call itself added, rather than a choice among the visible
        // networks.
        scan("Home", "Hotspot-GIS");
        prio.enablePreferredNetwork();
        int lastAdded = configured("Hotspot-SWC").networkId;
        assertEquals(lastAdded, (int) wifi.getLastEnabledNetwork().first);

        // Here every visible configured network is a hotspot, since "Unknown" has no
        // configuration, and Hotspot-GIS ends up as the last enabled network.
        scan("Hotspot-SFR", "Hotspot-GIS", "Unknown");
        prio.enablePreferredNetwork();
        assertEquals(configured("Hotspot-GIS").networkId, (int) wifi.getLastEnabledNetwork().first);
    }
}
