/*
 * Runs the connect pane against the local hotspot network and a scripted Wi-Fi device, and checks
 * which layout it shows after each WisprLoginManager result. The pane starts the service through
 * intents. The test takes these from the shadow application, feeds them to one service instance by
 * hand, waits until the service has stopped itself, and reads the RESULT broadcasts in order. Each
 * test starts from a freshly reset hotspot, a stored login and a device on the hotspot's SSID with
 * a private address. The network is restarted after each test because one test stops it.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bt.mnie.mx.DataBaseWrapper;
import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.welcomescreens.SetupScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.HotspotNetwork;

public class ConnectTabActivityTest extends AppTest {

    /** 192.168.1.5 and 169.254.1.2 as Android's DhcpInfo holds them, first octet in the low byte. */
    private static final int IP = 0x0501A8C0, LINK_LOCAL = 0x0201FEA9;
    private Application app;
    private SharedPreferences prefs;
    private WifiManager wm;
    private ConnectTabActivity pane;

    @Before
    public void setUp() throws Exception {
        HotspotNetwork.start();
        // Starting before resetting keeps the network running whatever an earlier test did to it.
        HotspotNetwork.reset();
        app = RuntimeEnvironment.getApplication();
        // AppTest has just cleared the database helper, so the database is created afresh for this
        // application.
        DataBaseWrapper.getInstance(app).createDataBase();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both keys are set, so the pane treats the user as set up; noCredentialsAsksForSetUp
        // clears them.
        prefs.edit().putString("username", "user@hotspot.example").putString("password", "secret1").commit();
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Default device: Wi-Fi on and associated with the hotspot's SSID at 192.168.1.5.
        wifi("Hotspot-WISPr", IP);
    }

    @After
    public void restartNetwork() throws Exception {
        // errorPathsShowTheNoHotspotLayout stops the network, so it is started again for the next
        // test.
        HotspotNetwork.start();
    }

    @Test
    public void statusCheckOnKnownHotspotOffersLogin() throws Exception {
        // The pane's own status check is kept, so run() executes it.
        pane(false);
        // Only the first three results are compared, since more may follow them.
        assertEquals(Arrays.asList("STEP_ONE", "STEP_TWO", "HOT_SPOT_VALID"), run().subList(0, 3));
        assertEquals(ConnectTabActivity.connectLayout, pane.getCurrentLayout());
        assertEquals("Network: \"Hotspot-WISPr\"", text(R.id.connectSSID));
        // The status check stores the login URL it found, ready for the login step.
        assertEquals("https://www.hotspot.example:8443/login", prefs.getString("wisprLoginUrl", null));
    }

    @Test
    public void logInWithStoredCredentialsOrWrongPassword() throws Exception {
        // With a wrong stored password, the login reaches STEP_THREE and ends with a credentials
        // error.
        prefs.edit().putString("password", "wrong").commit();
        pane(true);
        pane.findViewById(R.id.btnLogin).performClick();
        assertEquals(Arrays.asList("STEP_ONE", "STEP_TWO", "STEP_THREE", "THREE_CREDENTIALS_ERROR"), run());
        assertEquals(ConnectTabActivity.credentialIssueLayout, pane.getCurrentLayout());

        prefs.edit().putString("password", "secret1").commit();
        // After the failure the login button stays disabled; ten seconds of main looper time
        // enable it again.
        assertFalse(pane.findViewById(R.id.btnLogin).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(pane.findViewById(R.id.btnLogin).isEnabled());
        pane.findViewById(R.id.btnLogin).performClick();
        assertEquals(Arrays.asList("STEP_ONE", "STEP_TWO", "STEP_THREE", "THREE_LOGIN_SUCCESS"), run());
        assertEquals(ConnectTabActivity.connectedLayout, pane.getCurrentLayout());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The success notification with id 1 plays a sound from the app's raw resources, as the
        // next line confirms.
        assertEquals("android.resource://com.bt.mnie.mx/2131034113", shadowOf(nm).getNotification(1).sound.toString());
        assertEquals("raw", app.getResources().getResourceTypeName(2131034113));
        // A successful login also stores the logout URL that the logout later uses.
        assertEquals("https://www.hotspot.example:8443/wbacClose", prefs.getString("wisprLogoutUrl", null));
    }

    @Test
    public void loggedInStatusThenLogOut() throws Exception {
        // The hotspot reports the client as logged in, so the status check ends at
        // TWO_ALREADY_CONNECTED without a login step.
        HotspotNetwork.setLoggedIn(true);
        pane(false);
        assertEquals(Arrays.asList("STEP_ONE", "STEP_TWO", "TWO_ALREADY_CONNECTED"), run().subList(0, 3));
        assertEquals(ConnectTabActivity.connectedLayout, pane.getCurrentLayout());

        pane.findViewById(R.id.btnLogout).performClick();
        // Logout runs on its own, producing a single LOGOUT_SUCCESS result.
        assertEquals(Arrays.asList("LOGOUT_SUCCESS"), run());
        assertEquals(ConnectTabActivity.connectLayout, pane.getCurrentLayout());
        // After logout the gateway redirects page requests to its login page again.
        assertEquals(302, statusPage());
    }

    @Test
    public void errorPathsShowTheNoHotspotLayout() throws Exception {
        pane(true);
        // Each step below changes one device or network fact and presses refresh, expecting its
        // own final status and body text while the layout stays noHotspot.
        wm.setWifiEnabled(false);
        refresh("ONE_WIFI_OFF", R.string.wifi_off_description);
        wifi("Hotspot-WISPr", IP);
        // Wi-Fi is back on, but with no active network the check reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh("ONE_NO_CONNECTION", R.string.no_connection_error_description);
        // An empty SSID means no access point is associated.
        wifi("", 0);
        refresh("ONE_NO_AP", R.string.no_ssid_description);
        // An SSID other than the hotspot's, with a normal address, reads as a private hotspot.
        wifi("Cafe", IP);
        refresh("ONE_PRIVATE_HOTSPOT", R.string.private_hotspot_description);
        // The hotspot's SSID with a 169.254 link-local address reads as busy and shows the same
        // body as Wi-Fi off.
        wifi("Hotspot-WISPr", LINK_LOCAL);
        refresh("ONE_HOTSPOT_BUSY", R.string.wifi_off_description);
        // With the hotspot network stopped, a foreign SSID reads as a corporate hotspot, while the
        // hotspot's own SSID fails with an unknown error.
        HotspotNetwork.stop();
        wifi("Cafe", IP);
        refresh("ONE_CORP_HOTSPOT", R.string.corp_hotspot_error_description);
        wifi("Hotspot-WISPr", IP);
        refresh("STATE_FAILED", R.string.unknown_error_description);
    }

    @Test
    public void cancelStopsTheRunningLogin() throws Exception {
        pane(true);
        pane.findViewById(R.id.btnLogin).performClick();
        // The login is run by hand on a service of its own, so the cancel can arrive while it is
        // still in progress.
        WisprLoginManager service = Robolectric.buildService(WisprLoginManager.class).create().get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Polls for up to ten seconds of wall time, idling the main looper so the service's
        // updates reach the pane, until the connecting layout shows.
        for (long end = System.currentTimeMillis() + 10000; pane.getCurrentLayout() != ConnectTabActivity.connectingLayout
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        pane.findViewById(R.id.cancelConnectButton).performClick();
        service.onDestroy(); // what stopService does to the running service
        assertEquals(ConnectTabActivity.stoppedLayout, pane.getCurrentLayout());
        // Cancel stops both the login and the status-check service, login first.
        assertEquals(WisprLoginManager.LOGIN, shadowOf(app).getNextStoppedService().getAction());
        assertEquals(WisprLoginManager.CHECKSTATUS, shadowOf(app).getNextStoppedService().getAction());
        // Waits for the service to stop itself for start id 1: its results begin at STEP_ONE and
        // end at STATE_STOPPED, and the pane stays on the stopped layout.
        List<String> results = finish(service, 1);
        assertEquals("STEP_ONE", results.get(0));
        assertEquals("STATE_STOPPED", results.get(results.size() - 1));
        assertEquals(ConnectTabActivity.stoppedLayout, pane.getCurrentLayout());
        // The cancelled login leaves the client logged out at the gateway.
        assertEquals(302, statusPage());
    }

    @Test
    public void noCredentialsAsksForSetUp() {
        prefs.edit().clear().commit();
        pane(true);
        // Without credentials the pane asks for set-up, pressing login starts no service, and
        // set-up opens SetupScreen.
        assertEquals(ConnectTabActivity.notSetupLayout, pane.getCurrentLayout());
        pane.findViewById(R.id.btnLogin).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        pane.findViewById(R.id.setupNowButton).performClick();
        assertEquals(SetupScreen.class.getName(), shadowOf(pane).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyUnregistersItsReceivers() {
        // The receivers registered before the activity is built are the baseline; after destroy
        // the count must return to it.
        int manifestReceivers = shadowOf(app).getRegisteredReceivers().size();
        Robolectric.buildActivity(ConnectTabActivity.class).setup().destroy();
        assertEquals(manifestReceivers, shadowOf(app).getRegisteredReceivers().size());
    }

    /** What the gateway answers a page request: 302 to its login page until the client logs in. */
    private static int statusPage() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL("http://status.example/").openConnection();
        // Redirects are not followed, so a redirect itself yields 302 instead of the code of the
        // page it points to.
        page.setInstanceFollowRedirects(false);
        return page.getResponseCode();
    }

    /** Opens the pane; its own status checks are dropped unless asked for. */
    private void pane(boolean dropChecks) {
        pane = Robolectric.buildActivity(ConnectTabActivity.class).setup().get();
        // Broadcasts sent while the pane was built are cleared, so later result lists hold only
        // what follows.
        shadowOf(app).clearBroadcastIntents();
        // The empty loop takes each started service off the queue, dropping the pane's own status
        // checks.
        while (dropChecks && shadowOf(app).getNextStartedService() != null) {
        }
    }

    private String text(int id) {
        return ((TextView) pane.findViewById(id)).getText().toString();
    }

    private void refresh(String status, int body) throws Exception {
        pane.findViewById(R.id.nohotspot_refreshButton).performClick();
        List<String> results = run();
        // Only the last result is checked, since each refresh runs the earlier steps first.
        assertEquals(status, results.get(results.size() - 1));
        assertEquals(ConnectTabActivity.noHotspotLayout, pane.getCurrentLayout());
        assertEquals(app.getString(body), text(R.id.noHotspotBody));
    }

    /** Runs the WisprLoginManager intents the app started in one service, as Android would, and returns the results it broadcast. */
    private List<String> run() throws InterruptedException {
        // One service instance receives every WisprLoginManager start, numbered 1, 2, 3 as start
        // ids, as Android numbers them; intents for other services are drained and skipped.
        WisprLoginManager service = Robolectric.buildService(WisprLoginManager.class).create().get();
        int n = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(WisprLoginManager.class.getName())) {
                service.onStartCommand(i, 0, ++n);
            }
        }
        // n is the last start id given; with three intents the wait ends when the service calls
        // stopSelf(3).
        return finish(service, n);
    }

    private List<String> finish(WisprLoginManager service, int n) throws InterruptedException {
        // Waits up to thirty seconds of wall time for the service to stop itself with the last
        // start id.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(service).getStopSelfId() < n && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        service.onDestroy();
        // Idling after onDestroy runs what the service posted to the main thread, so the pane has
        // applied the results before the caller checks its layout.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<String>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // Only RESULT broadcasts count, and their LOGIN_RESULT values form the list in the
            // order they were sent.
            if (b.getAction().equals(WisprLoginManager.RESULT)) {
                results.add(b.getStringExtra(WisprLoginManager.LOGIN_RESULT));
            }
        }
        // Cleared so the next run or finish call returns only its own results.
        shadowOf(app).clearBroadcastIntents();
        return results;
    }

    private void wifi(String ssid, int ip) {
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // An empty SSID means no association, with network id -1 and SCANNING; any other name
        // becomes network 1 in COMPLETED.
        shadowOf(info).setNetworkId(ssid.isEmpty() ? -1 : 1);
        shadowOf(info).setSupplicantState(ssid.isEmpty() ? SupplicantState.SCANNING : SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // ip uses DhcpInfo's byte order, as the constants above show; 0 sets no address.
        dhcp.ipAddress = ip;
        shadowOf(wm).setDhcpInfo(dhcp);
        // A connected Wi-Fi network is always made active, so a test that wants none overrides it
        // afterwards, as the error-path test does.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }
}
