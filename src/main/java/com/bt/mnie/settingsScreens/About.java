/*
 * Shows the app's about screen. On creation it fills a version line from the package manager and
 * the local database adapter, and the license button opens SoftwareLicense through
 * licenseButtonClick.
 */
package com.bt.mnie.settingsScreens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bt.mnie.hotspot.CustomText;
import com.bt.mnie.mx.R;
import com.bt.mnie.mx.SQLiteAdapter;

public class About extends Activity {
    private static final String TAG = About.class.getName();


public static final int CLOSE_ID = Menu.FIRST + 0;

public static final String VIEW = "com.bt.mnie.wispr.Splash";
    
    public void onCreate (Bundle SavedInstanceState){
	Log.d(TAG, "onCreate entered");
	super.onCreate(SavedInstanceState);
	requestWindowFeature (Window.FEATURE_NO_TITLE);	
	setContentView (R.layout.settings_about);
    
    SQLiteAdapter sa = new SQLiteAdapter(getApplicationContext());
    
    final CustomText versionText = (CustomText) findViewById(R.id.about_version);
    
    try {
		// Builds a string such as "Version 2.1 (15 / 3)": the package version name, then its
		// version code and the value from getDBVersion. If the package lookup fails, the label
		// keeps whatever text the layout gave it.
		versionText.setText("Version "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+" ("+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+" / "+sa.getDBVersion()+")");   
	} catch (PackageManager.NameNotFoundException e) {
	}
	
	// disable allcaps on button
    Button license = (Button) findViewById(R.id.licenceButton);
    license.setTransformationMethod(null);

    }


	/**
	 * Opens the license screen with an explicit intent; the View parameter fits Android's layout
	 * click-handler signature.
	 */
	public void licenseButtonClick(View view){
		
		Intent license = new Intent();
		license.setClass(this, SoftwareLicense.class);
		startActivity(license);
		
	}

}
