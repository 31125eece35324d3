/*
 * Answers connectivity queries on the IntentService worker thread, one intent at a time. Each
 * intent with the QUERY action is sorted into one of five connection states, and that state is
 * broadcast as the conn_status extra of a STATUS intent. Intents with any other action get no
 * reply.
 */
package com.bt.mnie.wispr;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bt.mnie.mx.WiFiPrioritisation;
import com.bt.sputnik.wispr.util.HttpUtils;
import com.bt.sputnik.wispr.util.WISPrUtil;

import java.io.IOException;

public class InternetConnectivityService extends IntentService {
	
	public static final String STATUS = "com.bt.mnie.wispr.STATUS";
	public static final String QUERY = "com.bt.mnie.wispr.QUERY";
	public static final String CONN_STATUS= "conn_status";		
	public static final String CONNECTION_NONE="CONNECTION_NONE";
	public static final String CONNECTION_NONBT="CONNECTION_NONBT";
	public static final String CONNECTION_FAKEBT="CONNECTION_FAKEBT";
	public static final String CONNECTION_LEGITBT_CONNECTED="CONNECTION_LEGITBT_CONNECTED";
	public static final String CONNECTION_LEGITBT_DISCONNECTED="CONNECTION_LEGITBT_DISCONNECTED";	

	private static String TAG = InternetConnectivityService.class.getName();
	
	public InternetConnectivityService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent.getAction().equalsIgnoreCase(QUERY)) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WiFiPrioritisation wp = new WiFiPrioritisation(getApplicationContext());

			String connectionState; 
			// Checked in order, and the first match wins: no connection at all, then a legitimate
			// hotspot connection, then an SSID on the hotspot list that failed the legitimacy
			// check, then anything else.
			if(!HttpUtils.haveConnection()) {
				connectionState = CONNECTION_NONE;
			}
			else if(HttpUtils.haveLegitBTConnection()) {
				// Starts as disconnected and becomes connected only when the test response yields
				// no WISPr XML, that is, no login page was served; an IOException keeps it
				// disconnected.
				connectionState = CONNECTION_LEGITBT_DISCONNECTED;
				try {
					// Attempt HTTP connection to check actual connection state
					if (WISPrUtil.getWISPrXML(HttpUtils.testConnection())==null) {
						connectionState = CONNECTION_LEGITBT_CONNECTED;
					}
				} catch (IOException e) {				
				}
			}
			else if(wp.isHotspot(wm.getConnectionInfo().getSSID())) {
				connectionState = CONNECTION_FAKEBT;
			}
			else {
				connectionState = CONNECTION_NONBT;
			}
			
			// Any receiver registered for the STATUS action gets the result.
			Intent statusIntent = new Intent(STATUS);
			statusIntent.putExtra(CONN_STATUS, connectionState);
			getApplicationContext().sendBroadcast(statusIntent);						
		}
	}

}
