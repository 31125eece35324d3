/*
 * Shows the shared setup form as a settings editor. onCreate loads the saved username and password
 * from default shared preferences into the email and password boxes, hides the forgotten-password
 * text and setup title, and wires the activate and cancel buttons to one click listener. Activate
 * runs doCredentialsCheck, which either alerts about an empty field or calls saveSettings and
 * finishes the screen. Cancel just finishes. Whenever the activity stops, onStop copies whatever
 * is in the boxes into separate temporary preference keys, so those keys are written after a save
 * and after a cancel alike.
 */
package com.bt.mnie.welcomescreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bt.mnie.hotspot.CustomButtonBold;
import com.bt.mnie.hotspot.CustomText;
import com.bt.mnie.hotspot.CustomTextBold;
import com.bt.mnie.mx.R;

/**
 * SetupScreen (also known as settings screen)
 * Presents form screen for editing of settings in app
 */
public class SetupScreen extends Activity {
    private static final String TAG = SetupScreen.class.getName();
    public static final String VIEW = "com.bt.mnie.wispr.welcomescreens.SetupScreen";
    private static String FORGOTTEN_ADDRESS = "http://www.hotspot-provider.example/help/forgotten-password.jsp";
    CustomButtonBold  activateButton;
    LinearLayout agreeLayout;
    boolean loaded = false;
    boolean hasInternetConnectivity = false;

    private TextWatcher inputTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };
    
    private View.OnKeyListener emailKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false leaves every key event unconsumed, so the EditText still handles
			// typing normally.
			return false;
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate entered");
        
        super.onCreate(savedInstanceState);
        
        // Get rid of the title bar
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        // Get the view associated with this activity
        setContentView(R.layout.welcome_setup_screen);

        // Get some buttons and stuff that we need to work with
        activateButton = (CustomButtonBold)findViewById(R.id.activateButton);
        // buttonListener is a field initializer, so it already exists when onCreate runs even
        // though it is declared further down the class.
        activateButton.setOnClickListener(buttonListener);
        activateButton.setTransformationMethod(null); // Don't convert text in button to upper case
        EditText emailBox = (EditText) findViewById(R.id.emailAddressBox);
        emailBox.setOnKeyListener(emailKeyListener);
        emailBox.addTextChangedListener( inputTextWatcher );
        
        
        // Because this is the settings screen, not sign-up, make the agree to terms checkbox
        // invisible so it's not shown
        agreeLayout = (LinearLayout)findViewById(R.id.optinContainer);
        agreeLayout.setVisibility(View.GONE);

        EditText passBox = (EditText) findViewById(R.id.passwordBox);
        // An absent password key yields the empty-string default, which leaves the box blank.
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_password),"");
        passBox.setText(password);
     
        String email = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_username),"");
        // An empty saved username, whether the key is absent or holds an empty value, shows the
        // opt-in container again after it was hidden just above. Otherwise the saved username
        // fills the email box and the container stays hidden.
        if( email.length() == 0 )
        {
        	agreeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            emailBox.setText(email);
        }
        
        // Set heading text appropriately
        CustomText headerText = (CustomText) findViewById(R.id.headerText);
        headerText.setText(R.string.settings_editTitle);
        
        // Remove the forgotten text view because it's not needed
        CustomText forgottenText = (CustomText) findViewById(R.id.forgottenText);
        forgottenText.setVisibility(View.GONE);
        // also remove the setup title which is not needed
        CustomTextBold setupTitle = (CustomTextBold)findViewById(R.id.setup_title);
        setupTitle.setVisibility(View.GONE);

        // Button for cancel
        CustomButtonBold cancelButton = (CustomButtonBold)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener( buttonListener );
        cancelButton.setVisibility(View.VISIBLE);

        activateButton.setTransformationMethod(null); // Don't convert text in button to upper case
        cancelButton.setTransformationMethod(null);
        
        loaded = true;
    }

    /**
     * Resolves the string resource id to text and delegates to the String overload.
     */
    private void showAlertDialog( int messageID ) {
    	String message = getString(messageID);
    	showAlertDialog(message);
    }
    
    private void showAlertDialog( String message ) {
    	// Builds a cancelable dialog with a single OK button. Its null listener means pressing OK
    	// only dismisses the dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(message)
	           .setCancelable(true)
	           .setPositiveButton("OK", null);
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
    private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Dispatches on the clicked view's id. Each view matches at most one branch, so the
			// independent ifs never run more than one action.
			if (view.getId() == R.id.activateButton)
			{
				doCredentialsCheck();
			}
			if (view.getId() == R.id.forgottenText) {
				Intent i = new Intent();
				i.setAction("android.intent.action.VIEW");
				i.setData(Uri.parse(FORGOTTEN_ADDRESS));
				startActivity(i);
			}
			if (view.getId() == R.id.cancelButton) {
				finish();
			}
		}
	};	
	
    /**
     * Reads both boxes afresh by id and checks the email first, so with both empty only the email
     * error is shown. A single space counts as non-empty. Settings are saved and the activity
     * finished only when both fields have text.
     */
    private void doCredentialsCheck() {
    	
    	EditText emailBox = (EditText) findViewById(R.id.emailAddressBox);
        EditText passBox = (EditText) findViewById(R.id.passwordBox);
    	
        if ( emailBox.getText().length() == 0) {
        	showAlertDialog(R.string.setup_emailError);
        } else if (passBox.getText().length() == 0) {
        	showAlertDialog(R.string.setup_passwordError);
        } else {
        	saveSettings ();
        	finish();
        }
    }
    
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    }
    
    /**
     * Sets the pref_btcust flag to true and stores the raw box text as username and password.
     * commit writes synchronously, so the values are on disk before doCredentialsCheck calls
     * finish.
     */
    private void saveSettings() {
      EditText emailBox = (EditText) findViewById(R.id.emailAddressBox);
      EditText passBox = (EditText) findViewById(R.id.passwordBox);
      
      SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);
      SharedPreferences.Editor e = prefs.edit();
      e.putBoolean(this.getString(R.string.pref_btcust), true);
      e.putString(this.getString(R.string.pref_username), emailBox.getText().toString());
      e.putString(this.getString(R.string.pref_password), passBox.getText().toString());
      e.commit();
      
    }
	@Override
	protected void onStop() {
		
		// Runs on every stop, including after finish from save or cancel and when another screen
		// covers this one, so the temp keys always hold the latest box contents. The views are
		// read before super.onStop is called.
		EditText emailBox = (EditText) findViewById(R.id.emailAddressBox);
		EditText passBox = (EditText) findViewById(R.id.passwordBox);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(this.getString(R.string.pref_temp_username), emailBox.getText().toString());
		e.putString(this.getString(R.string.pref_temp_password), passBox.getText().toString());
		e.commit();
		
		super.onStop();
	}
}
