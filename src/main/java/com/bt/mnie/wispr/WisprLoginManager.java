package com.bt.mnie.wispr;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bt.mnie.mx.MessageResponseParser;
import com.bt.mnie.mx.R;
import com.bt.mnie.mx.WiFiData;
import com.bt.mnie.mx.WiFiPrioritisation;
import com.bt.mnie.mx.WisprCategory;
import com.bt.mnie.mx.WisprController;
import com.bt.mnie.mx.WisprResponse;
import com.bt.sputnik.wispr.util.HttpUtils;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * This class manages getting in and out of hotspots 
 *
 */

public class WisprLoginManager extends IntentService {
    private static final String TAG = WisprLoginManager.class.getName();
	public static final String RESULT = "com.bt.mnie.wispr.RESULT";
	public static final String LOGIN_RESULT = "query_result";
	public static final String SSID_RESULT = "ssid_result";
	public static final String LOGIN = "com.bt.mnie.wispr.LOGIN";
	public static final String LOGOUT = "com.bt.mnie.wispr.LOGOUT";
	public static final String CHECKSTATUS = "com.bt.mnie.wispr.CHECKSTATUS";
	public static final String LOGOUT_SUCCESS = "LOGOUT_SUCCESS";
	public static final String ONE_WIFI_OFF = "ONE_WIFI_OFF";
	public static final String ONE_NO_CONNECTION = "ONE_NO_CONNECTION";
	public static final String ONE_NO_AP = "ONE_NO_AP";
	public static final String ONE_HOTSPOT_BUSY = "ONE_HOTSPOT_BUSY";
	public static final String ONE_PRIVATE_HOTSPOT = "ONE_PRIVATE_HOTSPOT";
	public static final String ONE_CORP_HOTSPOT = "ONE_CORP_HOTSPOT";
	public static final String TWO_HOTSPOT_VALID = "HOT_SPOT_VALID";
	public static final String TWO_ALREADY_CONNECTED = "TWO_ALREADY_CONNECTED";
	public static final String TWO_CERT_ERROR = "TWO_CERT_ERROR";
	public static final String TWO_ROGUE_HOTSPOT = "TWO_ROGUE_HOTSPOT";
	public static final String THREE_LOGIN_SUCCESS = "THREE_LOGIN_SUCCESS";
	public static final String THREE_LOGIN_FAILED = "THREE_LOGIN_FAILED";
	public static final String THREE_CREDENTIALS_ERROR = "THREE_CREDENTIALS_ERROR";
	public static final String STATE_STOPPED = "STATE_STOPPED";
	public static final String STATE_FAILED = "STATE_FAILED";
	public static final String STATE_RESETTING = "STATE_RESETTING";
	public static final String STEP_ONE = "STEP_ONE";
	public static final String STEP_TWO = "STEP_TWO";
	public static final String STEP_THREE = "STEP_THREE";
	public static final String RESPONSE_CODE = "response_code";
	public final int MAX_RETRIES = 5;
	private int currentStep=1;
	private long lastConnect;
	private volatile boolean isDestroyed = true;
	private String nextAction = "";
	private String currentAction = "";

	public WisprLoginManager() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String intentAction = intent.getAction();
		
		// Intents arriving within 2000 ms of the last processAction start are discarded, not
		// queued. For example, a LOGIN 1500 ms after a CHECKSTATUS is lost.
		if ((System.currentTimeMillis() - lastConnect) < 2000) {
			// Prevent a call back into the login manager too quickly
			return;
		}
		
		// Only one action can wait at a time. A later differing intent overwrites nextAction, and
		// one equal to the running action is dropped.
		if (isDestroyed != true) {
			if (!currentAction.equalsIgnoreCase(intentAction)) {
				nextAction = intentAction;
			}
		} else {
			currentAction = intentAction;
			processAction();
		}
	}

	/**
	 * Will check the current requests and carry out the reuqired action
	 */
	private void processAction() {
		// Set on every action, including queued ones, which restarts the 2000 ms window.
		lastConnect = System.currentTimeMillis();
		isDestroyed = false;
		if (currentAction.equalsIgnoreCase(LOGOUT)) {
			logOut();
		} else if (currentAction.equalsIgnoreCase(CHECKSTATUS)) {
			checkStatus();
		} else if (currentAction.equalsIgnoreCase(LOGIN)) {
			logIn();
		}

		// The queued action runs by recursion before the flags below are reset, so isDestroyed
		// stays false until the whole chain is done.
		if (!nextAction.equalsIgnoreCase("")) {
			currentAction = nextAction;
			nextAction = "";
			processAction();
		}
		
		// Resetting to true also makes the service idle for the next intent. It is the same flag
		// onDestroy sets, so the step checkpoints treat idle and stopped alike.
		currentAction = "";
		isDestroyed = true;
	}

	/**
	 * Run the checks without actually starting the login process
	 */
	private void checkStatus() {
	    Log.i(TAG, "Checking network Status");
	    
	    // Check to see if autoconnect it ticked
	    final Context context = getApplicationContext();
	    final boolean autoConnect = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_loginAuto), false);
	    
	    // With auto connect on, a status check becomes a full login, including notifications for
	    // connected results.
	    if (autoConnect) {
	        // Run a full login session
	        Log.i(TAG, "User has AUTO_CONNECT enabled, calling Login instead");
	        logIn();
	    }
	    else
	    {
    		// Cancel any outstanding login notifications
    		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		// Id 1 is the connected notification posted by playNotification.
    		nm.cancel(1);
    
    		// We receive this intent if a timer has triggered but the current connection state has not
    		// changed
    		final Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(getApplicationContext(), CHECKSTATUS);
    		// Same request code 0 and an equal intent match the PendingIntent used to set the
    		// alarm, which lets cancel remove it.
    		final PendingIntent pendingIntent = PendingIntent.getService(this, 0, statusIntent, 0);
    		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    		alarmManager.cancel(pendingIntent);
    		
    		// isDestroyed is checked between steps so onDestroy can stop the sequence at the next
    		// checkpoint.
    		if (isDestroyed) {
    			sendStatus(STATE_STOPPED, false);
    			return;
    		}
    		// checkStatus passes false throughout, so it broadcasts but never posts a
    		// notification.
    		sendStatus(STEP_ONE, false);
    		currentStep=1;
    		
    		// Add a slight delay to ensure the UI has sufficient time to update before we continue
    		// Without this we miss UI updates
    		sleep();
    
    		// Check the state of the actual WiFi Network
    		final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    
    		// Check WiFi is enabled
    		if (!wm.isWifiEnabled()) {
    			sendStatus(ONE_WIFI_OFF, false);
    			return;
    		}
    
    		// Check we are actually connected to WiFi
    		if (cm.getActiveNetworkInfo() == null) {
    			sendStatus(ONE_NO_CONNECTION, false);
    			return;
    		}
    
    		// Check we are connected to a specific AP (SSID) and that it is an MX hotspot
    		if (wm.getConnectionInfo().getNetworkId() == -1) {
    			sendStatus(ONE_NO_AP, false);
    			return;
    		}
    
    		final WiFiPrioritisation wp = new WiFiPrioritisation(getApplicationContext());
    		final Context c = getApplicationContext();
    		final WiFiData data = wp.HotspotData(wm.getConnectionInfo().getSSID());
    
    		// If the hotspot data is empty the SSID is not a known hotspot,
    		// so decide between a private and a corporate network
    		if (data.isEmpty()) {
    			// An unknown SSID ends the check at step one, reporting only private or corporate.
    			sendStatus(isCorpHotspot(), false);
    			return;
    		}
    
    		// if DHCP returns 169. address we have a busy hotspot
    		final byte[] bytes = BigInteger.valueOf(
    				Integer.reverseBytes(wm.getDhcpInfo().ipAddress)).toByteArray();
    		InetAddress address;
    		try {
    			address = InetAddress.getByAddress(bytes);
    		} catch (final UnknownHostException e) {
    			Log.e(TAG, "Unknown host error during IP check");
    			sendStatus(STATE_FAILED, false);
    			return;
    		}
    		if (address.getHostAddress().startsWith("169")) {
    			sendStatus(ONE_HOTSPOT_BUSY, false);
    			return;
    		}
    
    		// Ensure we don't cancel down the chain.
    		if (isDestroyed) {
    			sendStatus(STATE_STOPPED, false);
    			return;
    		}
    		
    		sendStatus(STEP_TWO, false);
    		currentStep=2;
    
    		// Add a slight delay to ensure the UI has sufficient time to update before we continue
    		// Without this we miss UI updates
    		sleep();
    		
    		// Check to see if we are already connected
    		MessageResponseParser status = new WisprController(c, data).CheckStatus();
    		if (status.getMessageCategory() == WisprCategory.Unknown) {
    			Log.e(TAG, "Unknown Wispr Category from an arbitrary request");
    			sendStatus(STATE_FAILED, false);
    			return;
    		}
    
    		// TestPage means traffic already gets through, so there is nothing to log in to.
    		if (status.getMessageCategory() == WisprCategory.TestPage) {
    			// We are already connected to MX so just update the UI
    			sendStatus(TWO_ALREADY_CONNECTED, false);
    			return;
    		}
    
    		if (status.getMessageCategory() == WisprCategory.Redirect) {
    			if (status.getMessageResponse() == WisprResponse.RadiusAdminError) {
    				Log.e(TAG, "Radius admin error");
    				sendStatus(STATE_FAILED, false);
    				return;
    			}
    
    			if (status.getMessageResponse() == WisprResponse.GatewayInternalError) {
    				Log.e(TAG, "Gateway internal error");
    				sendStatus(STATE_FAILED, false);
    				return;
    			}
    
    			if (status.getMessageResponse() == WisprResponse.NoError) {
    				sendStatus(TWO_HOTSPOT_VALID, false);
    				return;
    			}
    		}
    
    		if (status.getMessageCategory() == WisprCategory.Proxy) {
    			// We have a valid hotspot but still requires credentials to connect to it
    			sendStatus(TWO_HOTSPOT_VALID, false);
    			return;
    		}
    
    		if (isDestroyed) {
    			sendStatus(STATE_STOPPED, false);
    		}
	    }
	}
	
	/**
	 * Run the full login process assumes that the other bits are happy and the hotspot
	 * is valid.
	 */
    private void logIn() {
        Log.i(TAG, "Starting login process");           

        // Cancel any outstanding login notifications
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);

        // We receive this intent if a timer has triggered but the current connection state has not
        // changed
        final Intent statusIntent = creatExplicitIntentFromUrl(getApplicationContext(), LOGIN);
        // This must build the same LOGIN intent and request code as the scheduled alarm, or cancel
        // finds nothing to remove.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, statusIntent, 0);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        if (isDestroyed)
        {
            sendStatus(STATE_STOPPED);
            return;
        }
        sendStatus(STEP_ONE);
        currentStep=1;

        // Add a slight delay to ensure the UI has sufficient time to update before we continue
        // Without this we miss UI updates
        sleep();

        // Check the state of the actual WiFi Network
        final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check WiFi is enabled
        if (!wm.isWifiEnabled())
        {
            sendStatus(ONE_WIFI_OFF);
            return;
        }

        // Check we are actually connected to WiFi
        if (cm.getActiveNetworkInfo() == null)
        {
            sendStatus(ONE_NO_CONNECTION);
            return;
        }

        // Check we are connected to a specific AP (SSID) and that it is an MX hotspot
        if (wm.getConnectionInfo().getNetworkId() == -1)
        {
            sendStatus(ONE_NO_AP);
            return;
        }

        final WiFiPrioritisation wp = new WiFiPrioritisation(getApplicationContext());
        final Context c = getApplicationContext();
        final WiFiData data = wp.HotspotData(wm.getConnectionInfo().getSSID());
        
        // If the hotspot data is empty the SSID is not a known hotspot,
        // so decide between a private and a corporate network
        if (data.isEmpty())
        {
            sendStatus(isCorpHotspot());
            return;
        }

        // if DHCP returns 169. address we have a busy hotspot
        final byte[] bytes = BigInteger.valueOf(Integer.reverseBytes(wm.getDhcpInfo().ipAddress)).toByteArray();
        InetAddress address;
        try
        {
            address = InetAddress.getByAddress(bytes);
        }
        catch (final UnknownHostException e)
        {
            Log.e(TAG, "Unknown host error during IP check");
            sendStatus(STATE_FAILED);
            return;
        }
        if (address.getHostAddress().startsWith("169"))
        {
            sendStatus(ONE_HOTSPOT_BUSY);
            return;
        }
        
        // Ensure we don't cancel down the chain.
        if (isDestroyed)
        {
            sendStatus(STATE_STOPPED);
            return;
        }

        sendStatus(STEP_TWO);
        currentStep=2;

        // Add a slight delay to ensure the UI has sufficient time to update before we continue
        // Without this we miss UI updates
        sleep();

        // Check to see if we are already connected
        final WisprController wc = new WisprController(c, data);
        MessageResponseParser status = wc.CheckStatus();
        if (status.getMessageCategory() == WisprCategory.Unknown)
        {
            Log.e(TAG, "Unknown Wispr Category from an arbitary request");
            sendStatus(STATE_FAILED);
            return;
        }

        if (status.getMessageCategory() == WisprCategory.TestPage)
        {
            // We are already connected to MX so just update the UI
            sendStatus(TWO_ALREADY_CONNECTED);
            return;
        }

        if (status.getMessageCategory() == WisprCategory.Redirect)
        {
            if (status.getMessageResponse() == WisprResponse.RadiusAdminError)
            {
                Log.e(TAG, "Radius admin error");
                sendStatus(STATE_FAILED);
                return;
            }

            if (status.getMessageResponse() == WisprResponse.GatewayInternalError)
            {
                Log.e(TAG, "Gateway internal error");
                sendStatus(STATE_FAILED);
                return;
            }

            // Redirect with NoError and Proxy both fall through to the login step. So does any
            // other category not rejected above.
            if (status.getMessageResponse() == WisprResponse.NoError)
            {
                    // We have a valid hotspot but still requires credentials to connect to it
            }
        }

        if (status.getMessageCategory() == WisprCategory.Proxy)
        {
            // No point in upating the UI here but left in for consistency of code structure

	    }

        // Ensure we don't cancel down the chain.
        if (isDestroyed)
        {
            sendStatus(STATE_STOPPED);
            return;
        }

        // The router looks OK and we are not already connected to MX so attempt to connect
        sendStatus(STEP_THREE);
        currentStep=3;

        // Add a slight delay to ensure the UI has sufficient time to update before we continue
        // Without this we miss UI updates
        sleep();

        // Log in
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        final String username = prefs.getString(this.getApplicationContext().getString(R.string.pref_username), "");
        final String password = prefs.getString(this.getApplicationContext().getString(R.string.pref_password), "");
        // Unset credentials default to empty strings and are still sent to the hotspot.
        status = wc.Login(username, password);

        if (status.getMessageCategory() == WisprCategory.Unknown)
        {
            // Something has gone wrong: reset the service
            Log.e(TAG, "Unknown message from the Hotspot after a login");
            // The status is sent before WiFi is disabled, so the SSID extra is read while still
            // associated.
            sendStatus(STATE_RESETTING);
            wm.setWifiEnabled(false);
            return;
        }

        // Responses not listed here broadcast nothing, so the UI keeps showing STEP_THREE.
        switch (status.getMessageResponse())
        {
            case LoginSuccess :
                // Excellent point, job done, make as much noise as you can to celebrate :-)
                sendStatus(THREE_LOGIN_SUCCESS);
                break;
            case LoginFailure :
                // Username or Password was wrong. Update the Preference screen to say this
                sendStatus(THREE_CREDENTIALS_ERROR);
                break;
            case RadiusErrorTimeout :
                Log.e(TAG, "Radius timeout");
                sendStatus(STATE_FAILED);
                break;
            case GatewayInternalError :
                Log.e(TAG, "Internal gateway error");
                sendStatus(STATE_FAILED);
                break;
            case AuthPending :
                // As this is quite rare, instead of worrying about looping for a while we will reset the WiFi
                Log.e(TAG, "Unable to Authenticate in a timely fashion");
                sendStatus(STATE_RESETTING);
                wm.setWifiEnabled(false);
                break;
            default :
                // Don't do anything
                break;
        }
    }

	/**
	 * Run the full logout process.
	 */
	private void logOut() {
		// We receive this intent if a timer has triggered but the current connection state has not
		// changed
		final Intent statusIntent = WisprLoginManager.creatExplicitIntentFromUrl(getApplicationContext(), LOGOUT);
		final PendingIntent pendingIntent = PendingIntent.getService(this, 0, statusIntent, 0);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		
		if (isDestroyed) {
			sendStatus(STATE_STOPPED);
			return;
		}

		final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		final WiFiPrioritisation wp = new WiFiPrioritisation(getApplicationContext());
		final Context c = getApplicationContext();
		final WiFiData data = wp.HotspotData(wm.getConnectionInfo().getSSID());
		// With no hotspot data, no logout request is sent. Only the private or corporate result is
		// broadcast.
		if (data.isEmpty()) {
			// Must be a private hotspot/router
			sendStatus(isCorpHotspot(), false);
			Log.e(TAG, "Logout failed, hotspot ssid");
		} else {
			final WisprController wc = new WisprController(c, data);
			final MessageResponseParser returnValue = wc.Logout();
			if (returnValue.getMessageCategory() == WisprCategory.Unknown) {
				sendStatus(STATE_FAILED);
				Log.e(TAG, "Logout failed, unknown message returned by hotspot");
			} else if (returnValue.getMessageCategory() == WisprCategory.Redirect) {
				sendStatus(LOGOUT_SUCCESS);
			} else if (returnValue.getMessageCategory() == WisprCategory.LogoffReply) {
				if (returnValue.getMessageResponse() == WisprResponse.GatewayInternalError) {
					sendStatus(STATE_FAILED);
					Log.e(TAG, "Logout failed, internal gateway error");
				} else if (returnValue.getMessageResponse() == WisprResponse.LogoffSuccess) {
					sendStatus(LOGOUT_SUCCESS);
				}
			}
		}
	}
	
	/*
	 * Pause the thread
	 */
	private void sleep() {
        try {
            // Each step adds 500 ms. A full login sleeps three times, about 1.5 s in total.
            Thread.sleep(500);
        } catch (final InterruptedException e) {
        }
	}

	/*
	 * Check if we can get out via the corp network
	 */
	private String isCorpHotspot() {
	    Log.d(TAG, "WisprLoginManager: Checking for corp hotspot");
		// A direct route out is reported as a private hotspot. No connection is reported as a
		// corporate one.
		if (HttpUtils.haveConnection())
		{
			return ONE_PRIVATE_HOTSPOT;
		}
		else
		{
			return ONE_CORP_HOTSPOT;
		}
	}

	/*
	 * Disable any rogue profile that we have been enticed onto
	 */
    private void disableRogue()
    {
    }

    /*
     * Send a status message to the broadcaster
     * 
     * @param status the message to send
     */
	private void sendStatus(final String status, final boolean showNotification) {
	    Log.i(TAG, "Sending status: "+(isDestroyed?"STATE_STOPPED("+status+")":status));
        final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        final Intent statusIntent = new Intent(RESULT);
        // While stopped, every status is broadcast as STATE_STOPPED whatever was asked, but the
        // notification check below still uses the real status.
        if (isDestroyed) {
            statusIntent.putExtra(LOGIN_RESULT, STATE_STOPPED);
        } else {
            statusIntent.putExtra(LOGIN_RESULT, status);
        }
        
        // A networkId of -1 means not associated with any configured network, so no SSID is
        // attached.
        if (wm.getConnectionInfo().getNetworkId() != -1) {
            statusIntent.putExtra(SSID_RESULT, wm.getConnectionInfo().getSSID());
        }
        
		getApplicationContext().sendBroadcast(statusIntent);

		// Show a notification only once we are connected
		if (showNotification && (status.equals(TWO_ALREADY_CONNECTED) || status.equals(THREE_LOGIN_SUCCESS))) {
    		// Update any notifications
            playNotification(status, wm.getConnectionInfo().getSSID());
		}
	}

    /**
     * The default shows a notification, so logIn and logOut can post one for connected results.
     */
    private void sendStatus(final String status) {
        sendStatus(status, true);
    }
	
	@Override
	public void onDestroy() {
	    Log.i(TAG, "WisprLoginManager stopping");
		isDestroyed = true;
		super.onDestroy();
	}

	/*
	 * Update the android notifications if the user requires it
	 */
	public void playNotification(final String result, final String ssid) {
		final Context c = getApplicationContext();
		final int iconId = R.drawable.ic_stat_notify_mx;
		
		// Settings that control if a notification should be played based on user preferences and current connection state
		boolean enableNotification;
		boolean allowRingtone = true;
		boolean allowVibrate = true;
		String title, text;
		long[] vibrationPattern = null;
		
		// Android default settings
        final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Notifications are on unless the user has turned them off. The vibrate and ringtone
        // preferences below also default to true.
        enableNotification = mPreferences.getBoolean(c.getString(R.string.pref_connectNotificationsEnable), true);
        
        if (enableNotification)
        {
            final NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            // Set the notification details
            title = getApplicationContext().getString(R.string.notif_title_ok);
    	    text = String.format(c.getString(R.string.notif_text_ok), ssid);
    
            // This launches the main activity
            final Intent res = new Intent(c.getString(R.string.notif_intentAction));
            // Request code 1 keeps this PendingIntent distinct from the service ones, which use 0.
            final PendingIntent intent = PendingIntent.getActivity(c, 1, res, 0);
    
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
    
            // From sendStatus this always holds, so the pattern is set. It is 100 ms delay, then
            // 250 ms vibration.
            if (result.equals(TWO_ALREADY_CONNECTED) || result.equals(THREE_LOGIN_SUCCESS)) {
                vibrationPattern = new long[] { 100, 250 };
            }
            
            if (res != null) {
                // Ongoing and not auto-cancelled, so it stays until cancel(1) at the start of the
                // next check, login or logout.
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setSmallIcon(iconId);
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentIntent(intent);
                
                if (allowVibrate) {
                    final boolean vibrate = mPreferences.getBoolean(c.getString(R.string.pref_connectionVibrate), true);
                    if (vibrate) {
                    	builder.setVibrate(vibrationPattern);
                    }
                }
                
                if (allowRingtone) {
                    final boolean ringtone = mPreferences.getBoolean(c.getString(R.string.pref_connectionRingtone), true);
                    if (ringtone) {
                        // An android.resource URI addressing a resource of this package by its id.
                        final String name = "android.resource://" + getPackageName() + "/" + R.raw.notify_mx;
                    	builder.setSound(Uri.parse(name));
                    }
                }

                final Notification notification = builder.build();
                // Id 2 is cleared so only the connected notification, id 1, remains.
                notificationManager.cancel(2);
                notificationManager.notify(1, notification);
            }
        }
	}

	/**
	 * Builds an explicit service intent for the given action.
	 * 
	 * @param context
	 *            Required to get the package manager of the intending app
	 * @param implicitString
	 *            the action of the implicit intent
	 */
	public static Intent creatExplicitIntentFromUrl(final Context context, final String implicitString) {
	    if (context == null) {
	        Thread.currentThread().getStackTrace();
	    }
		final Intent implicitIntent = new Intent(implicitString);

		// Resolve the implicit intent to the single service that handles it
		final Intent explicitIntent = WisprLoginManager.createExplicitFromImplicitIntent(context, implicitIntent);

		return explicitIntent;
	}

	/**
	 * Builds an explicit service intent by resolving the implicit one against installed services.
	 * It returns null unless exactly one service matches.
	 */
	public static Intent createExplicitFromImplicitIntent(final Context context, final Intent implicitIntent) {
		// Retrieve all services that can match the given intent
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> resInfo = pm.queryIntentServices(implicitIntent, 0);

		// Make sure only one match was found
		Intent explicitIntent = null;
		// Zero or several matching services give a null result. Callers pass it on to
		// PendingIntent.getService.
		if (resInfo != null && resInfo.size() == 1) {
			final ResolveInfo serviceInfo = resInfo.get(0);
			final String packageName = serviceInfo.serviceInfo.packageName;
			final String className = serviceInfo.serviceInfo.name;
			final ComponentName component = new ComponentName(packageName, className);

			// Create a new intent. Use the old one for action, data and extras.
			explicitIntent = new Intent(implicitIntent);

			// Set the component to be explicit
			explicitIntent.setComponent(component);
		}

		return explicitIntent;
	}
}
