/*
 * Feedback screen whose two buttons each start a LogEmail task: emailUsClick builds a contact
 * email without a log, while sendLogClick also attaches a log dump. Both take their subject and
 * greeting from string resources, and the Boolean passed to execute is never read by LogEmail.
 */
package com.bt.mnie.helpScreens;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.util.FontHelper;

/**
 * Feedback screen
 * 
 */
public class Feedback extends Activity {

	public static final String VIEW = "com.bt.mnie.wispr.helpScreens.Feedback";

	/**
	 * Tag used for Local Logging
	 */
	private static final String TAG = Feedback.class.getName();
	/**
	 * Holds only the most recently started task; each click replaces it with a new instance, since
	 * an AsyncTask can run only once.
	 */
	private LogEmail email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate entered");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Set XML file to use */
		setContentView(R.layout.help_feedback);

		Button mailButton = (Button) findViewById(R.id.Button2);
		Button emailLog = (Button) findViewById(R.id.emailLog);

		FontHelper.SetCustomFont(mailButton, "NewBT.ttf", this);
		FontHelper.SetCustomFont(emailLog, "NewBT.ttf", this);
        
		// Removing the transformation shows both labels as written rather than in the theme's
		// capitals.
		mailButton.setTransformationMethod(null);
        emailLog.setTransformationMethod(null); 
	}

	public void emailUsClick(View target) {
		email = new LogEmail(this, false,  getString(R.string.feedback_email_contact_subject ) , getString(R.string.feedback_email_contact_greeting ));
		email.execute(new Boolean[] { true });
	}

	public void sendLogClick(View target) {

		email = new LogEmail(this, true, getString(R.string.feedback_email_sendlog_subject) , getString(R.string.feedback_email_sendlog_greeting ));
		email.execute(new Boolean[] { true });
	}


}
