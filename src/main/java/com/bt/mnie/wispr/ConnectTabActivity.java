/*
 * Shows the hotspot login state as one of eight full-screen layouts stacked in a single frame, and
 * drives login, logout and status-check services by starting and stopping explicit intents.
 * Results come back as "com.bt.mnie.wispr.RESULT" broadcasts. wisprManagerReceiver maps their
 * "query_result" string to a layout, a loading-bar level and error text. A second receiver watches
 * Wi-Fi network and radio changes and, when credentials are stored and auto-login is on, starts
 * the login service again. setCurrentLayout is the one place that switches screens, and every view
 * is looked up in onCreate, so broadcasts and clicks depend on onCreate having run first.
 */
package com.bt.mnie.wispr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bt.mnie.hotspot.CustomButton;
import com.bt.mnie.hotspot.CustomButtonBold;
import com.bt.mnie.hotspot.CustomText;
import com.bt.mnie.hotspot.CustomTextBold;
import com.bt.mnie.mx.R;
import com.bt.mnie.welcomescreens.SetupScreen;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.mnie.wispr.util.ScreenStateReceiverService;
import com.bt.sputnik.wispr.NetworkScanReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConnectTabActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Indices into the layouts array, and the values held by currentLayout; they run from 0 to 7
	 * with no gaps.
	 */
	public static final int connectingLayout = 1;
	public static final int connectedLayout = 0;
	public static final int credentialIssueLayout = 2;
	public static final int noHotspotLayout = 3;
	public static final int nonBtLayout = 4;
	public static final int notSetupLayout = 5;
	public static final int stoppedLayout = 6;
	public static final int connectLayout = 7;
	
	private static final String TAG = ConnectTabActivity.class.getName();
	/**
	 * Starts at -1, which matches no layout, so the first setCurrentLayout call always differs
	 * from it and takes effect.
	 */
	private int currentLayout = -1;

	protected int waitingLayout = -1;

	private SharedPreferences mPreferences;

	private CustomButton logInButton;
	private CustomButton logOutButton;
	private CustomButtonBold cancelConnectButton;
	private CustomButtonBold setupNowButton;
	private CustomButtonBold btUserButton;
	
	View[] layouts;
	private ClipDrawable loadingBarTop;
	private CustomText connectingText;
	private CustomText connectedStatusText;
	private CustomTextBold noHotspotStatusText;
	private CustomTextBold noHotspotBodyText;
	private CustomTextBold noHotspotTitleText;
	private CustomText noHotspotSSID;
	private CustomText connectedSSID;
	private CustomText connectSSID;
	

	private Boolean connecting = false;
	
	/** 
	 * Re-enables the login buttons after a delay, once they have been
	 * disabled by disableAuthentication()
	 */
	private static Handler enableButtonsHandler = new Handler() {
	 	// The message carries the activity in obj because the handler is static and keeps no
	 	// reference of its own; only what == 1 triggers the re-enable.
	 	public void handleMessage(Message msg)
	 	{
	 		if (msg.what == 1)
	 			((ConnectTabActivity)msg.obj).enablebuttons();

	 		super.handleMessage(msg);
	 	}
	};
	
	 /**
	  * Needs a non-null extras bundle and a "query_result" string; if either is missing, the
	  * equalsIgnoreCase calls below throw a NullPointerException.
	  */
	 private final BroadcastReceiver wisprManagerReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	        	// Handle intent   
	        	String status = intent.getExtras().getString("query_result");
	        	String ssid = intent.getExtras().getString("ssid_result");
	        	String responseCode = intent.getExtras().getString("response_code");
	        	// Refreshes the timestamp of the screen shown before this status; if the status
	        	// moves to another screen, setCurrentLayout refreshes that screen's text as well.
	        	ConnectTabActivity.this.setUpdateText();
	        	
	        	Log.i(TAG, "ConnectTab Received message: " + status);
	        	
	        	// Only STATE_FAILED and STATE_STOPPED are matched ignoring case; every later check
	        	// uses case-sensitive equals or startsWith.
	        	if (status.equalsIgnoreCase("STATE_FAILED")) {
		        	// Systems failure
	        		ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
		        	ConnectTabActivity.this.setSsid(ssid);

		        	// An empty SSID hides the network label and any other value shows it; a null
		        	// SSID leaves its visibility as it was.
		        	if (ssid != null) noHotspotSSID.setVisibility(ssid.equals("")?View.INVISIBLE:View.VISIBLE);
					
	        		noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        		noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.unknown_error_description));
	        		
					ConnectTabActivity.this.connecting = false;
					setConnected(false);
		        	 
	        	} else if (status.equalsIgnoreCase("STATE_STOPPED")) {
		        	// Canceled
		        	ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.stoppedLayout);
					ConnectTabActivity.this.connecting = false;
					setConnected(false);
					// stopLoginService disabled this button while the stop was pending, and this
					// confirmation is what turns it back on.
					cancelConnectButton.setEnabled(true);
					
	        	} else {
	        		// STATE_RESETTING keeps the current layout and sets the bar to 15 of 10000.
	        		// Because it does not start with "STEP", it also falls into the else branch
	        		// below, where it clears the connecting flag and shows the bad-status icon.
	        		if (status.equalsIgnoreCase("STATE_RESETTING")) {
	        			// Network is being reset
	        			connectingText.setText("Resetting network...");
	        			setLoadingProgress(15);
	        			setConnected(false);
	        		}

	        		// Each STEP status shows the connecting screen and sets the bar to 2500, 5000
	        		// or 7500 out of the ClipDrawable maximum of 10000, so it is a quarter, half
	        		// or three-quarters full. The progress only resets to 0 when the layout
	        		// changes, so staying on the connecting screen keeps the bar moving forward.
	        		if (status.startsWith("STEP")) {
	        			ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.connectingLayout);
	        			if (status.equals("STEP_ONE")){
	        				connectingText.setText("Checking network conditions...");
	        				setLoadingProgress(2500);
	        			} else if (status.equals("STEP_TWO")){
	        				connectingText.setText("Checking internet connectivity...");
	        				setLoadingProgress(5000);
	        			} else if (status.equals("STEP_THREE")){
	        				connectingText.setText("Attempting login...");
	        				setLoadingProgress(7500);
	        			}
	        		
	        		} else { 
	        			// All other options take you out of loading mode
	        			ConnectTabActivity.this.connecting = false;
	        			// Every status that ends the connecting stage gets the bad icon first;
	        			// only ONE_PRIVATE_HOTSPOT swaps it for the good icon further down.
	        			hotspotIcon.setImageResource(R.drawable.bad_status_icon_android);
	        			
	        			// These are separate if statements, so each status string is tested
	        			// against every branch. A status that matches none, such as
	        			// STATE_RESETTING, only clears the flag and sets the icon.
	        			if (status.equals("ONE_NO_CONNECTION")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				noHotspotSSID.setVisibility(View.INVISIBLE);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.no_connection_error_description));
	        				setConnected(false);
	        			}
	        			if (status.equals("ONE_NO_AP")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				noHotspotSSID.setVisibility(View.INVISIBLE);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.no_ssid_description));
	        				setConnected(false);
	        			}
	        			if (status.equals("ONE_WIFI_OFF")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				noHotspotSSID.setVisibility(View.INVISIBLE);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.wifi_off_description));
	        				setConnected(false);
	        			}
	        			if (status.equals("ONE_HOTSPOT_BUSY")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				ConnectTabActivity.this.setSsid(ssid);
	        				setConnected(false);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.wifi_off_description));
	        			}
	        			// The success statuses are matched by prefix, so a status with extra text
	        			// after TWO_ALREADY_CONNECTED or THREE_LOGIN_SUCCESS still reaches the
	        			// connected screen.
	        			if (status.equals("THREE_CREDENTIALS_ERROR")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.credentialIssueLayout);
	        				setConnected(false);
	        			} else if (status.startsWith("TWO_ALREADY_CONNECTED") || status.startsWith("THREE_LOGIN_SUCCESS")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.connectedLayout);			        	
	        				setConnected(true);
	        				// Called again after the switch so the connected screen's own
	        				// "Updated" text carries the current time.
	        				ConnectTabActivity.this.setUpdateText();
	        				ConnectTabActivity.this.setSsid(ssid);
	        			}
	        			
	        			if (status.equals("HOT_SPOT_VALID")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.connectLayout);
	        				setConnected(false);
	        				ConnectTabActivity.this.setSsid(ssid);
	        			}
	        			// Three hotspot kinds are matched by prefix in an else-if chain, so at
	        			// most one of them applies to a given status.
	        			if (status.startsWith("ONE_PRIVATE_HOTSPOT")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				ConnectTabActivity.this.setSsid(ssid);
	        				noHotspotSSID.setVisibility(View.VISIBLE);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connection_made_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.private_hotspot_description));
	        				setConnected(false);
	        				hotspotIcon.setImageResource(R.drawable.good_status_icon_android);
	        			} else if (status.startsWith("ONE_CORP_HOTSPOT")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				ConnectTabActivity.this.setSsid(ssid);
	        				noHotspotSSID.setVisibility(View.VISIBLE);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.corp_hotspot_error_description));
	        				setConnected(false);
	        			} else if (status.startsWith("TWO_ROGUE_HOTSPOT")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				ConnectTabActivity.this.setSsid(ssid);
	        				noHotspotSSID.setVisibility(View.INVISIBLE);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.rogue_hotspot_error_description));
	        				setConnected(false);
	        			}
	        			if (status.equals("TWO_CERT_ERROR")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				noHotspotSSID.setVisibility(View.VISIBLE);
	        				ConnectTabActivity.this.setSsid(ssid);
	        				setConnected(false);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.connect_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.cert_error_description));
	        			}
	        			if (status.equals("THREE_LOGIN_FAILED")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.noHotspotLayout);
	        				noHotspotSSID.setVisibility(View.VISIBLE);
	        				ConnectTabActivity.this.setSsid(ssid);
	        				setConnected(false);
	        				noHotspotTitleText.setText(ConnectTabActivity.this.getString(R.string.login_error_title));
	        				noHotspotBodyText.setText(ConnectTabActivity.this.getString(R.string.credentials_error_description));
	        				// The response code is written to the log only and never shown on
	        				// screen.
	        				Log.e(TAG, "Got response code: " + responseCode);
	        			}
	        			// After a logout the screen returns to the connect layout, where the user
	        			// can log in again by hand.
	        			if (status.equals("LOGOUT_SUCCESS")) {
	        				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.connectLayout);
	        				setConnected(false);
	        				ConnectTabActivity.this.setUpdateText();
	        				ConnectTabActivity.this.setSsid(ssid);
	        			}
	        		}
	        	}
	        }
	    };    
	    
	    /**
	     * Acts only when credentials are stored and the auto-login preference is true; otherwise
	     * Wi-Fi changes leave the screen alone.
	     */
	    private final BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	        		        	
		        	if (areCredentialsSet() && getPreferences().getBoolean(getString(R.string.pref_loginAuto), false)){
		            	// Ignores the first broadcast that passes the gate; in the auto-login case
		            	// onCreate has already started a login.
		            	if (justLaunched) {
		            		justLaunched = false;
		            	} else {
		            		try {
		            			// The checks run in order: connected, then disconnecting or
		            			// disconnected, then Wi-Fi off. All three start the login service,
		            			// which reports the outcome by broadcast. Any exception thrown in
		            			// this block is caught and the broadcast is dropped.
		            			if (ConnectTabActivity.this.isConnectedIntent(intent)) {
		            				Log.i(TAG, "Got wifi connected message");
		            				ConnectTabActivity.this.setCurrentLayout(ConnectTabActivity.connectingLayout);
		            				Log.i(TAG, "Wifi connected, starting login");
		            				ConnectTabActivity.this.startLoginService();
		            			} else if (ConnectTabActivity.this.isDisconnectedIntent(intent)) {
		            				Log.i(TAG, "Got wifi disconnected message");
		            				setConnected(false);
		            				Log.i(TAG, "Wifi disconnected, starting login");
		            				ConnectTabActivity.this.startLoginService();
		            			} else {
		            				if (ConnectTabActivity.this.isWiFiOffIntent(intent)) {
		            					Log.i(TAG, "Got wifi off message");
		            					setConnected(false);
		            					ConnectTabActivity.this.startLoginService();
		            					Log.i(TAG, "Wifi off, starting login");
		            				}
		            			}
		            		} catch (Exception e) {
		            		}
		            	}
	        	}
	        }
	    };

	    /**
	     * Registered in onCreate with the same Wi-Fi filter as connectionStatusReceiver, and
	     * unregistered in onDestroy.
	     */
	    private final NetworkScanReceiver scanReceiver = new NetworkScanReceiver();

	    boolean justLaunched = true;
	    boolean isInternetChecking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ConnectTab onCreate");
        // A FrameLayout draws its children on top of each other, so every screen is added at full
        // size and visibility alone decides which one shows.
        FrameLayout baseLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.setLayoutParams(lp);
        setContentView(baseLayout);
        // The array is a FrameLayout[], so storing each inflated root in it needs that root to be
        // a FrameLayout, or Java throws ArrayStoreException. Slot 8 is never filled and stays
        // null, and the loops below skip it.
        layouts = new FrameLayout[9];
		LayoutInflater mInflater = getLayoutInflater();

		// Inflating with a null parent drops the layout parameters of each root; addView below
		// supplies MATCH_PARENT in both directions instead.
		layouts[connectedLayout] = mInflater.inflate(R.layout.core_connect_connected, null);
		layouts[connectingLayout] = mInflater.inflate(R.layout.core_connect_connecting, null);
		layouts[credentialIssueLayout] = mInflater.inflate(R.layout.core_connect_credentialsissue, null);
		layouts[noHotspotLayout] = mInflater.inflate(R.layout.core_connect_nohotspot, null);
		layouts[nonBtLayout] = mInflater.inflate(R.layout.core_connect_nonbt, null);
		layouts[notSetupLayout] = mInflater.inflate(R.layout.core_connect_notsetup, null);
		layouts[stoppedLayout] = mInflater.inflate(R.layout.core_connect_stopped, null);
		layouts[connectLayout] = mInflater.inflate(R.layout.core_connect_connect, null);
		
		for (int i=0;i<layouts.length;i++) {
			if (layouts[i] != null) baseLayout.addView(layouts[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		// findViewById searches every inflated screen at once, so each id must exist in exactly
		// one of the eight layouts; a missing one makes the following setOnClickListener call
		// throw.
		logOutButton = (CustomButton) findViewById(R.id.btnLogout);
		logOutButton.setOnClickListener(this);

		logInButton = (CustomButton) findViewById(R.id.btnLogin);
		logInButton.setOnClickListener(this);
		
		btUserButton = (CustomButtonBold) findViewById(R.id.btUserButton);
		btUserButton.setOnClickListener(this);

		setupNowButton = (CustomButtonBold) findViewById(R.id.setupNowButton);
		setupNowButton.setOnClickListener(this);

		CustomButtonBold stopped_refreshButton = (CustomButtonBold) findViewById(R.id.stopped_refreshButton);
		stopped_refreshButton.setOnClickListener(this);

		CustomButtonBold nohotspot_refreshButton = (CustomButtonBold) findViewById(R.id.nohotspot_refreshButton);
		nohotspot_refreshButton.setOnClickListener(this);

		cancelConnectButton = (CustomButtonBold) findViewById(R.id.cancelConnectButton);
		cancelConnectButton.setOnClickListener(this);
		
		CustomButtonBold credentialsButton = (CustomButtonBold) findViewById(R.id.credentialsButton);
		credentialsButton.setOnClickListener(this);
		
		CustomButtonBold findOutMoreButton = (CustomButtonBold) findViewById(R.id.moreInfoButton);
		findOutMoreButton.setOnClickListener(this);

		CustomButtonBold wifiSettingsText = (CustomButtonBold) findViewById(R.id.wifiSettingsGeneric);
		wifiSettingsText.setOnClickListener(this);
		
		hotspotIcon = (ImageView) findViewById(R.id.hotspotIcon);
		ImageView loadingBarTopImage = (ImageView) findViewById(R.id.loadingBarTop);
		
		// Wraps the bar image's background so that only the left part shows, in proportion to the
		// level: level 0 hides it and 10000 shows all of it. setLoadingProgress moves this level
		// later.
		loadingBarTop = new ClipDrawable(loadingBarTopImage.getBackground(), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		loadingBarTopImage.setBackgroundDrawable(loadingBarTop);
		loadingBarTop.setLevel(0);
		loadingBarTop.invalidateSelf();
		
		connectingText = (CustomText) findViewById(R.id.loadingStatusText);
		connectedStatusText = (CustomText) findViewById(R.id.connectedSubText);
		noHotspotStatusText = (CustomTextBold) findViewById(R.id.noHotspotUpdate);
		noHotspotBodyText = (CustomTextBold) findViewById(R.id.noHotspotBody);
		noHotspotTitleText = (CustomTextBold) findViewById(R.id.noHotspotTitle);

		noHotspotSSID = (CustomText) findViewById(R.id.noHotspotSSID);
		noHotspotSSID.setOnClickListener(this);
		connectedSSID = (CustomText) findViewById(R.id.connectedSSID);
		connectedSSID.setOnClickListener(this);
		connectSSID = (CustomText) findViewById(R.id.connectSSID);
		connectSSID.setOnClickListener(this);
		
		// A placeholder label that stays on all three screens until a broadcast supplies a real
		// SSID.
		setSsid("Checking");
		
		// Each of the three receivers registered here is unregistered in onDestroy, so the two
		// lists must stay in step.
		IntentFilter resultFilter = new IntentFilter("com.bt.mnie.wispr.RESULT");
		registerReceiver(wisprManagerReceiver, resultFilter);
		
		IntentFilter connectionFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connectionFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(connectionStatusReceiver, connectionFilter);
		
		registerReceiver(scanReceiver, connectionFilter);
		
		// Chooses the first screen: with no credentials, the setup prompt; with auto-login off,
		// the connect screen plus a status check; with auto-login on, the connecting screen plus
		// an immediate login.
		if (!areCredentialsSet()) setCurrentLayout(ConnectTabActivity.notSetupLayout);
		else {
			if (!getPreferences().getBoolean(getString(R.string.pref_loginAuto), false)) {		
				setCurrentLayout(ConnectTabActivity.connectLayout);
				setConnected(false);
				setUpdateText();
				setConnected(false);
				startCheckStausService();
			} else {
				setCurrentLayout(ConnectTabActivity.connectingLayout);
				Log.i(TAG, "Oncreate, starting login");
				startLoginService();
			}
		}

	}	
	
	/**
	 * The result from the setup screen started in onClick is ignored; onResume's status check
	 * refreshes the screen on return instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Back press Handler
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBackPressed() {
		Log.d(TAG, "CTA onBackPressed Pre "+System.currentTimeMillis());
		// The activity must be hosted inside a CoreActivity parent; with no parent, getParent
		// returns null and the call below throws.
		CoreActivity p = (CoreActivity) this.getParent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			p.onBackPressed();
		} 
		Log.d(TAG, "CTA onBackPressed Post "+System.currentTimeMillis());
	}

	public void onClick(View v) {
		// The generic settings button and all three SSID labels open the system Wi-Fi settings
		// screen.
		switch(v.getId()){
		case R.id.wifiSettingsGeneric: case R.id.noHotspotSSID: case R.id.connectedSSID: case R.id.connectSSID:
			Intent wifiSettingsIntent = new Intent();
			wifiSettingsIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiSettingsIntent);
			break;
		case R.id.btnLogin:
			Log.i(TAG, "Log in requested by the user");
			// The buttons are disabled before the request is sent, so taps repeated in the next 10
			// seconds cannot queue further service starts.
			disableAuthentication();
			startLoginService();
			break;
		case R.id.btnLogout: 
			Log.i(TAG, "Log out requested by the user");
			disableAuthentication();
			startLogoutService();
			break;
		case R.id.cancelConnectButton:
			// Both services are stopped and the stopped screen shows at once, without waiting; the
			// later STATE_STOPPED broadcast only re-enables the cancel button.
			stopLoginService();
			stopCheckStausService();
			setCurrentLayout(ConnectTabActivity.stoppedLayout);
			setCurrentLayout(ConnectTabActivity.stoppedLayout);
			break;
		case R.id.credentialsButton:
			Intent setupIntent = new Intent();
			setupIntent.setClass(this, SetupScreen.class);
			startActivity(setupIntent);
			break;
		case R.id.stopped_refreshButton: case R.id.nohotspot_refreshButton:
			Log.i(TAG, "Refresh pressed, starting login");
			// Refresh starts a status check, not a login, on both the stopped and the no-hotspot
			// screens.
			startCheckStausService();
			break;
		case R.id.moreInfoButton:
			Intent findOutMoreIntent = new Intent();
			findOutMoreIntent.setAction(Intent.ACTION_VIEW);
			findOutMoreIntent.setData(Uri.parse("http://www.isp.example/broadband"));
			startActivity(findOutMoreIntent);
			break;
		case R.id.btUserButton: case R.id.setupNowButton:
			Intent i = new Intent();
			i.setClass(this, SetupScreen.class);
			// Request code 1 reaches onActivityResult, which does nothing with it.
			startActivityForResult(i,1);
			break;
		}
	}
	
	public void setCurrentLayout(int newLayout){
		
		// Setting the layout already shown does nothing. For example, STEP_TWO arriving while the
		// connecting screen is up does not reset the bar to 0 before it is set to 5000.
		if (currentLayout != newLayout) {
			currentLayout = newLayout;

			if (newLayout == ConnectTabActivity.connectingLayout) setLoadingProgress(0);
			setUpdateText();
			updateLayout();
		}
	}
	
	public int getCurrentLayout() {
		return currentLayout;
	}
	
	public void setWaitingLayout(int newLayout){
		this.waitingLayout = newLayout;
	}
	
	public void setLoadingProgress(int value){
		// Levels outside 0 to 10000 are ignored and leave the bar unchanged; for example, 12000
		// does nothing.
		if (value >= 0 && value <= 10000) {
			loadingBarTop.setLevel(value);
		}
	}
	
	private void setSsid(String ssid){
		// The same label is written to the no-hotspot, connected and connect screens, so whichever
		// one shows next already has it.
		noHotspotSSID.setText("Network: " + ssid);
		connectedSSID.setText("Network: " + ssid);
		connectSSID.setText("Network: " + ssid);
	}
	
	private void updateLayout() {
		// Shows only the layout at index currentLayout and marks all others GONE, so they take no
		// space and draw nothing; null slots are skipped.
		for (int i = 0; i < layouts.length; i++) {

			if (layouts[i] != null) {
				if (i == currentLayout) layouts[i].setVisibility(View.VISIBLE);
				else layouts[i].setVisibility(View.GONE);
			}
		}
	}
	
	private void setConnected(Boolean state) {
		// Passing true does nothing; passing false cancels this app's notification with id 1, if
		// one is showing.
		if (!state) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		}
	}
	
	private ImageView hotspotIcon;
	
	private void setUpdateText(){
		String timeText;
		String updateDate;
		String daySuffix;

		Date now = new Date();

		// The UK locale fixes the month abbreviation and digits whatever the device language; for
		// example, 3 March becomes "Mar 3".
		updateDate = new SimpleDateFormat("MMM d",	java.util.Locale.UK).format(now);
		daySuffix = "";
		
		try {
			// Formatting with "dd" gives "03", which parses to 3 and is passed to
			// GenericUtils.getDayOfMonthSuffix; if parsing fails, the suffix stays empty.
			int day = Integer.parseInt(new SimpleDateFormat("dd", java.util.Locale.UK).format(now));
			daySuffix = GenericUtils.getDayOfMonthSuffix(day);
		} catch (NumberFormatException e) {
		}

		timeText = new SimpleDateFormat("HH:mm", java.util.Locale.UK).format(now);

		// For example, 14:05 on 3 March yields "Updated Mar 3" + suffix + " at 14:05". Only the
		// connected and no-hotspot screens show this text; on any other layout it is built and
		// thrown away.
		updateDate = "Updated " + updateDate + daySuffix + " at " + timeText;		
		if (currentLayout == ConnectTabActivity.connectedLayout) connectedStatusText.setText(updateDate);
		else if (currentLayout == ConnectTabActivity.noHotspotLayout) noHotspotStatusText.setText(updateDate);
	}
	
	private boolean areCredentialsSet() {
		SharedPreferences prefs = getPreferences();
		// A missing key reads as an empty string, so a user who has never saved credentials counts
		// as not set up.
		String username = prefs.getString(getString(R.string.pref_username),"");
		String password = prefs.getString(getString(R.string.pref_password),"");
		
		// Both the username and the password must be non-empty; one alone is not enough.
		if (username.length() <= 0 || password.length() <= 0) return false;
		return true;
	}
	
	private SharedPreferences getPreferences() {
		// The default preferences are fetched once on first use and cached for the life of the
		// activity.
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return mPreferences;
	}
	
	private void startLoginService() {
		// Without credentials no login is sent, and the setup prompt is shown instead.
		if (!areCredentialsSet()) setCurrentLayout(ConnectTabActivity.notSetupLayout);
		else {
			Log.i(TAG, "ConnectTab Requests: Login");
			// The service intent is built by WisprLoginManager from an action string; the same
			// LOGIN string is used in stopLoginService, so the stop reaches the service this start
			// created.
			Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(this.getApplicationContext(), "com.bt.mnie.wispr.LOGIN");

			this.startService(statusIntent);
		}
	}
	
	private void stopLoginService() {
		Log.d(TAG, "ConnectTab Requests: Login Stop");
		// The cancel button stays disabled and the stopping text stays up until the STATE_STOPPED
		// broadcast arrives.
		cancelConnectButton.setEnabled(false);
		connectingText.setText(getString(R.string.connecting_stopping_text));

		Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(this.getApplicationContext(), "com.bt.mnie.wispr.LOGIN");
		
		this.stopService(statusIntent);
	}
	
	private void startLogoutService() {
		Log.d(TAG, "ConnectTab Requests: Logout");
		Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(this.getApplicationContext(), "com.bt.mnie.wispr.LOGOUT");
		
		this.startService(statusIntent);
		
	}
	
	private void startCheckStausService() {
		Log.d(TAG, "ConnectTab Requests: Check Network Status");

		Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(this.getApplicationContext(), "com.bt.mnie.wispr.CHECKSTATUS");

		this.startService(statusIntent);
	}
	
	private void stopCheckStausService() {
		Log.d(TAG, "ConnectTab Requests: Check Network Status Stop");
		
		// Uses the same CHECKSTATUS string as startCheckStausService, so the stop reaches that
		// service.
		Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(this.getApplicationContext(), "com.bt.mnie.wispr.CHECKSTATUS");
		this.stopService(statusIntent);
		
	}

	private boolean isConnectedIntent(Intent intent) {
		boolean res = false;
        // WIFI_STATE_CHANGED broadcasts carry no network info, so for those this returns false and
        // only network-state broadcasts can match.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // True only when the network info is of Wi-Fi type and reports connected.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			res = true;
        }

		return res;
	}
	
	private boolean isScanningIntent(Intent intent) {
		boolean res = false;
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.SCANNING && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			res = true;
        }
		return res;
	}
	
	private boolean isConnectingIntent(Intent intent) {
		boolean res = false;
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTING && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        	res = true;
        }

		return res;
	}

	private boolean isDisconnectedIntent(Intent intent) {
		boolean res = false;
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
        	  NetworkInfo.State state = networkInfo.getState();
        	  // Counts both DISCONNECTING and DISCONNECTED, so a drop starts the login while the
        	  // link is still going down.
        	  if (state.equals(NetworkInfo.State.DISCONNECTING)
        	  					|| state.equals(NetworkInfo.State.DISCONNECTED)) {
	        	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        		res = true;
	        	}
        	  }
        }

		return res;
	}
	

	private boolean isWiFiOffIntent(Intent intent) {
		boolean res = false;
		// A missing extra defaults to WIFI_STATE_UNKNOWN, so network-state broadcasts never count
		// as Wi-Fi off.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // Both DISABLING and DISABLED count, so a single change can match twice as the radio
        // passes through both states.
        if (wifiState == WifiManager.WIFI_STATE_DISABLING
        		|| wifiState == WifiManager.WIFI_STATE_DISABLED) {
        			res = true;
        }
		return res;
	}

	private boolean isWiFiOnIntent(Intent intent) {
		boolean res = false;
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
        			res = true;
        }
		return res;
	}

	
    private String loginSsid;

	
    @Override
	protected void onResume() {
		Log.v(TAG, "onResume called");
		super.onResume();

		Context context = getApplicationContext();
		// Skipped while the connecting screen is up; the broadcasts from the running login keep
		// driving the screen.
		if (this.currentLayout != ConnectTabActivity.connectingLayout) { 
			startCheckStausService();
		}

		// A login request stored less than 10 seconds ago is consumed and cleared
		SharedPreferences sp = getPreferences();
		long time = sp.getLong(context.getString(R.string.pref_date), 0);
		// Zero means nothing is stored. For example, a stored time of 12:00:00 read at 12:00:07
		// gives 12:00:10, which is after now, so the entry is read and removed. Read at 12:00:11,
		// the entry is neither read nor removed.
		if (time > 0 && new Date(time + 10 * 1000).after(new Date())) {
			loginSsid = sp.getString(context.getString(R.string.pref_ssid), null);
			if (loginSsid != null && loginSsid.length() > 0) {
			}
			// The date and SSID keys are removed together, so a stored request is consumed at most
			// once.
			SharedPreferences.Editor ed = sp.edit();
			ed.remove(context.getString(R.string.pref_date));
			ed.remove(context.getString(R.string.pref_ssid));
			ed.commit();
		}
		
		// Starts ScreenStateReceiverService on every resume, not only the first.
		Intent i = new Intent(context, ScreenStateReceiverService.class);
		context.startService(i);

	}

    @Override
    protected void onDestroy() {
    	// Unregisters all three receivers registered in onCreate; unregistering one that was never
    	// registered throws IllegalArgumentException.
    	unregisterReceiver(connectionStatusReceiver);
    	unregisterReceiver(wisprManagerReceiver);
    	unregisterReceiver(scanReceiver);
    	super.onDestroy();
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Stops the user from pressing the login or logout buttons repeatedly;
     * they are re-enabled after 10 seconds
     */
	private void disableAuthentication(){
		logInButton.setEnabled(false);
		logOutButton.setEnabled(false);
		logInButton.setPressed(true);
		logOutButton.setPressed(true);
		logInButton.setClickable(false);
		logOutButton.setClickable(false);
		// The activity travels in obj so the static handler can call enablebuttons on it after
		// 10000 ms.
		Message msgDelay = new Message();
		msgDelay.obj = this;
		msgDelay.what = 1;
		enableButtonsHandler.sendMessageDelayed(msgDelay, 10000);
	}
  	
	/**
	 * Enables the authentication buttons 10 seconds after they'd been disabled
	 * originally
	 */
	public void enablebuttons() {
		// Reverses the three flags set in disableAuthentication on both buttons: enabled, not
		// pressed, clickable.
		logInButton.setEnabled(true);
		logOutButton.setEnabled(true);
		logInButton.setPressed(false);
		logOutButton.setPressed(false);
		logInButton.setClickable(true);
		logOutButton.setClickable(true);
	}
	};
