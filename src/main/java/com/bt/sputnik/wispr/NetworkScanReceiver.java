/*
 * Throttles scan-result broadcasts and, for each one it accepts, asks WiFiPrioritisation to enable
 * the preferred network. Work happens only while the prioritisation preference is on and the
 * screen is on. It runs at most once per ten-second window, tracked in a static timestamp shared
 * by every instance in the process. A NullPointerException from the prioritisation call is logged
 * and swallowed, so the receiver returns normally.
 */
package com.bt.sputnik.wispr;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.mnie.mx.WiFiPrioritisation;
import com.bt.sputnik.wispr.util.FileLogger;

import java.util.Date;
import java.util.List;

/**
 * Receiver for network scans.  Used to trigger prioritisation of hotspot networks.
 */
public class NetworkScanReceiver extends BroadcastReceiver {

    public static final String TAG = "com.bt.mnie.mx.scan";
    /**
     * Minimum gap in seconds between handled scans; onReceive multiplies it by 1000L to compare in
     * milliseconds.
     */
    private static final int MIN_PERIOD_BTW_CALLS = 10; //sec
    /**
     * Time of the last handled scan. It is static so it survives across receiver instances, and it
     * is null until the first scan is handled.
     */
    private static Date lastCalled;

    private static SharedPreferences mPreferences;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean isScreenOn(Context context) {
        boolean res = false;
        // Below API level 5 the result stays false, so onReceive skips all work on such devices.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            res = powerManager.isScreenOn();
        }
        return res;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Unlike NetworkConnectivityReceiver, this receiver treats an unset prioritisation
        // preference as true.
        if(getPreferences(context).getBoolean(context.getString(R.string.pref_prioritisationEnable), true) && isScreenOn(context)) {
            Log.d(TAG,"Action Received: " + intent.getAction() + " From intent: " + intent);

            Date now = new Date();
            // The comparison is inclusive: with lastCalled at 0 ms, an event at 10000 ms is
            // ignored and one at 10001 ms is handled.
            if(lastCalled != null && now.getTime()-lastCalled.getTime() <= MIN_PERIOD_BTW_CALLS*1000L){
                Log.d(TAG,"Events too close, ignoring.");
            }else{
                if(intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    // The timestamp moves only for scan-result actions, so other actions that pass
                    // the throttle never delay the next scan.
                    lastCalled = now;
                    WiFiPrioritisation prioritiser = new WiFiPrioritisation(context);
                    try {
                        prioritiser.enablePreferredNetwork();
                    } catch(NullPointerException npe) {
                        // log the exception and carry on
                        Log.e(TAG,"NullPointerException in NetworkScanReceiver calling WiFiPrioritisation.enablePreferredNetwork()");
                    }
                }
            }
        }
    }

    private SharedPreferences getPreferences(Context context){
        if (mPreferences==null){
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPreferences;
    }

    private void logScanResults(WifiManager wm) {

        // retrieve scan results from the wifi manager
        boolean isLogging = FileLogger.getEnabled();
        // Forces file logging on while the results are dumped and restores the earlier setting
        // afterwards.
        if(!isLogging) FileLogger.setEnabled(true);
        List<ScanResult> scanResults = wm.getScanResults();
        // log scan results

        if (scanResults.isEmpty()) {
            FileLogger.v(TAG, "no access points visible");
        } else {
            FileLogger.v(TAG, scanResults.size() + " access points visible");
            for(ScanResult scanResult : scanResults) {
                FileLogger.v(TAG, "scan result: " + scanResult.SSID + " (" + scanResult.BSSID + ") " + scanResult.level);
            }
        }
        if(!isLogging) FileLogger.setEnabled(false);
    }
}
