/*
 * Checks the settings screens. The settings pane of CoreActivity opens each sub-screen and saves
 * the tutorial checkbox, and ConnectionSettings loads and saves three preferences and starts a
 * login service when auto login is ticked. Notifications enables and greys its sub-options from
 * the alert box, and About shows version text and opens the licence. The pane and opens helpers
 * from CoreActivityTest locate a tab's activity and check that a click starts the expected screen.
 */
package com.bt.mnie.settingsScreens;

import static com.bt.mnie.wispr.CoreActivityTest.opens;
import static com.bt.mnie.wispr.CoreActivityTest.pane;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bt.mnie.helpScreens.HelpMenu;
import com.bt.mnie.mx.DataBaseWrapper;
import com.bt.mnie.mx.R;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.welcomescreens.SetupScreen;
import com.bt.mnie.wispr.CoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsScreensTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences that the screens here read and write; tests set values before
     * launching a screen.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsPaneOpensEachScreenAndSavesTheTutorialCheck() {
        // pane returns the activity hosting the settings tab content of a fully set-up
        // CoreActivity.
        Activity settings = pane(Robolectric.buildActivity(CoreActivity.class).setup().get(), R.id.help_view_tabcontent);
        opens(settings.findViewById(R.id.editDetailsButton), SetupScreen.class);
        opens(settings.findViewById(R.id.connectionButton), ConnectionSettings.class);
        opens(settings.findViewById(R.id.notificationsButton), Notifications.class);
        opens(settings.findViewById(R.id.aboutButton), About.class);
        opens(settings.findViewById(R.id.helpButton), HelpMenu.class);
        CheckBox tutorial = (CheckBox) settings.findViewById(R.id.checkBoxShowMap);
        boolean shown = tutorial.isChecked();
        tutorial.performClick();
        // The old state is passed as the default, so the assertion passes only if the click
        // actually wrote the flipped value.
        assertEquals(!shown, prefs.getBoolean("enableTutorial", shown));
    }

    @Test
    public void connectionSettingsLoadAndSaveAndAutoLoginStartsALogin() {
        // Values are set before launch, so the checkboxes show the loaded state instead of
        // defaults.
        prefs.edit().putBoolean("prioritisationEnable", false).putBoolean("disableSSLAuthCheck", true).commit();
        ConnectionSettings screen = Robolectric.setupActivity(ConnectionSettings.class);
        CheckBox login = (CheckBox) screen.findViewById(R.id.SettingsLoginCheckBox);
        CheckBox priority = (CheckBox) screen.findViewById(R.id.SettingsWiFiPriorityCheckBox);
        CheckBox ssl = (CheckBox) screen.findViewById(R.id.SettingsDisableSSLAuthCheckBox);
        assertFalse(login.isChecked() || priority.isChecked());
        assertTrue(ssl.isChecked());
        // getNextStartedService takes the intent off the shadow's queue, so each call sees only
        // services started since the previous call.
        assertNull(shadowOf(app).getNextStartedService());

        login.performClick();
        assertTrue(prefs.getBoolean("loginAuto", false));
        // Ticking auto login starts a service with the LOGIN action; unticking saves false and
        // starts none.
        assertEquals("com.bt.mnie.wispr.LOGIN", shadowOf(app).getNextStartedService().getAction());
        login.performClick();
        assertFalse(prefs.getBoolean("loginAuto", true));
        assertNull(shadowOf(app).getNextStartedService());
        priority.performClick();
        ssl.performClick();
        // The defaults are the opposite of the expected values, so each check proves a write.
        assertTrue(prefs.getBoolean("prioritisationEnable", false));
        assertFalse(prefs.getBoolean("disableSSLAuthCheck", true));
    }

    @Test
    public void notificationAlertDrivesVibrateAndSound() {
        prefs.edit().putBoolean("connectNotificationsEnable", false).putBoolean("connectionVibrate", false)
                .putBoolean("connectionRingtone", false).commit();
        Notifications screen = Robolectric.setupActivity(Notifications.class);
        CheckBox alert = (CheckBox) screen.findViewById(R.id.checkBox1);
        CheckBox vibrate = (CheckBox) screen.findViewById(R.id.checkBox2);
        CheckBox sound = (CheckBox) screen.findViewById(R.id.checkBox3);
        assertFalse(alert.isChecked());
        assertSubOptions(screen, false, R.color.bt_grey);

        // Ticking the alert ticks and enables vibrate and sound, colours their labels as body text
        // and saves all three as true; each sub-box then saves only its own flag.
        alert.performClick();
        assertSubOptions(screen, true, R.color.body_text);
        assertSaved(true, true, true);
        vibrate.performClick();
        assertSaved(true, false, true);
        sound.performClick();
        assertSaved(true, false, false);
        // Unticking the alert unticks, disables and greys both sub-options and saves all three as
        // false.
        alert.performClick();
        assertSubOptions(screen, false, R.color.bt_grey);
        assertSaved(false, false, false);
    }

    @Test
    public void aboutShowsTheVersionsAndOpensTheLicence() throws Exception {
        DataBaseWrapper.getInstance(app).createDataBase();
        About about = Robolectric.setupActivity(About.class);
        assertEquals("Version 1.0 (1 / 1)", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // opens returns the intent it checked, which then launches SoftwareLicense so its licence
        // text can be read.
        Intent licence = opens(about.findViewById(R.id.licenceButton), SoftwareLicense.class);
        String text = ((TextView) Robolectric.buildActivity(SoftwareLicense.class, licence).setup().get()
                .findViewById(R.id.licenseText)).getText().toString();
        assertTrue(text, text.startsWith("Software licence\n\nThis licence covers your use"));
    }

    /**
     * For each pair of checkbox and label ids, the box's ticked and enabled states must both equal
     * on, and the label must use the given colour resource.
     */
    private void assertSubOptions(Activity screen, boolean on, int colour) {
        for (int[] option : new int[][] {{R.id.checkBox2, R.id.vibrate}, {R.id.checkBox3, R.id.sound}}) {
            CheckBox box = (CheckBox) screen.findViewById(option[0]);
            assertEquals(on, box.isChecked());
            assertEquals(on, box.isEnabled());
            assertEquals(app.getResources().getColor(colour), ((TextView) screen.findViewById(option[1])).getCurrentTextColor());
        }
    }

    private void assertSaved(boolean alert, boolean vibrate, boolean sound) {
        // Each default is the opposite of the expected value, so a missing preference fails
        // instead of passing by default.
        assertEquals(alert, prefs.getBoolean("connectNotificationsEnable", !alert));
        assertEquals(vibrate, prefs.getBoolean("connectionVibrate", !vibrate));
        assertEquals(sound, prefs.getBoolean("connectionRingtone", !sound));
    }
}
