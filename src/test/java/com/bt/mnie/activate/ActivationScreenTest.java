/*
 * Robolectric test of the activation screen with login details typed in. A rejected activation
 * code must leave preferences empty and the screen open. The accepted code must store the username
 * and password, clear firstLaunch, open the main activity and finish the screen.
 */
package com.bt.mnie.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.wispr.CoreActivity;
import com.bt.mnie.wispr.CoreActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivationScreenTest extends AppTest {

    @Test
    public void onlyTheRightCodeStoresTheLoginAndOpensTheMainScreen() {
        ActivationScreen screen = Robolectric.buildActivity(ActivationScreen.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        ((EditText) screen.findViewById(R.id.userName)).setText("user@hotspot.example");
        ((EditText) screen.findViewById(R.id.userPassword)).setText("secret1");
        EditText code = (EditText) screen.findViewById(R.id.activationCode);
        code.setText("mxipav4");
        // The first click uses a code the screen rejects, so nothing may be saved, started or
        // finished.
        screen.findViewById(R.id.submitButton).performClick();
        assertTrue(prefs.getAll().isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        code.setText("mxipav41");
        // opens clicks the button and returns the intent for CoreActivity. CLEAR_TOP is checked
        // through a mask, so other flags may be set as well.
        Intent main = CoreActivityTest.opens(screen.findViewById(R.id.submitButton), CoreActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("user@hotspot.example", prefs.getString("username", null));
        assertEquals("secret1", prefs.getString("password", null));
        assertFalse(prefs.getBoolean("firstLaunch", true));
        assertTrue(screen.isFinishing());
    }
}
