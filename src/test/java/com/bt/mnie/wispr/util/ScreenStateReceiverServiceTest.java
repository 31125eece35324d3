/*
 * Tests ScreenStateReceiverService's handling of screen-on broadcasts, using WifiTest's connect,
 * broadcast and nextService. While associated with a network it starts nothing; with Wi-Fi on but
 * no SSID it starts NotificationCleaningService with CLEAN and Wi-Fi is on afterwards; with Wi-Fi
 * off it starts nothing.
 */
package com.bt.mnie.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bt.mnie.test.WifiTest;
import com.bt.sputnik.wispr.NotificationCleaningService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ScreenStateReceiverServiceTest extends WifiTest {

    @Test
    public void screenOnWhileNotAssociatedCyclesWifiAndCleansNotification() {
        ServiceController<ScreenStateReceiverService> service =
                Robolectric.buildService(ScreenStateReceiverService.class).create();
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        connect("Hotspot-WISPr");
        broadcast(screenOn);
        // Associated with a network, so no service is started.
        assertNull(nextService());

        connect(null);
        broadcast(screenOn);
        Intent clean = shadowOf(app).getNextStartedService();
        assertEquals("CLEAN", clean.getAction());
        assertEquals(NotificationCleaningService.class.getName(), clean.getComponent().getClassName());
        // Wi-Fi is on after the broadcast.
        assertTrue(wm.isWifiEnabled());

        wm.setWifiEnabled(false);
        broadcast(screenOn);
        // With Wi-Fi off the broadcast starts no service.
        assertNull(nextService());
        service.destroy();
    }
}
