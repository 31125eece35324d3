/*
 * Runs as a service that listens for the screen turning on for as long as it exists. When Wi-Fi is
 * enabled but the supplicant state is not COMPLETED, it turns Wi-Fi off, starts a
 * notification-clearing service, waits half a second and turns Wi-Fi back on. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bt.mnie.wispr.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.bt.sputnik.wispr.NotificationCleaningService;

public class ScreenStateReceiverService extends Service {

	private static String TAG = ScreenStateReceiverService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate entered");
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy entered");
		unregisterReceiver(screenStateReceiver);
	}

	private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.d(TAG, "ScreenState event received");
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					
				if (wm.isWifiEnabled() && wm.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
					// screen came on while not associated: cycle Wifi power off and back on
					Log.d(TAG, "onReceive: screen on and not associated - toggle wifi power");					
					wm.setWifiEnabled(false);
					
					// clear down notifications while Wifi is off
					Intent cleardownIntent = new Intent(context, NotificationCleaningService.class);
					cleardownIntent.setAction("CLEAN");
					context.startService(cleardownIntent);
					
					// Blocks the receiver's thread for 500 ms between the off and on calls; any
					// exception, including an interrupt, is only logged.
					Thread.sleep(500);
					wm.setWifiEnabled(true);
				}
						
			} catch (Exception e) {
				Log.e(TAG, "ScreenState onReceive exception caught", e);
			}
		}
	};
}
