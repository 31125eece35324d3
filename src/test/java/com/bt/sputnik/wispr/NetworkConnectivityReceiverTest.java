/*
 * Drives the network-connectivity receiver with Wi-Fi broadcasts inside the WifiTest harness and
 * checks which service action it starts and what it stores as the WISPr status preference.
 * connected() sends NETWORK_STATE_CHANGED_ACTION with network info that reports a connection, and
 * wifiState() sends WIFI_STATE_CHANGED_ACTION with a given state. Each scenario first sets
 * preferences and the current SSID through pref and connect, because the receiver reads them when
 * the broadcast arrives.
 */
package com.bt.sputnik.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.WifiTest;

import org.junit.Test;

public class NetworkConnectivityReceiverTest extends WifiTest {

    private void connected() {
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(true)));
    }

    private void wifiState(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    @Test
    public void connectedToHotspotWithCredentialsChecksStatusOrLogsIn() {
        pref(R.string.pref_username, "user@hotspot.example");
        pref(R.string.pref_password, "secret1");
        // With a username and password stored, a connection to this hotspot SSID starts
        // CHECKSTATUS; once pref_loginAuto is true, the same broadcast starts LOGIN instead.
        connect("Hotspot-GIS");
        connected();
        assertEquals("com.bt.mnie.wispr.CHECKSTATUS", nextService());
        pref(R.string.pref_loginAuto, true);
        connected();
        assertEquals("com.bt.mnie.wispr.LOGIN", nextService());
    }

    @Test
    public void unknownSsidNoCredentialsOrWifiOffOnlyClearStatus() {
        pref(R.string.pref_username, "user@hotspot.example");
        pref(R.string.pref_password, "secret1");
        pref(R.string.pref_active, true);
        pref(R.string.wispr_status, "LOGGED_IN");
        // "Cafe" is not a hotspot SSID, so even with credentials and pref_active set, the receiver
        // only starts CLEAN and empties the stored status.
        connect("Cafe");
        connected();
        assertEquals("CLEAN", nextService());
        assertEquals("", prefs().getString(app.getString(R.string.wispr_status), null));

        // On a hotspot SSID but with an empty password and pref_active off, no service is started,
        // yet the status is still cleared.
        pref(R.string.pref_active, false);
        pref(R.string.pref_password, "");
        pref(R.string.wispr_status, "LOGGED_IN");
        connect("Hotspot-GIS");
        connected();
        assertNull(nextService());
        assertEquals("", prefs().getString(app.getString(R.string.wispr_status), null));

        pref(R.string.wispr_status, "LOGGED_IN");
        // Turning Wi-Fi off must also clear a stored LOGGED_IN status.
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals("", prefs().getString(app.getString(R.string.wispr_status), null));
    }

    @Test
    public void disconnectAndWifiOnDisableHotspotsWhenPrioritisationOn() {
        // The returned ids follow the order of the SSIDs given: ids[0] is the hotspot and ids[1]
        // is Home.
        int[] ids = configure("Hotspot-WISPr", "Home");
        connect(null);
        // The cast to Parcelable selects the putExtra overload that stores the supplicant state.
        Intent dormant = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DORMANT);
        broadcast(dormant);
        // With prioritisation off, the disconnect leaves the hotspot configuration enabled.
        assertTrue(wifi.isNetworkEnabled(ids[0]));

        pref(R.string.pref_prioritisationEnable, true);
        broadcast(dormant);
        assertFalse(wifi.isNetworkEnabled(ids[0]));
        assertTrue(wifi.isNetworkEnabled(ids[1]));

        // The hotspot is enabled again by hand so the test can show that WIFI_STATE_ENABLED
        // disables it once more.
        wm.enableNetwork(ids[0], false);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(wifi.isNetworkEnabled(ids[0]));
    }
}
