/*
 * Shows an activation form and, when the entered code equals a fixed literal, saves the entered
 * username and password in default shared preferences, clears the first-launch flag and hands over
 * to CoreActivity. onCreate only logs the app version and inflates the form; submitClick does the
 * rest and does nothing at all when the code does not match.
 */
package com.bt.mnie.activate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.CoreActivity;

public class ActivationScreen extends Activity {
	private static final String TAG = "com.bt.mnie.mx";
	public static final int CLOSE_ID = Menu.FIRST;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Stays empty if the package lookup fails, so the log line then shows no version.
		String Version = "";
			try {
				Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName+" ("+
						  getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+")";
			} catch (PackageManager.NameNotFoundException e) {
			}
			
		Log.d(TAG, "Splash Application "+Version+" Launched.");

		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflates the form, then clears the submit button's text transformation so its label
		// shows as written rather than in the theme's capitals.
		setContentView(R.layout.activation_main);
        ((Button)findViewById(R.id.submitButton)).setTransformationMethod(null);
		
	}
	
	public void submitClick(View target) {
        EditText activationCode = (EditText)findViewById(R.id.activationCode);
        
        Log.d(TAG, "submitClick");
        
        /** check for the activation code */
        if (activationCode.getText().toString().equals("mxipav41")) {
        	 
            // retrieve the data
        	EditText userNameControl = (EditText)findViewById(R.id.userName);
        	 EditText userPasswordControl = (EditText)findViewById(R.id.userPassword);
             // make a persistant change
            String userName = userNameControl.getText().toString();
            // retrieve the data
            String userPassword = userPasswordControl.getText().toString();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor e = prefs.edit();
            e.putString(getString(R.string.pref_username), userName);
            e.putString(getString(R.string.pref_password), userPassword);
            e.putBoolean(getString(R.string.pref_first_launch), false);
            // commit() writes synchronously, so CoreActivity started below already sees the saved
            // credentials and the cleared first-launch flag.
            e.commit();
        	
            Intent mainIntent = new Intent(this, CoreActivity.class);
            // CLEAR_TOP reuses a CoreActivity already in the task and removes activities above it;
            // finish() then drops this screen so Back does not return to it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
	}

}
