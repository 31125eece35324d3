/*
 * Manages the device's saved Wi-Fi configurations for the SSIDs in the hotspotSSIDs resource
 * array. It adds missing entries as open, high-priority networks and enables or disables them
 * individually or all together. enablePreferredNetwork enables the first listed hotspot when every
 * visible saved network is a listed hotspot. Names are compared in quoted form because
 * WifiConfiguration.SSID holds quoted strings. Most methods do nothing while Wi-Fi is off and
 * persist changes with saveConfiguration.
 */
package com.bt.sputnik.wispr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bt.mnie.mx.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Manage added hotspot entries
 * 
 */
public class WiFiPrioritisation {

	private static final String TAG = WiFiPrioritisation.class.getName();
	/**
	 * Loaded once in the constructor; list order decides which hotspot enablePreferredNetwork
	 * picks.
	 */
	private String[] hotspotList;
	private Context context;
	private WifiManager wifiManager;

	public WiFiPrioritisation(Context c) {
		context = c;

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		hotspotList = context.getResources().getStringArray(
				R.array.hotspotSSIDs);
	}

	/**
	 * Wraps a name in double quotes unless it already starts with one; for example, Hotspot
	 * becomes "Hotspot" and "Hotspot" stays unchanged. Only the first character is checked, and a
	 * null name throws NullPointerException.
	 */
	public static String QuoteSSID(String ssid) {
		if (ssid.isEmpty() || ssid.charAt(0) != '"')
			ssid = "\"" + ssid + "\"";

		return ssid;
	}

	/**
	 * Compares the name exactly, case-sensitively and without quoting, so a quoted name matches
	 * only if the list entry is quoted too.
	 */
	public boolean isHotspot(String ssid) {
		boolean found = false;
		for (String hs : hotspotList) {
			if (hs.equals(ssid)) {
				found = true;
				break;
			}
		}
		return found;
	}

	// Adds every hotspot of the list that is not yet configured, enabled.
	// pass true to disable the hotspots that are already configured.
	public void addAllHotspots(boolean disable) {
		boolean configChanged = false;
		for (String hotspot : hotspotList) {
			boolean found = false;
			for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
				// Entries without an SSID are skipped rather than compared.
				if (wifiConfiguration.SSID != null) {
					if (wifiConfiguration.SSID.equals(QuoteSSID(hotspot))) {
						found = true;
						if (disable) {
							Log.i(TAG, "AddAllHotspots: Disabling hotspot: "
									+ wifiConfiguration.SSID);
							if (wifiManager
									.disableNetwork(wifiConfiguration.networkId)) {
								Log.i(TAG,
										"AddAllHotspots: Disabled hotspot: "
												+ wifiConfiguration.SSID);
								configChanged = true;
							}
						}
						break;
					}
				}
			}
			if (!found) {
				// addHotspot saves the configuration itself
				addHotspot(hotspot, true);
				configChanged = false;
			}
		}
		if (configChanged) // only save once
			wifiManager.saveConfiguration();
	}

	// disable the hotspots of the list, keeping the connected one unless
	// removeIfConnected is set
	public void disableAllHotspots(boolean removeIfConnected) {
		if (wifiManager.isWifiEnabled()) {
			FileLogger.v(TAG,
					"disableAllHotspots entered, removeIfConnected="
							+ removeIfConnected);

			try {
				// Stays empty when Wi-Fi is not connected, so no listed hotspot is treated as the
				// connected one and all are disabled.
				String conSsid = "";
				
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo mWifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);				
				
				if (wifiManager.isWifiEnabled())  {
					if (mWifi.isConnected()) {
						WifiInfo info = wifiManager.getConnectionInfo();
						// Both sides go through QuoteSSID and are compared ignoring case, so a
						// quoted name from getSSID matches an unquoted list entry.
						conSsid = info.getSSID();
					}
				}

				for (String ssid : hotspotList) {
					if (QuoteSSID(ssid).equalsIgnoreCase(QuoteSSID(conSsid))) {
						if (removeIfConnected)
							disableHotspot(ssid);
					} else
						disableHotspot(ssid);
				}
			} catch (Exception e) {
				FileLogger.e(TAG, "Exception in disableAllHotspots", e);
			}
		}
	}

	/**
	 * Disables every saved entry with a matching name, ignoring case, since several configurations
	 * may share one SSID. It saves once if any disable succeeded.
	 */
	public void disableHotspot(String ssid) {
		if (wifiManager.isWifiEnabled()) {
			String quotedSsid = QuoteSSID(ssid);

			boolean configChanged = false;

			for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
				if (config.SSID.equalsIgnoreCase(quotedSsid)) {
					FileLogger.d(TAG,"disabling id=" + config.networkId + ", "
							+ config.SSID
							+ ((config.BSSID == null) ? "" : config.BSSID));
					configChanged |= wifiManager.disableNetwork(config.networkId);
				}
			}
			if (configChanged) // only save once
				wifiManager.saveConfiguration();
		}
	}

	/**
	 * Enables only the first exact match; passing false leaves the other networks enabled, and the
	 * configuration is saved right after a successful enable.
	 */
	public void enableHotspot(String ssid) {
		if (wifiManager.isWifiEnabled()) {
			FileLogger.v(TAG, "enableHotspot entered, ssid=" + ssid);

			for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
				if (config.SSID.equals(QuoteSSID(ssid))) {
					if (wifiManager.enableNetwork(config.networkId, false)) {
						FileLogger.v(TAG, "enableHotspot enabled, ssid=" + ssid);
						wifiManager.saveConfiguration();
					}
					break;
				}
			}
		}
	}

	/**
	 * Unlike disableHotspot, this saves after each successful enable and covers every matching
	 * entry for each listed SSID.
	 */
	public void enabledAllHotspots() {
		if (wifiManager.isWifiEnabled()) {
			try {
				for (String ssid : hotspotList) {
					for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
						if (config.SSID.equals(QuoteSSID(ssid)))
							if (wifiManager.enableNetwork(config.networkId, false)) 
								wifiManager.saveConfiguration();
					}
				}
			} catch (Exception e) {
				FileLogger.e(TAG, "Exception in enabledAllHotspots", e);
			}
		}
	}

	/**
	 * Creates an open network (no key management) with priority 10000, so it ranks above
	 * lower-priority saved networks in range.
	 */
	public void addHotspot(String ssid, boolean enabled) {
		if (wifiManager.isWifiEnabled()) {
			FileLogger.v(TAG, "addHotspot entered, ssid=" + ssid);
			WifiConfiguration newHotspotConfig = new WifiConfiguration();
			newHotspotConfig.SSID = QuoteSSID(ssid);
			newHotspotConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			newHotspotConfig.priority = 10000;
			int id = wifiManager.addNetwork(newHotspotConfig);
			if (enabled) {
				wifiManager.enableNetwork(id, false);
			} else {
				Log.i(TAG, "AddHotspot: Disabling hotspot: "
						+ newHotspotConfig.SSID);
				wifiManager.disableNetwork(id);
			}
			wifiManager.saveConfiguration();
		}
	}

	/**
	 * Builds the quoted SSIDs from the last scan, makes sure every listed hotspot is configured,
	 * then keeps only visible names that are also saved. For example, with the list [B, A],
	 * visible saved A, B and X give a count of 2 against a set size of 3, so nothing changes.
	 * Without X the count equals the size and B, first in list order, is enabled.
	 */
	public void enablePreferredNetwork() {
		if (wifiManager.isWifiEnabled()) {
			FileLogger.v(TAG, "enabledPreferredNetwork entered");
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (scanResults.isEmpty()) 
				FileLogger.v(TAG, "enabledPreferredNetwork - no access points visible");
			else {
				final Set<String> scanResultsKeys = new HashSet<String>();
				for (ScanResult scanResult : scanResults) 
					scanResultsKeys.add(QuoteSSID(scanResult.SSID));
	
				try {
					// Passing false leaves already configured hotspots as they are.
					addAllHotspots(false);
				} catch (NullPointerException e) {
					Log.e(TAG,
						"NullPointerException in WiFiPrioritisation calling addAllHotspots()");
					return;
				}
	
				// Read again after adding, so newly added hotspots count as configured.
				List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
	
				if (configuredNetworks.size() > 0) {
					Set<String> wifiConfigurationsKeys = new HashSet<String>();
	
					for (WifiConfiguration wifiConfiguration : configuredNetworks) {
						wifiConfigurationsKeys.add(wifiConfiguration.SSID);
					}
	
					scanResultsKeys.retainAll(wifiConfigurationsKeys);
	
					if (scanResultsKeys.size() == 0)
						FileLogger.v(TAG,
							"enabledPreferredNetwork - no hotspots or preferred networks visible");
					else {
						int ind = 0;
						String firstVisiblehotspot = null;
						for (String ssid : hotspotList) {
							if (scanResultsKeys.contains(QuoteSSID(ssid))) {
								if (ind == 0)
									firstVisiblehotspot = ssid;
								ind++;
							}
						}
						// only when every visible known network is a hotspot
						if (ind == scanResultsKeys.size()) {
							try {
								enableHotspot(firstVisiblehotspot);
							} catch (NullPointerException e) {
								Log.e(TAG,"NullPointerException in WiFiPrioritisation calling enableHotspot()");
							}
						}
					}
				}
				else
					FileLogger.w(TAG,
							"enabledPreferredNetwork - no hotspots in list after just adding them!!?");
			}
		}
	}

	/**
	 * Writes the Wi-Fi state and every saved configuration's id, SSID and BSSID to FileLogger for
	 * diagnosis.
	 */
	private void logConfiguration(String msg) {
		FileLogger.d(TAG, "logConfiguration: " + msg);

		FileLogger.d(TAG, "Wifi state=" + wifiStateToString(wifiManager.getWifiState()));

		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			FileLogger.d(TAG, "id=" + config.networkId + ", " + config.SSID+ ((config.BSSID==null) ? "" : config.BSSID));
		}
	}

	/**
	 * Maps the five WifiManager state constants to their names, and any other value to the
	 * lowercase "unknown".
	 */
	private String wifiStateToString(int state) {
		return state == WifiManager.WIFI_STATE_DISABLED ? "WIFI_STATE_DISABLED"
				: state == WifiManager.WIFI_STATE_DISABLING ? "WIFI_STATE_DISABLING"
						: state == WifiManager.WIFI_STATE_ENABLED ? "WIFI_STATE_ENABLED"
								: state == WifiManager.WIFI_STATE_ENABLING ? "WIFI_STATE_ENABLING"
										: state == WifiManager.WIFI_STATE_UNKNOWN ? "WIFI_STATE_UNKNOWN"
												: "unknown";
	}
}
