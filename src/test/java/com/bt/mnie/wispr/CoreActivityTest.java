package com.bt.mnie.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import com.bt.mnie.mx.R;
import com.bt.mnie.settingsScreens.SettingsMain;
import com.bt.mnie.test.AppTest;
import com.bt.mnie.wispr.util.ActivityHostFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class CoreActivityTest extends AppTest {

    @Test
    public void showsConnectFindAndSettingsPanes() {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        List<Fragment> panes = core.getSupportFragmentManager().getFragments();
        assertEquals(3, panes.size());
        assertHosts(core, R.id.status_view_tabcontent, ConnectTabActivity.class);
        assertHosts(core, R.id.map_view_tabcontent, FindTabActivity.class);
        assertHosts(core, R.id.help_view_tabcontent, SettingsMain.class);
    }

    private static void assertHosts(CoreActivity core, int container, Class<?> hosted) {
        ActivityHostFragment pane = (ActivityHostFragment) core.getSupportFragmentManager().findFragmentById(container);
        assertEquals(hosted, pane.getHostedActivity().getClass());
        assertNotNull(pane.getView());
    }
}
