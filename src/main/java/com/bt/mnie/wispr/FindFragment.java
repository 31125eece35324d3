/*
 * Supplies FindTabActivity as the activity class that ActivityHostFragment requests through
 * getActivityClass.
 */
package com.bt.mnie.wispr;

import android.app.Activity;

import com.bt.mnie.wispr.util.ActivityHostFragment;

public class FindFragment extends ActivityHostFragment {

	
	@Override
	public Class<? extends Activity> getActivityClass() {
		return FindTabActivity.class;
	}

}
