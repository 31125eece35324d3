/*
 * Edits connection notification preferences: a master alert checkbox and dependent vibrate and
 * sound checkboxes, each stored under its own key in default shared preferences. onCreate reads
 * all three, each defaulting to true, and greys or colours the dependent labels to match the
 * master box before attaching listeners. The master listener forces both dependent boxes to its
 * own state and enables or disables them, while the dependent listeners save only their own key.
 * The final setEnabled calls keep the dependent boxes inactive whenever alerts are off.
 */
package com.bt.mnie.settingsScreens;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bt.mnie.hotspot.CustomText;
import com.bt.mnie.mx.R;

public class Notifications extends Activity {
    private static final String TAG = Notifications.class.getName();
    
	private CheckBox alertConnectBox;
	private CheckBox soundBox;
	private CheckBox vibrateCheckbox;
	private CustomText alert;
    private CustomText sound;
    private CustomText vibrate;
	
    
    public static final int CLOSE_ID = Menu.FIRST + 0;

    public static final String VIEW = "com.bt.mnie.wispr.Splash";
    
    
	
	public void onCreate (Bundle SavedInstanceState){
		super.onCreate(SavedInstanceState);
		Log.d(TAG, "onCreate entered");
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		
		setContentView (R.layout.settings_notifications);
		// The views use generic ids; as assigned here, checkBox1 is the alert box, checkBox2 is
		// vibrate and checkBox3 is sound.
		alertConnectBox = (CheckBox) this.findViewById(R.id.checkBox1);
		vibrateCheckbox = (CheckBox) this.findViewById(R.id.checkBox2);
		soundBox = (CheckBox) this.findViewById(R.id.checkBox3);
		alert = (CustomText) this.findViewById(R.id.alert);
		vibrate = (CustomText) this.findViewById(R.id.vibrate);
		sound = (CustomText) this.findViewById(R.id.sound);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Notifications.this);
		
			// These setChecked calls happen before any listener is attached, so loading stored
			// values writes nothing back.
			alertConnectBox.setChecked(prefs.getBoolean(getString(R.string.pref_connectNotificationsEnable), true));
			vibrateCheckbox.setChecked(prefs.getBoolean(getString(R.string.pref_connectionVibrate), true));
			soundBox.setChecked(prefs.getBoolean(getString(R.string.pref_connectionRingtone), true));
	    
	    // Only label colours are set here; the enabled state of the dependent boxes is set at the
	    // end of onCreate.
	    if (alertConnectBox.isChecked()) {
	    	sound.setTextColor(getResources().getColor(R.color.body_text));
	    	vibrate.setTextColor(getResources().getColor(R.color.body_text));
	    } else {
	    	sound.setTextColor(getResources().getColor(R.color.bt_grey));
	    	vibrate.setTextColor(getResources().getColor(R.color.bt_grey));
	    }
	    
	    alertConnectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Activity a = Notifications.this;
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences (a).edit ();
				// Toggling the master box resets both dependent boxes to match, so switching
				// alerts back on re-enables sound and vibrate rather than restoring earlier
				// choices.
				if(isChecked){
					soundBox.setChecked(true);
					soundBox.setEnabled(true);
					sound.setTextColor(Notifications.this.getResources().getColor(R.color.body_text));
					vibrateCheckbox.setChecked(true);
					vibrateCheckbox.setEnabled(true);
					vibrate.setTextColor(Notifications.this.getResources().getColor(R.color.body_text));
				} else {
					// These setChecked calls also fire the vibrate and sound listeners, and each
					// commits its own key before this listener writes all three below.
					soundBox.setChecked(false);
					soundBox.setEnabled(false);
					sound.setTextColor(Notifications.this.getResources().getColor(R.color.bt_grey));
					vibrateCheckbox.setChecked(false);
					vibrateCheckbox.setEnabled(false);
					vibrate.setTextColor(Notifications.this.getResources().getColor(R.color.bt_grey));
				}
				// All three keys are written with the master value, so after unchecking alerts,
				// the alert, vibrate and ringtone keys are each stored as false.
				e.putBoolean (a.getString(R.string.pref_connectNotificationsEnable), isChecked);
				e.putBoolean (a.getString(R.string.pref_connectionVibrate), isChecked);
				e.putBoolean (a.getString(R.string.pref_connectionRingtone), isChecked);
			
			e.commit();
			}
	   });
	    vibrateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Activity a = Notifications.this;
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences (a).edit ();
				e.putBoolean (a.getString(R.string.pref_connectionVibrate), isChecked);
				e.commit();
			}
	    	
	    });
	    
	    soundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Activity a = Notifications.this;
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences (a).edit ();
				e.putBoolean (a.getString(R.string.pref_connectionRingtone), isChecked);
				e.commit();
			}
	    	
	    });
	    
	    // This runs after the listeners are attached; setEnabled does not fire check listeners, so
	    // no preference changes here.
	    soundBox.setEnabled(alertConnectBox.isChecked());
	    vibrateCheckbox.setEnabled(alertConnectBox.isChecked());

	}
}
