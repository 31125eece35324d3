/*
 * Shows a full-screen splash image for 1.5 seconds, then opens the activation screen on first
 * launch or the main screen otherwise. onCreate builds the view in code, picks a portrait or
 * landscape image from the display's shape, sets a default handler for uncaught exceptions and
 * copies the SSID database, stopping the app if that copy fails. The screen switch runs from a
 * delayed handler message rather than from onCreate, which leaves onStop and onRestart free to
 * withdraw and repost it.
 */
package com.bt.mnie.wispr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bt.mnie.activate.ActivationScreen;
import com.bt.mnie.mx.DataBaseWrapper;
import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.util.OmnitureExceptionHandler;

import java.io.IOException;

public class Splash extends Activity {
	private static final String TAG = Splash.class.getName();
	/**
	 * Delay in milliseconds before the close message is handled.
	 */
	private static final int splashTime = 1500;

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Splash.CLOSE_ID) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
				// Defaults to true, so with no stored value the activation screen opens; this
				// class only reads the flag.
				final Boolean isFirstLaunch = prefs.getBoolean(getString(R.string.pref_first_launch), true);
				if (!isFirstLaunch) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), CoreActivity.class);
					// The finish below removes the splash, so Back from the next screen does not
					// return to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();	
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ActivationScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
			super.handleMessage(msg);
		}
	};

	public static final String VIEW = "com.bt.mnie.mx";
	public static final int CLOSE_ID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"Application Started - Splash Screen");
		super.onCreate(savedInstanceState);

		int image = R.drawable.splash;
		boolean isLandscape =  false;
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// Width larger than height selects the landscape image; a square display keeps the
		// portrait one.
		if (d.getWidth() > d.getHeight())
			isLandscape = true;

		if(isLandscape)
		{
			image = R.drawable.splash_landscape;
		}

		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout base = new FrameLayout(getApplicationContext());
		base.setBackgroundColor(getResources().getColor(R.color.bt_dark_violet));
		FrameLayout.LayoutParams baseparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		base.setLayoutParams(baseparams);

		ImageView splashImage = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams imageparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		splashImage.setLayoutParams(imageparams);
		splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		splashImage.setImageResource(image);

		base.addView(splashImage);
		setContentView(base);	

		// force portrait mode in splash if a handset
		boolean isTablet = false;
		// Handsets are told apart by having no TabletView in the current content; portrait is
		// forced only for them.
		if (findViewById(R.id.TabletView) != null) { 
			isTablet = true;
		} else {
			isTablet = false;
		} 

		if(!isTablet) { 
			// force portrait mode in splash if a handset
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} 

		Message splashEndMessage = new Message();
		splashEndMessage.what = CLOSE_ID;
		// handleMessage acts only on CLOSE_ID, so this message alone triggers the screen switch.
		splashHandler.sendMessageDelayed(splashEndMessage, splashTime);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Log.e("DEVICE DENSITY",Float.toString(metrics.density));
		
		// register for any  force close
		Thread.setDefaultUncaughtExceptionHandler(new OmnitureExceptionHandler());

		DataBaseWrapper myDbHelper = DataBaseWrapper.getInstance(
				getApplicationContext());

		try {
			// On failure an Error is thrown, ending the app, since the SSID database cannot be
			// used.
			myDbHelper.createDataBase();

		} catch (IOException e) {
			Log.e(TAG, "Failed to copy the SSID database to the device");
			throw new Error("Unable to use SSID database");
		}
	}

	/** A splash left before its time, or recreated, opens nothing; one that comes back waits again. */
	@Override
	protected void onStop() {
		splashHandler.removeMessages(CLOSE_ID);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Posts a fresh close message with the full delay to replace the one onStop removed.
		splashHandler.sendEmptyMessageDelayed(CLOSE_ID, splashTime);
	}
}
