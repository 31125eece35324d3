/*
 * Main settings menu, with buttons that open the setup, about, notifications, connection and help
 * screens, and a checkbox for the find-map tutorial. The tutorial flag lives in default shared
 * preferences under "enableTutorial". onCreate first seeds the box from "showFindTut", and
 * onResume, which follows every onCreate, then sets it from "enableTutorial". A static reference
 * to the latest created instance is kept for getInstance and cleared in onDestroy.
 */
package com.bt.mnie.settingsScreens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bt.mnie.helpScreens.HelpMenu;
import com.bt.mnie.mx.R;
import com.bt.mnie.welcomescreens.SetupScreen;
import com.bt.mnie.wispr.util.FontHelper;

public class SettingsMain extends Activity {
	private static final String TAG = SettingsMain.class.getName();

	/**
	 * Set to the latest created screen in onCreate and cleared when that screen is destroyed.
	 * getInstance returns null until the first onCreate and after that destroy.
	 */
	private static SettingsMain mInstance = null;
	
    public static final String VIEW = "com.bt.mnie.settingsScreens.SettingsMain";
    
    private CheckBox findTutorial;
    
    
	/**
	 * Returns the screen set in onCreate, or null before the first creation and after that screen
	 * is destroyed, so callers must handle null.
	 */
	public static SettingsMain getInstance () {
		return mInstance;
	}
	
	public void onCreate (Bundle SavedInstanceState){
		Log.d(TAG, "onCreate entered");
		super.onCreate(SavedInstanceState);
		mInstance = this;
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.settings_main);
		Button editDetailsButton = (Button) findViewById(R.id.editDetailsButton);
		Button connectionButton = (Button)this.findViewById(R.id.connectionButton);
		Button notificationsButton = (Button)this.findViewById(R.id.notificationsButton);
		Button helpButton = (Button)this.findViewById(R.id.helpButton);
		
		findTutorial = (CheckBox) this.findViewById(R.id.checkBoxShowMap);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsMain.this);
		findTutorial.setChecked(prefs.getBoolean("showFindTut", true));
		// The listener is attached after the initial setChecked, so seeding from "showFindTut"
		// writes nothing.
		findTutorial.setOnCheckedChangeListener(checkListener);

		FontHelper.SetCustomFont(editDetailsButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(connectionButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(notificationsButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(helpButton, "NewBT.ttf", this);
		
		// Clearing the transformation method shows the button labels as written, without a
		// transform such as all caps.
		editDetailsButton.setTransformationMethod(null);
		connectionButton.setTransformationMethod(null);
		notificationsButton.setTransformationMethod(null);
		helpButton.setTransformationMethod(null);
	}

	@Override
	protected void onDestroy() {
		// Only the instance that registered itself clears the field, so an older screen destroyed
		// after a newer one was created does not wipe the newer reference.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showFindTut = prefs.getBoolean("enableTutorial", true);
		// If this changes the box's state, checkListener fires and stores the same value back
		// under "enableTutorial".
		findTutorial.setChecked(showFindTut);

	}
	

    /**
     * Each click handler starts the named screen with an explicit intent and leaves this menu on
     * the back stack.
     */
    public void setupButtonClick(View view){   	
	        Intent i = new Intent();
	        i.setClass(this, SetupScreen.class);
	        startActivity(i);
    }
    
    public void aboutButtonClick(View view){
   	
        Intent i = new Intent();
        i.setClass(this, About.class);
        startActivity(i);
        
    }

	public void notificationsClick(View view){
		
        Intent i = new Intent();
        i.setClass(this, Notifications.class);
        startActivity(i);
      
	}
	
	public void connectionButtonClick(View view){
		
        Intent i = new Intent();
        i.setClass(this, ConnectionSettings.class);
        startActivity(i);
      
	}
	
	public void helpButtonClick(View view){
		
        Intent i = new Intent();
        i.setClass(this, HelpMenu.class);
        startActivity(i);
      
	}

	public void tutorialCheckClicked(View view){
	// When the Find Map tutorial check is clicked
		Activity a = SettingsMain.this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (a);
		SharedPreferences.Editor e = prefs.edit();
			// Saves the clicked box's state under "enableTutorial" and then closes this menu,
			// unlike the listener below, which saves without closing.
			e.putBoolean("enableTutorial", ((CheckBox)view).isChecked());
			e.commit();
			finish();
	}

	private CheckBox.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		// Listen to the option on this screen and save the result so other pieces of code can see it
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				Activity a = SettingsMain.this;
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences (a).edit ();
				// Only findTutorial is matched; any other source commits an empty edit.
				if (buttonView == findTutorial) {
					e.putBoolean ("enableTutorial", isChecked);
				}
				
				e.commit ();

			}
		};
		
}
