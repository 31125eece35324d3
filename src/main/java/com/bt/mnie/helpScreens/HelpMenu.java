package com.bt.mnie.helpScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bt.mnie.mx.R;
import com.bt.mnie.settingsScreens.About;
import com.bt.mnie.wispr.util.FontHelper;

/**
 * 
 * This class is the main Help view, under the Help Tab. This menu has
 * the following options: FAQs, About, Feedback, Report a Hotspot.
 * 
 */
public class HelpMenu extends Activity {
	

	
	public static final String VIEW = "com.bt.mnie.wispr.helpScreens.HelpMenu";

	/**
	 * Tag used for Local Logging
	 */
	private static final String TAG = HelpMenu.class.getName();
	private LogEmail email;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate entered");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		/* Set XML file to use */
		setContentView(R.layout.help_main);
		
		/* Get references to the individual menu options. */
		Button faqButton = (Button) findViewById(R.id.faqButton);
		Button aboutButton = (Button) findViewById(R.id.aboutButton);
		Button feedButton = (Button) findViewById(R.id.feedButton);
		Button reportButton = (Button) findViewById(R.id.reportButton);
		
		/* Apply styling here for chosen font. */
		FontHelper.SetCustomFont(faqButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(aboutButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(feedButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(reportButton, "NewBT.ttf", this);
		
		faqButton.setTransformationMethod(null);
		aboutButton.setTransformationMethod(null);
		feedButton.setTransformationMethod(null);
		reportButton.setTransformationMethod(null);
	
	}
	public void faqsButtonClick(View target) {
		Intent i = new Intent();
		i.setClass(HelpMenu.this, FAQs.class);
		startActivity(i);
	}
	public void aboutButtonClick(View target) {
		Intent i = new Intent();
		i.setClass(HelpMenu.this, About.class);
		startActivity(i);
	}
	public void feedbackButtonClick(View target) {
		Intent i = new Intent();
		i.setClass(HelpMenu.this, Feedback.class);
		startActivity(i);
	}
	public void reportHotspotButtonClick(View target) {
		
		email = new LogEmail(this,true ,  getString(R.string.help_email_reporthotspot_subject) , getString(R.string.help_email_reporthotspot_greeting ));
		email.execute(new Boolean[] { true });
		
	}
	
	


}
