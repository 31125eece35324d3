/*
 * Prepares a device for Wi-Fi tests. Before each test it fetches the application, creates its
 * database and takes the WifiManager with its Robolectric shadow. The helpers then script what the
 * app reads: configured networks, the current association, scan results, preferences, broadcasts
 * and started services. Every helper uses the fields set in device(), so none works before that
 * @Before method has run.
 */
package com.bt.mnie.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bt.mnie.mx.DataBaseWrapper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/** Base of the Wi-Fi tests: WIFIDATA copied as Splash does, Robolectric's Wi-Fi shadows as the device. */
public abstract class WifiTest extends AppTest {
    protected Application app;
    protected WifiManager wm;
    protected ShadowWifiManager wifi;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // JUnit runs AppTest's @Before first, so the helper was cleared and getInstance builds a
        // new one tied to this test's application.
        DataBaseWrapper.getInstance(app).createDataBase();
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // wm and wifi are one manager: wm is the Android view that configure and configured use,
        // and wifi is the shadow that sets what the device reports.
        wifi = shadowOf(wm);
    }

    /** Adds the networks (quoted, as Android keeps them) enabled; returns their ids. */
    protected int[] configure(String... ssids) {
        int[] ids = new int[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            WifiConfiguration c = new WifiConfiguration();
            // The name is stored in quotes, the form configured() later compares against.
            c.SSID = "\"" + ssids[i] + "\"";
            ids[i] = wm.addNetwork(c);
            // With false, enableNetwork leaves the other configured networks enabled too.
            wm.enableNetwork(ids[i], false);
        }
        return ids;
    }

    /** Associates with ssid, or with nothing when null. */
    protected void connect(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        // Null gives SCANNING and a disconnected Wi-Fi NetworkInfo; a name gives COMPLETED and a
        // connected one, so WifiManager and ConnectivityManager agree.
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.SCANNING : SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo(ssid != null));
    }

    protected static NetworkInfo wifiInfo(boolean connected) {
        // The network is always marked available; only the state and the connected flag follow the
        // argument.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
    }

    protected void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String s : ssids) {
            ScanResult r = new ScanResult();
            // Scan results keep SSIDs unquoted, unlike the configured networks that configure()
            // adds.
            r.SSID = s;
            results.add(r);
        }
        wifi.setScanResults(results);
    }

    /** Sets a preference by its key's string id: Boolean or String. */
    protected void pref(int key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        // Any value that is not a Boolean is cast to String, so another type throws
        // ClassCastException.
        if (value instanceof Boolean) e.putBoolean(app.getString(key), (Boolean) value);
        else e.putString(app.getString(key), (String) value);
        // commit writes at once, so app code reading the preference right after sees the new
        // value.
        e.commit();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to its receivers before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started service's action, or null when none was started. */
    protected String nextService() {
        // Each call takes one intent off the shadow's queue, so repeated calls walk the started
        // services in order.
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getAction();
    }

    /** The configured network with this unquoted SSID, or null. */
    protected WifiConfiguration configured(String ssid) {
        for (WifiConfiguration c : wm.getConfiguredNetworks())
            if (c.SSID.equals("\"" + ssid + "\"")) return c;
        return null;
    }
}
