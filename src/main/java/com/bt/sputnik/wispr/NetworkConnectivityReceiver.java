/*
 * Reacts to Wi-Fi broadcasts by testing each intent in a fixed order: supplicant disconnected or
 * dormant, Wi-Fi network connected, Wi-Fi disabled, then Wi-Fi enabled; only the first match is
 * handled. On disconnect and on Wi-Fi enable it asks WiFiPrioritisation to disable all hotspots,
 * but only when the prioritisation preference is on. On connecting to an SSID that
 * WiFiPrioritisation reports as a hotspot, with a stored username and password, it starts a
 * service whose action depends on the auto-login preference. Disconnects, Wi-Fi off and failed
 * hotspot checks go through cleanNotification, which also blanks the saved WISPr SSID and status.
 */
package com.bt.sputnik.wispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.mnie.mx.WiFiPrioritisation;
import com.bt.sputnik.wispr.util.FileLogger;

/**
 * Receiver class listens to different wifi events
 * SUPPLICANT_DISCONNECTED / DORMANT -> Wifi disconnected
 * CONNECTED -> Wifi connected
 * WIFI_STATE -> Wifi switched on or off
 */


public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /**
     * Default shared preferences, fetched lazily by getPreferences and then reused for the life of
     * this receiver instance.
     */
    private SharedPreferences mPreferences;
    // logging
    public static final String TAG = "com.bt.mnie.mx.scan";
    public static final String LOGIN_CONFIRMATION = "com.bt.sputnik.wispr.LOGIN_CONFIRM";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FileLogger.i(TAG,"Action Received: " + action + " From intent: " + intent);

        // The supplicant check comes first, so an intent that matches it never reaches the
        // connected or Wi-Fi state checks below.
        if(isDisconnectedOrDormantIntent(intent)){
            FileLogger.i(TAG,"Supplicant DISCONNECTED or DORMANT");
            //if prioritisation is activated return hotspot priorities to priorities saved previous to connection
            if(getPreferences(context).getBoolean(context.getString(R.string.pref_prioritisationEnable), false) == true){
                // Reached only when the prioritisation preference is true; an unset preference
                // counts as false in this receiver.
                WiFiPrioritisation prio = new WiFiPrioritisation(context);
                prio.disableAllHotspots(true);
            }
            // Runs whether or not prioritisation is enabled.
            cleanNotification(context);
        } else if(isConnectedIntent(intent)){
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wm.getConnectionInfo();
            // Starts empty so that a null SSID from WifiInfo is logged and checked against the
            // hotspot list as an empty string rather than null.
            String ssid = "";
            if(connectionInfo.getSSID()!=null)
                 ssid = connectionInfo.getSSID();

            FileLogger.i(TAG,"Connected: supplicantState="+connectionInfo.getSupplicantState()+", detailed state="+WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState()));
            FileLogger.i(TAG,"Connected: SSID="+ssid+", BSSID="+((connectionInfo.getBSSID()==null)?"":connectionInfo.getBSSID())+", ip="+Formatter.formatIpAddress(connectionInfo.getIpAddress()));

            WiFiPrioritisation prioritiser = new WiFiPrioritisation(context);

            if(prioritiser.isHotspot(ssid)){
                //connected -> call a service to handle the login
                String username = getPreferences(context).getString(context.getString(R.string.pref_username), "");
                String password = getPreferences(context).getString(context.getString(R.string.pref_password), "");
                // Both credentials must be non-empty. A missing preference defaults to "" and
                // falls to the else branch, which clears notifications instead of starting a
                // service.
                if(username.length() > 0 && password.length() > 0){
                    //check the auto login preference
                    boolean autoconnect = getPreferences(context).getBoolean(context.getString(R.string.pref_loginAuto), false);
                    Intent wisprIntent = null;
                    // With auto-login off (also the case when the preference is unset), the
                    // started service only checks status; with it on, it logs in. The intent
                    // carries only an action and no credentials.
                    if(autoconnect == false){
                    	// autoconnect is inactive , check if already connected
                    	Log.i(TAG, "AUTOCONNECT OFF");
                    	wisprIntent = new Intent("com.bt.mnie.wispr.CHECKSTATUS");
                    } else {
                    	// autoconnect active , login to hotspot
	                    Log.i(TAG,"Start login called");
	                    wisprIntent = new Intent("com.bt.mnie.wispr.LOGIN");
                    }
                    context.startService(wisprIntent);

                }else{
                    FileLogger.d(TAG,"Username & Password not available");
                    cleanNotification(context);
                }
            } else {
                FileLogger.i(TAG,"Not a hotspot");
                cleanNotification(context);
            }
        } else if(isWiFiOffIntent(intent)){
            FileLogger.i(TAG,"WiFi off");
            cleanNotification(context);
        } else if(isWiFiOnIntent(intent)){
            // Reached only when no earlier check matched and the Wi-Fi state extra equals
            // WIFI_STATE_ENABLED.
            FileLogger.i(TAG,"WiFi on");
            if(getPreferences(context).getBoolean(context.getString(R.string.pref_prioritisationEnable), false) == true){
                WiFiPrioritisation prio = new WiFiPrioritisation(context);
                prio.disableAllHotspots(true);
            }
        }
    }

    /**
     * Starts the notification cleaning service only when the active preference is true, but always
     * clears the saved WISPr SSID and status afterwards.
     */
    private void cleanNotification(Context context){
        boolean active = getPreferences(context).getBoolean(context.getString(R.string.pref_active), false);
        if(active){
            Intent cleaningIntent = new Intent(context, NotificationCleaningService.class);
            cleaningIntent.setAction("CLEAN");
            context.startService(cleaningIntent);
        }
        clearWISPrStatus(context);
    }
    /*
    * Connection helpers
    * */
    private boolean isConnectedIntent(Intent intent){
        boolean res = false;

        // This extra is present on network state change broadcasts. For other actions it is null
        // and the result stays false. A connected mobile network also gives false, because the
        // type must be TYPE_WIFI.
        final NetworkInfo networkInfo =
                (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (networkInfo != null) {
            res = networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return res;
    }

    private boolean isDisconnectedOrDormantIntent(Intent i){
        boolean res = false;
        // Only supplicant state change broadcasts are inspected; any other action returns false
        // without reading the state extra.
        if(i.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){

                final SupplicantState newState =
                        (SupplicantState) i.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                if (newState == SupplicantState.DISCONNECTED || newState == SupplicantState.DORMANT)
                    res = true;
        }
        return res;
    }

    private boolean isWiFiOffIntent(Intent i){
        boolean res = false;
        // A missing extra defaults to WIFI_STATE_UNKNOWN, which matches neither this check nor
        // isWiFiOnIntent, so intents without a Wi-Fi state fall through both.
        final int wifiState =
                i.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if(wifiState == WifiManager.WIFI_STATE_DISABLED)
            res = true;
        return res;
    }

    private boolean isWiFiOnIntent(Intent i){
        boolean res = false;
        final int wifiState =
                i.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if(wifiState == WifiManager.WIFI_STATE_ENABLED)
            res = true;
        return res;
    }

    private void clearWISPrStatus(Context context){
        SharedPreferences.Editor e = getPreferences(context).edit();
        // Writes empty strings instead of removing the keys. A later getString with a default
        // therefore returns "" rather than that default.
        e.putString(context.getString(R.string.wispr_ssid), "");
        e.putString(context.getString(R.string.wispr_status), "");
        // commit writes synchronously on the thread that delivered the broadcast.
        e.commit();
    }

    private SharedPreferences getPreferences(Context context){
        // The first context passed decides which preferences are cached; contexts passed in later
        // calls are ignored.
        if (mPreferences==null){
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPreferences;
    }

    @SuppressWarnings("unused")
    protected void logIntent(Intent intent)
    {
        // Dumps the action, data, scheme, type and every extra, but only when the tag is loggable
        // at DEBUG level.
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "intent.getAction():" + intent.getAction());
            Log.d(TAG, "intent.getData():" + intent.getData());
            Log.d(TAG, "intent.getDataString():" + intent.getDataString());
            Log.d(TAG, "intent.getScheme():" + intent.getScheme());
            Log.d(TAG, "intent.getType():" + intent.getType());
            Bundle extras = intent.getExtras();
            if (extras != null && !(extras.isEmpty()))
            {
                for (String key : extras.keySet())
                {
                    Object value = extras.get(key);
                    Log.d(TAG, "EXTRA: {" + key + "::" + value + "}");
                }
            }
            else
            {
                Log.d(TAG, "NO EXTRAS");
            }
        }
    }

}
