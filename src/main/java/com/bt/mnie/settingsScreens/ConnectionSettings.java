/*
 * Lets the user toggle three connection options held in default shared preferences: automatic
 * login, Wi-Fi prioritisation and disabling the SSL authentication check. onCreate loads each box
 * from its preference key, then attaches one shared listener that writes any change straight back,
 * so other code reading the same keys sees it. Turning automatic login on also starts the login
 * service.
 */
package com.bt.mnie.settingsScreens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bt.mnie.mx.R;

public class ConnectionSettings extends Activity {
	private static final String TAG = ConnectionSettings.class.getName();
    
    private CheckBox loginBox;
    private CheckBox priorityBox;
    private CheckBox disableSSLAuthBox;    
    
    public static final int CLOSE_ID = Menu.FIRST + 0;

    public static final String VIEW = "com.bt.mnie.wispr.Splash";
 
    
	
	public void onCreate (Bundle SavedInstanceState){
		Log.d(TAG, "onCreate entered");
		super.onCreate(SavedInstanceState);
		
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.settings_connection);

        loginBox = (CheckBox) this.findViewById(R.id.SettingsLoginCheckBox);
        priorityBox = (CheckBox) this.findViewById(R.id.SettingsWiFiPriorityCheckBox);
        disableSSLAuthBox = (CheckBox) this.findViewById(R.id.SettingsDisableSSLAuthCheckBox);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionSettings.this);

        // When nothing is stored yet, auto login defaults to off, prioritisation to on and the SSL
        // check disable to off.
        loginBox.setChecked(prefs.getBoolean(getString(R.string.pref_loginAuto), false));
        priorityBox.setChecked(prefs.getBoolean(getString(R.string.pref_prioritisationEnable), true));
        disableSSLAuthBox.setChecked(prefs.getBoolean(getString(R.string.pref_disableSSLAuthCheck), false));

        // Listeners are attached only after the initial setChecked calls, so loading saved values
        // neither writes them back nor starts a login.
        loginBox.setOnCheckedChangeListener(checkListener);
        priorityBox.setOnCheckedChangeListener(checkListener);
        disableSSLAuthBox.setOnCheckedChangeListener(checkListener);
	
	}



	private CheckBox.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
	// Listen to the options on this screen and save the result so other pieces of code can see it
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
			Activity a = ConnectionSettings.this;
			SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences (a).edit ();
			
			// The source box is matched by identity, and each change commits only its own key; the
			// other keys are left untouched in the editor.
			if (buttonView == loginBox) {
				e.putBoolean (a.getString(R.string.pref_loginAuto), isChecked);
				if (isChecked) {
					// Checking auto login sends an implicit service intent with this action, so a
					// login attempt starts at once; unchecking only saves the flag.
					Intent statusIntent = new Intent("com.bt.mnie.wispr.LOGIN");
					startService(statusIntent);
				}
			}
			if (buttonView == priorityBox) {
				e.putBoolean (a.getString(R.string.pref_prioritisationEnable), isChecked);
			}
			
			if (buttonView == disableSSLAuthBox) {
				e.putBoolean (a.getString(R.string.pref_disableSSLAuthCheck), isChecked);
			}

			e.commit ();

		}
	};
	
}
