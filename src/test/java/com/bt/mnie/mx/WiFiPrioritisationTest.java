/*
 * Checks WiFiPrioritisation against hotspot rows in the database and the Wi-Fi state that WifiTest
 * sets up. It covers SSID lookup with or without quotes, which names count as hotspots, disabling
 * configured hotspots, and that enablePreferredNetwork adds no configuration in the cases tested.
 */
package com.bt.mnie.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.mnie.test.WifiTest;

import org.junit.Test;

public class WiFiPrioritisationTest extends WifiTest {

    @Test
    public void hotspotDataComesFromWifidataQuotedOrNot() {
        WiFiPrioritisation prio = new WiFiPrioritisation(app);
        // The SSID is given with surrounding double quotes and still finds its row.
        WiFiData gis = prio.HotspotData("\"Hotspot-GIS\"");
        assertEquals("SloGIS", gis.getMethod());
        assertEquals("gis/", gis.getPrefix());
        assertEquals("@gis.example", gis.getSuffix());
        assertTrue(prio.isHotspot("Hotspot-Deco3"));
        assertFalse(prio.isHotspot("Home"));
        // A name containing single quotes, an empty name and null are all reported as not
        // hotspots.
        assertFalse(prio.isHotspot("Joe's' OR ''='"));
        assertFalse(prio.isHotspot(""));
        assertFalse(prio.isHotspot(null));
    }

    @Test
    public void disableAllHotspotsKeepsTheConnectedOneUnlessAsked() {
        int[] ids = configure("Hotspot-WISPr", "Hotspot-GIS", "Home");
        connect("Hotspot-WISPr");
        WiFiPrioritisation prio = new WiFiPrioritisation(app);
        // With false, every hotspot except the connected one is disabled, the non-hotspot Home
        // stays enabled, and the configuration is saved; true then disables the connected hotspot
        // as well.
        prio.disableAllHotspots(false);
        assertTrue(wifi.isNetworkEnabled(ids[0]));
        assertFalse(wifi.isNetworkEnabled(ids[1]));
        assertTrue(wifi.isNetworkEnabled(ids[2]));
        assertTrue(wifi.wasConfigurationSaved());
        prio.disableAllHotspots(true);
        assertFalse(wifi.isNetworkEnabled(ids[0]));
    }

    @Test
    public void enablePreferredNetworkAddsNothingConfiguredOrWithWifiOff() {
        configure("Hotspot-SWC");
        scan("Hotspot-SWC", "Hotspot-TM");
        // Hotspot-SWC is already configured and the visible Hotspot-TM is not added, so one
        // configuration remains; with Wi-Fi off, nothing is added either.
        new WiFiPrioritisation(app).enablePreferredNetwork();
        assertEquals(1, wm.getConfiguredNetworks().size());

        scan("Hotspot-TM");
        wm.setWifiEnabled(false);
        new WiFiPrioritisation(app).enablePreferredNetwork();
        assertEquals(1, wm.getConfiguredNetworks().size());
    }
}
