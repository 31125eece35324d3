/*
 * Runs WISPrLoggerService against the HotspotNetwork test gateway and checks that each action,
 * LOGIN, QUERY, LOGOUT and CERTIFICATE_ERROR, ends in exactly one STATUS broadcast with the
 * expected extras, and that the same status is saved in preferences. start builds the service with
 * Robolectric and calls onHandleIntent directly, so the work finishes before start returns and the
 * assertions can follow at once. notify switches the connect-notifications preference, and the
 * tests check the notifications posted and the CLEAN service started after some outcomes.
 */
package com.bt.sputnik.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import network.HotspotNetwork;

public class WISPrLoggerServiceTest extends AppTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void network() throws Exception {
        // Starting and then resetting the gateway before every test gives each scenario a running
        // gateway in a fresh state, whatever an earlier test did to it.
        HotspotNetwork.start();
        HotspotNetwork.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void logsInQueriesAndLogsOutWithNotification() throws Exception {
        notify(true);
        // A successful login reports response code 50 and the SSID from the intent, is not marked
        // as a query response, and posts a notification that names the SSID.
        assertStatus(start(WISPrLoggerService.class, login("secret1")), "LOGIN_SUCCESS", "50", "Hotspot-WISPr", false);
        assertTrue(shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString().contains("Hotspot-WISPr"));
        // The logoff URL from the gateway's reply is stored for the later LOGOUT.
        assertEquals("https://www.hotspot.example:8443/wbacClose", pref(R.string.wispr_logoutUrl));
        assertEquals("LOGIN_SUCCESS", pref(R.string.wispr_status));
        // Logging in again while the gateway already has a session reports ALREADY_CONNECTED as
        // the detailed status.
        assertStatus(start(WISPrLoggerService.class, login("secret1")), "LOGIN_SUCCESS", "ALREADY_CONNECTED", "Hotspot-WISPr", false);
        // QUERY rebroadcasts the saved status with empty details and with the query-response flag
        // set to true.
        assertStatus(start(WISPrLoggerService.class, new Intent(WISPrLoggerService.QUERY)), "LOGIN_SUCCESS", "", "Hotspot-WISPr", true);

        // After logout the SSID extra is absent and the notification stays until the CLEAN service
        // has run.
        assertStatus(start(WISPrLoggerService.class, new Intent(WISPrLoggerService.LOGOUT)), "LOGOUT_SUCCESS", "", null, false);
        assertEquals(1, notifications.getActiveNotifications().length);
        // The CLEAN intent names its service class, which is started with the same helper and must
        // therefore be an IntentService.
        Intent clean = shadowOf(app).getNextStartedService();
        assertEquals("CLEAN", clean.getAction());
        start(Class.forName(clean.getComponent().getClassName()), clean);
        assertEquals(0, notifications.getActiveNotifications().length);
        // logged out at the gateway: the test page asks for a login again
        assertStatus(start(WISPrLoggerService.class, login("wrong")), "LOGIN_FAILED", "100", "Hotspot-WISPr", false);
    }

    @Test
    public void failuresAndCertificateError() throws Exception {
        // With connect notifications off, a failed login must start no further service.
        notify(false);
        assertStatus(start(WISPrLoggerService.class, login("wrong")), "LOGIN_FAILED", "100", "Hotspot-WISPr", false);
        assertNull(shadowOf(app).getNextStartedService());
        // CERTIFICATE_ERROR only broadcasts and stores that status, with empty details and no
        // SSID.
        assertStatus(start(WISPrLoggerService.class, new Intent(WISPrLoggerService.CERTIFICATE_ERROR)), "CERTIFICATE_ERROR", "", null, false);
        notify(true);
        // With the gateway stopped, login fails with NO_CONNECTION and CLEAN is started, and
        // logout reports LOGOUT_FAILED; the finally block restarts the gateway even if an
        // assertion fails.
        HotspotNetwork.stop();
        try {
            assertStatus(start(WISPrLoggerService.class, login("secret1")), "LOGIN_FAILED", "NO_CONNECTION", "Hotspot-WISPr", false);
            assertEquals("CLEAN", shadowOf(app).getNextStartedService().getAction());
            assertStatus(start(WISPrLoggerService.class, new Intent(WISPrLoggerService.LOGOUT)), "LOGOUT_FAILED", "", null, false);
        } finally {
            HotspotNetwork.start();
        }
        // No notification may remain after these failures.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /**
     * The extras are keyed by the same preference-key strings that the service reads.
     */
    private Intent login(String password) {
        return new Intent(WISPrLoggerService.LOGIN).putExtra(app.getString(R.string.pref_username), "user@hotspot.example")
                .putExtra(app.getString(R.string.pref_password), password).putExtra(app.getString(R.string.pref_ssid), "Hotspot-WISPr");
    }

    private void notify(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_connectNotificationsEnable), on).commit();
    }

    private String pref(int key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(key), null);
    }

    /** Starts the service as Android does and handles the intent; returns the broadcasts sent meanwhile. */
    static List<Intent> start(Class<?> service, Intent intent) {
        // The recorded broadcasts are cleared first, so that only those sent while handling this
        // intent are counted.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        sent.clear();
        // create() runs the service's onCreate; onHandleIntent is protected, so it is called by
        // reflection, on the test thread rather than on a worker thread.
        IntentService s = (IntentService) Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().get();
        ReflectionHelpers.callInstanceMethod(s, "onHandleIntent", ClassParameter.from(Intent.class, intent));
        return sent;
    }

    /**
     * Requires exactly one STATUS broadcast; the queryResponse default is !query, so a missing
     * extra returns the opposite of the expected value and fails, for example with query false the
     * default is true.
     */
    private void assertStatus(List<Intent> sent, String status, String details, String ssid, boolean query) {
        assertEquals(1, sent.size());
        Intent i = sent.get(0);
        assertEquals(WISPrLoggerService.STATUS, i.getAction());
        assertEquals(status, i.getStringExtra(app.getString(R.string.wispr_status)));
        assertEquals(details, i.getStringExtra(app.getString(R.string.wispr_detailedStatus)));
        assertEquals(ssid, i.getStringExtra(app.getString(R.string.wispr_ssid)));
        assertEquals(query, i.getBooleanExtra(app.getString(R.string.wispr_queryResponse), !query));
        assertEquals(status, pref(R.string.wispr_status));
    }
}
