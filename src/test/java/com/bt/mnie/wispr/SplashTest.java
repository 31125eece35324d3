/*
 * Tests Splash: after setup a dbupdate.sqlite database with WIFIDATA rows exists, and after two
 * seconds of looper time Splash starts ActivationScreen and finishes. When Splash is stopped
 * before that time passes, nothing is started until it is resumed again.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bt.mnie.activate.ActivationScreen;
import com.bt.mnie.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchCopiesDatabaseThenOpensActivation() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(splash.getDatabasePath("dbupdate.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT ssid FROM WIFIDATA", null);
        // More than one row shows real data was copied, not just an empty table.
        assertTrue(rows.getCount() > 1);
        rows.close();
        db.close();

        // Moves the main looper's clock by two seconds, so the delayed start runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivationScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftEarlyOpensTheNextScreenOnlyOnceBack() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.pause().stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // While stopped, the delay passes without starting anything.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().start().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the restart a second delay leads to ActivationScreen.
        assertEquals(ActivationScreen.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
