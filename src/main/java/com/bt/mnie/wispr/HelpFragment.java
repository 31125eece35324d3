/*
 * Names SettingsMain as the activity class that the ActivityHostFragment base asks for.
 */
package com.bt.mnie.wispr;

import android.app.Activity;

import com.bt.mnie.settingsScreens.SettingsMain;
import com.bt.mnie.wispr.util.ActivityHostFragment;

public class HelpFragment extends ActivityHostFragment {

	@Override
	public Class<? extends Activity> getActivityClass() {
		return SettingsMain.class;
	}

}
