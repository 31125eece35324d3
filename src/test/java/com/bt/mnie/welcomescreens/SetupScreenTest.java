/*
 * Drives the set-up screen the way a user would. It opens the screen from the connect pane, edits
 * the email and password boxes and presses activate or cancel. It then reads the default
 * SharedPreferences and the latest dialog to see what was saved or shown. The pane and opens
 * helpers come from CoreActivityTest.
 */
package com.bt.mnie.welcomescreens;

import static com.bt.mnie.wispr.CoreActivityTest.opens;
import static com.bt.mnie.wispr.CoreActivityTest.pane;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.wispr.CoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SetupScreenTest extends AppTest {

    @Test
    public void connectPaneButtonsOpenSetUp() {
        // pane takes the connect tab's activity from CoreActivity by its tab content id; both
        // buttons there must start SetupScreen.
        Activity connect = pane(Robolectric.buildActivity(CoreActivity.class).setup().get(), R.id.status_view_tabcontent);
        opens(connect.findViewById(R.id.setupNowButton), SetupScreen.class);
        opens(connect.findViewById(R.id.credentialsButton), SetupScreen.class);
    }

    @Test
    public void showsChecksAndSavesTheLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The login is committed before the screen is built, so the screen finds it and fills both
        // boxes.
        prefs.edit().putString("username", "user@hotspot.example").putString("password", "secret1").commit();
        SetupScreen setup = Robolectric.buildActivity(SetupScreen.class).setup().get();
        EditText email = (EditText) setup.findViewById(R.id.emailAddressBox);
        EditText password = (EditText) setup.findViewById(R.id.passwordBox);
        assertEquals("user@hotspot.example", email.getText().toString());
        assertEquals("secret1", password.getText().toString());

        // Checks run email first: an empty email shows its error even though a password is
        // present.
        email.setText("");
        setup.findViewById(R.id.activateButton).performClick();
        assertAlert(setup, R.string.setup_emailError);
        email.setText("jane@hotspot.example");
        password.setText("");
        setup.findViewById(R.id.activateButton).performClick();
        assertAlert(setup, R.string.setup_passwordError);
        // A rejected activation keeps the stored password and leaves the screen open.
        assertEquals("secret1", prefs.getString("password", null));
        assertFalse(setup.isFinishing());

        password.setText("pass123");
        setup.findViewById(R.id.activateButton).performClick();
        // Only a complete pair is saved, together with the isCustomer flag, and the screen closes.
        assertEquals("jane@hotspot.example", prefs.getString("username", null));
        assertEquals("pass123", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("isCustomer", false));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void cancelClosesAndStopKeepsTheTypedText() {
        ActivityController<SetupScreen> controller = Robolectric.buildActivity(SetupScreen.class).setup();
        SetupScreen setup = controller.get();
        ((EditText) setup.findViewById(R.id.emailAddressBox)).setText("typed@hotspot.example");
        ((EditText) setup.findViewById(R.id.passwordBox)).setText("typed1");
        // Cancel finishes the screen; the typed text is checked only after the lifecycle moves on.
        setup.findViewById(R.id.cancelButton).performClick();
        assertTrue(setup.isFinishing());
        // Pausing and stopping store the typed text under the temp keys, while username stays
        // absent because cancel saves no real login.
        controller.pause().stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setup);
        assertEquals("typed@hotspot.example", prefs.getString("tempUsername", null));
        assertEquals("typed1", prefs.getString("tempPassword", null));
        assertFalse(prefs.contains("username"));
    }

    private static void assertAlert(Activity screen, int message) {
        // Reads the most recently shown dialog, so each call checks the alert raised by the click
        // just before it.
        assertEquals(screen.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
