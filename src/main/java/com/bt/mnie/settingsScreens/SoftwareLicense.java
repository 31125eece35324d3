/*
 * Displays the software license: onCreate reads the "SoftwareAgreement.txt" asset line by line,
 * parses it as HTML and shows it in a text view whose links can be tapped.
 */
package com.bt.mnie.settingsScreens;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.bt.mnie.mx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SoftwareLicense extends Activity {
    private static final String TAG = SoftwareLicense.class.getName();

    public static final String VIEW = "com.bt.mnie.settingsScreens.SoftwareLicense";
    
    public void onCreate (Bundle SavedInstanceState){
	Log.d(TAG, "onCreate entered");
	super.onCreate(SavedInstanceState);
	requestWindowFeature (Window.FEATURE_NO_TITLE);	
	setContentView (R.layout.settings_software_license);
	StringBuilder text = null;
	try {
		BufferedReader in = 
		    new BufferedReader(new InputStreamReader(getAssets().open("SoftwareAgreement.txt")));
		
		String line;
		text = new StringBuilder();
		while((line = in.readLine()) != null) text.append(line).append('\n');
		in.close();
	} catch (IOException e) {
		// On a read failure the method returns early, leaving the text view with its layout
		// content.
		return;
	}
	
	TextView license = (TextView)findViewById(R.id.licenseText);
	license.setText(Html.fromHtml(text.toString()), TextView.BufferType.SPANNABLE);
	// LinkMovementMethod makes the link spans from the HTML respond to taps.
	license.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
