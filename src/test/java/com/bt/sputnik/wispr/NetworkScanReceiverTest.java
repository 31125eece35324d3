/*
 * Checks that scan results make the scan receiver add a visible hotspot configuration only when
 * the screen is interactive, prioritisation is on and the previous run was not too recent. The
 * receiver keeps lastCalled and mPreferences in static fields, so they are reset by reflection
 * first.
 */
package com.bt.sputnik.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.WifiTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

public class NetworkScanReceiverTest extends WifiTest {

    @Test
    public void addsVisibleHotspotOnlyWithScreenOnAndPrioritisationAndNotTooOften() {
        // A null lastCalled lets the first eligible broadcast through, and a null mPreferences
        // keeps preferences cached by earlier tests from being reused.
        ReflectionHelpers.setStaticField(NetworkScanReceiver.class, "lastCalled", null);
        ReflectionHelpers.setStaticField(NetworkScanReceiver.class, "mPreferences", null);
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        configure("Home");
        scan("Home", "Hotspot-TM", "Hotspot-SFR");
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        // The screen-off broadcast and then the prioritisation-off broadcast must each add
        // nothing, leaving only Home configured.
        broadcast(scanned);
        shadowOf(pm).setIsInteractive(true);
        pref(R.string.pref_prioritisationEnable, false);
        broadcast(scanned);
        assertEquals(1, wm.getConfiguredNetworks().size());

        pref(R.string.pref_prioritisationEnable, true);
        broadcast(scanned);
        // The added hotspot is expected with priority 10000, open key management and enabled,
        // while Hotspot-SFR, though visible, is not added.
        WifiConfiguration added = configured("Hotspot-TM");
        assertEquals(10000, added.priority);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(wifi.isNetworkEnabled(added.networkId));
        assertNull(configured("Hotspot-SFR"));

        // Broadcasting again straight away with only Hotspot-SFR visible still adds nothing.
        scan("Hotspot-SFR");
        broadcast(scanned);
        assertNull(configured("Hotspot-SFR"));

        // A known hotspot that is configured but disabled is enabled again when it is seen.
        wm.disableNetwork(added.networkId);
        // lastCalled is moved 11 seconds into the past, so this broadcast is not skipped as coming
        // too soon after the previous one.
        ReflectionHelpers.setStaticField(NetworkScanReceiver.class, "lastCalled", new Date(System.currentTimeMillis() - 11000));
        scan("Hotspot-TM");
        broadcast(scanned);
        assertTrue(wifi.isNetworkEnabled(added.networkId));
    }
}
