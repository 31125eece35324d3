/*
 * Tests that InternetConnectivityService, given a QUERY intent, broadcasts one STATUS intent whose
 * CONN_STATUS extra names the kind of connection. The hotspot network is started and reset before
 * each test; its login state, the Wi-Fi SSID set by connectTo, the default SSL socket factory and
 * stopping the network each lead to a different status. query clears the recorded broadcasts,
 * calls onHandleIntent directly on the test thread, and expects exactly one broadcast.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bt.mnie.mx.DataBaseWrapper;
import com.bt.mnie.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import network.HotspotNetwork;

public class InternetConnectivityServiceTest extends AppTest {

    private Application app;

    @Before
    public void network() throws Exception {
        HotspotNetwork.start();
        // Resets login state that an earlier test may have changed.
        HotspotNetwork.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void queryTellsLoginStateOfTheHotspot() {
        assertEquals(InternetConnectivityService.CONNECTION_LEGITBT_DISCONNECTED, query());
        HotspotNetwork.setLoggedIn(true);
        assertEquals(InternetConnectivityService.CONNECTION_LEGITBT_CONNECTED, query());
    }

    @Test
    public void untrustedOrMissingGateway() throws Exception {
        DataBaseWrapper.getInstance(app).createDataBase();
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // a gateway whose certificate is not trusted (empty trust store)
        TrustManagerFactory none = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        none.init(empty);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, none.getTrustManagers(), null);
        // Replaces the process-wide default factory with one that trusts no certificate, so every
        // HTTPS handshake fails; the finally restores it for later tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            connectTo("\"Hotspot-WISPr\"");
            // With the gateway untrusted, the hotspot SSID gives FAKEBT and any other SSID gives
            // NONBT.
            assertEquals(InternetConnectivityService.CONNECTION_FAKEBT, query());
            connectTo("\"Home\"");
            assertEquals(InternetConnectivityService.CONNECTION_NONBT, query());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        HotspotNetwork.stop();
        try {
            // With the network stopped the status is NONE; the finally restarts it even if the
            // assertion fails.
            assertEquals(InternetConnectivityService.CONNECTION_NONE, query());
        } finally {
            HotspotNetwork.start();
        }
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, the form WifiInfo reports.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts the service with QUERY as Android does; returns the status it broadcasts. */
    private String query() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // sent is read again after the call, so it is the shadow's live list; clearing it drops
        // broadcasts from earlier calls.
        sent.clear();
        Intent intent = new Intent(InternetConnectivityService.QUERY);
        // onHandleIntent runs synchronously here, so the broadcast is recorded before the call
        // returns.
        Robolectric.buildService(InternetConnectivityService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(1, sent.size());
        assertEquals(InternetConnectivityService.STATUS, sent.get(0).getAction());
        return sent.get(0).getStringExtra(InternetConnectivityService.CONN_STATUS);
    }
}
