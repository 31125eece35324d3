/*
 * Robolectric tests of the main screen, which holds three panes (Connect, Find, Settings) as
 * fragments that each host an activity, and switches between them with three buttons. Each test
 * builds a fresh CoreActivity with setup() and reads its fragment manager and views. pane and
 * opens are public static so other tests in the package can use them: pane unwraps the hosted
 * activity from a container, and opens reads the next started activity from the application's
 * shadow. assertPanes and assertHosts check a pane's layout weight, button art and hosted class,
 * always in the order Connect, Find, Settings.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bt.mnie.mx.R;
import com.bt.mnie.settingsScreens.SettingsMain;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.wispr.util.ActivityHostFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CoreActivityTest extends AppTest {

    @Test
    public void showsConnectFindAndSettingsPanes() {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        List<Fragment> panes = core.getSupportFragmentManager().getFragments();
        // Exactly three fragments, one per pane, so an extra fragment added by the screen fails
        // here.
        assertEquals(3, panes.size());
        assertHosts(core, R.id.status_view_tabcontent, ConnectTabActivity.class);
        assertHosts(core, R.id.map_view_tabcontent, FindTabActivity.class);
        assertHosts(core, R.id.help_view_tabcontent, SettingsMain.class);
    }

    @Test
    public void buttonsSwitchPanesAndArtAndRefreshFindAndSettings() {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(core);
        // The flag is set before the Find click so the assertion after it can show that the Find
        // pane was resumed, because that resume turns the flag off.
        prefs.edit().putBoolean("enableTutorial", true).commit();
        core.findViewById(R.id.mapbutton).performClick();
        // Weights 0, 1, 0 mean only the selected pane takes the row's space; the art arguments
        // follow the same pane order.
        assertPanes(core, 0, 1, 0, R.drawable.connect_btn_unselected_android, R.drawable.find_btn_selected_android,
                R.drawable.help_btn_unselected_android);
        assertFalse("Find pane resumed", prefs.getBoolean("enableTutorial", true));

        // The checkbox is unchecked and the flag reset so that the Settings click can show that
        // its resume reads the flag back into the checkbox.
        CheckBox tutorial = (CheckBox) pane(core, R.id.help_view_tabcontent).findViewById(R.id.checkBoxShowMap);
        tutorial.setChecked(false);
        prefs.edit().putBoolean("enableTutorial", true).commit();
        core.findViewById(R.id.helpbutton).performClick();
        assertPanes(core, 0, 0, 1, R.drawable.connect_btn_unselected_android, R.drawable.find_btn_unselected_android,
                R.drawable.help_icon_pressed);
        assertTrue("Settings pane resumed", tutorial.isChecked());

        core.findViewById(R.id.statusbutton).performClick();
        assertPanes(core, 1, 0, 0, R.drawable.connect_btn_selected_android, R.drawable.find_btn_unselected_android,
                R.drawable.help_btn_unselected_android);
    }

    /** The activity that the main screen's pane in this container hosts. */
    public static Activity pane(CoreActivity core, int container) {
        // The cast expects the container to hold an ActivityHostFragment; an empty container gives
        // a NullPointerException and any other fragment a ClassCastException.
        return ((ActivityHostFragment) core.getSupportFragmentManager().findFragmentById(container)).getHostedActivity();
    }

    /** Clicks the button and checks that the app started the screen; returns the screen's intent. */
    public static Intent opens(View button, Class<? extends Activity> screen) {
        button.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and it gives null when the click started nothing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", next);
        // Compares fully qualified names, so a same-named class from another package does not
        // pass.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * art is read by index 0 to 2, so fewer than three values throw
     * ArrayIndexOutOfBoundsException; weights are compared with a delta of 0, so they must match
     * exactly.
     */
    private static void assertPanes(CoreActivity core, float connect, float find, float settings, int... art) {
        int[] panes = {R.id.status_view_tabcontent, R.id.map_view_tabcontent, R.id.help_view_tabcontent};
        int[] buttons = {R.id.statusbutton, R.id.mapbutton, R.id.helpbutton};
        float[] weights = {connect, find, settings};
        for (int i = 0; i < 3; i++) {
            assertEquals(weights[i], ((LinearLayout.LayoutParams) core.findViewById(panes[i]).getLayoutParams()).weight, 0);
            // getCreatedFromResId gives the drawable resource the background was loaded from, so a
            // background built some other way fails the check.
            assertEquals(art[i], shadowOf(core.findViewById(buttons[i]).getBackground()).getCreatedFromResId());
        }
    }

    private static void assertHosts(CoreActivity core, int container, Class<?> hosted) {
        ActivityHostFragment pane = (ActivityHostFragment) core.getSupportFragmentManager().findFragmentById(container);
        assertEquals(hosted, pane.getHostedActivity().getClass());
        // A non-null view shows the hosted activity's content was inflated into the pane, not just
        // that the fragment was added.
        assertNotNull(pane.getView());
    }
}
