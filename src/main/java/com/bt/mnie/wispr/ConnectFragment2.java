package com.bt.mnie.wispr;

import android.app.Activity;

import com.bt.mnie.wispr.util.ActivityHostFragment;

public class ConnectFragment2 extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ConnectTabActivity.class;
	}

}
