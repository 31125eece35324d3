package com.bt.mnie.mx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Used to add an access point to the users configuration once a match with the hotspot system has been made.
 *
 */
public class WiFiPrioritisation {

    public static final String TAG = "com.bt.mnie.mx";
    private Context context;
    private WifiManager wifiManager;

    /**
     * Constructor for class
     *
     * @param context Activity the class is being used from
     */
    public WiFiPrioritisation(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Encloses the information passed in quotes
     *
     * @param ssid name to quote
     * @return quoted data
     */
    public static String QuoteSSID(String ssid)
    {
        return "\"" + ssid + "\"";
    }

    /**
     * Checks if the supplied ssid is known
     * @param ssid name to look up
     * @return true if the ssid is in the hotspot database
     */
    public boolean isHotspot(String ssid) {
        return !HotspotData(ssid).isEmpty();
    }

    /**
     *
     * Returns the WiFiData associated with the given ssid.
     * @param ssid name to look up, with or without quotes
     * @return An empty wifidata if the ssid is not found
     */
    public WiFiData HotspotData(String ssid) {
        WiFiData record;
        if ((ssid == null) || ssid.equals("")) {
            Log.d(TAG, "Blank ssid received");
            record = WiFiData.getEmpty();
        }
        else {
            Log.d(TAG, "Looking up SSID '" + ssid + "' in the database");
            if (ssid.startsWith("\"")) {
                ssid = ssid.replaceAll("\"", "");
                Log.d(TAG, "SSID contained quotes which have been removed, looking up '" + ssid + "'");
            }
            SQLiteAdapter adaptor = new SQLiteAdapter(context);
            adaptor.openToRead();
            record = adaptor.getWifiDetails(ssid);
            adaptor.close();
            if (record.isEmpty()) {
                Log.d(TAG, "SSID '" + ssid + "' does not exist in the database");
            }
            else {
                Log.d(TAG, "SSID '" + ssid + "' does exist in the database");
            }
        }
        return record;
    }

    /**
     * Disables all open access points that have ssid's that correspond to the known hotspot systems.
     * Will also disable the currently connected system if forced
     *
     * @param removeIfConnected Whether any already connected hotspots should also be disabled.
     * True will disable all, false will leave the currently connected system open.
     *
     */
    public void disableAllHotspots(boolean removeIfConnected) {
        if (wifiManager.isWifiEnabled()) {

            Log.d(TAG, "disableAllHotspots entered, removeIfConnected=" + removeIfConnected);
            try {
                String conSsid = "";
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiManager.isWifiEnabled() && ni.isConnected()) {
                    // we can return the SSID directly because we know isConnected() returns true
                    conSsid = wifiManager.getConnectionInfo().getSSID();
                }

                // The configuration is only saved if at least one network was disabled
                boolean configChanged = false;
                for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                    if (isHotspot(wifiConfiguration.SSID)) {
                        if (removeIfConnected || !conSsid.equalsIgnoreCase(wifiConfiguration.SSID)) {

                            Log.d(TAG, "disabling id=" + wifiConfiguration.networkId + ", " + wifiConfiguration.SSID + (wifiConfiguration.BSSID == null ? "" : "" + wifiConfiguration.BSSID));
                            configChanged |= wifiManager.disableNetwork(wifiConfiguration.networkId);

                        } else {
                            Log.d(TAG, "Ignoring the currently connected WiFi " + conSsid);
                        }
                    }
                }

                if (configChanged) {
                    wifiManager.saveConfiguration();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in disableAllHotspots", e);
            }
        }
    }

    /**
     * Adds and enables a system based upon whether it is part of the list of known hotspots.
     * If system is already added will not add it.
     */
    public void enablePreferredNetwork() {

        if (wifiManager.isWifiEnabled()) {
            Log.d(TAG, "Enabled Preferred Network has been called");

            List<ScanResult> scanResults = wifiManager.getScanResults();

            if (!scanResults.isEmpty()) {
                for (ScanResult scanResult : scanResults) {
                    Log.d(TAG, "Checking \"" + scanResult.SSID + "\" against the hotspot database");

                    if (isHotspot(scanResult.SSID)) {
                        Log.d(TAG, "Hotspot is valid");

                        if (!HotSpotIsConfigured(scanResult.SSID)) {
                            addHotspot(scanResult.SSID, true);
                        }
                        enableHotspot(scanResult.SSID);

                        break;
                    }
                }
            } else {
                Log.d(TAG, "enabledPreferredNetwork - no access points visible");
            }
        }
    }

    /**
     * Checks to see if the ssid has been configured
     * @param SSID unquoted name to look for
     * @return True if hotspot already exists in the configured networks and false if not
     */
    private boolean HotSpotIsConfigured(String SSID) {
        for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
            if ((null != SSID) && wifiConfiguration.SSID.equals(QuoteSSID(SSID))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds SSID with the maximum priority to the Wifi configuration.
     */
    private void addHotspot(String ssid, boolean enable) {
        if (wifiManager.isWifiEnabled()) {

            Log.d(TAG, "addHotspot entered, ssid=" + ssid);
            WifiConfiguration newHotspotConfig = new WifiConfiguration();
            // Add the ssid to the hotspot
            newHotspotConfig.SSID = QuoteSSID(ssid);

            // Specify that it will not use password
            newHotspotConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            // Set max priority (see android docs on priority)
            newHotspotConfig.priority = 10000;

            // Add the hotspot and get its network id
            int id = wifiManager.addNetwork(newHotspotConfig);

            if (enable) {
                Log.d(TAG, "AddHotspot: Enable hotspot: " + newHotspotConfig.SSID);
                // Enable our new network without disabling the others
                wifiManager.enableNetwork(id, false);
            } else {
                Log.d(TAG, "AddHotspot: Disabling hotspot: " + newHotspotConfig.SSID);
                wifiManager.disableNetwork(id);
            }

            // Save the changes to the config
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Enables an existing network if its ssid is present in the list of configured networks
     * and saves the configuration when it was enabled.
     *
     * Other networks are not disabled from here.
     */
    private void enableHotspot(String ssid) {
        if (wifiManager.isWifiEnabled()) {

            Log.d(TAG, "enableHotspot entered, ssid=" + ssid);
            for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                // Find the existing entry and enable it, saving the changes to the config
                if (wifiConfiguration.SSID.equals(QuoteSSID(ssid))) {
                    if (wifiManager.enableNetwork(wifiConfiguration.networkId, false)) {

                        Log.d(TAG, "enableHotspot enabled, ssid=" + ssid);
                        wifiManager.saveConfiguration();
                    }
                    return;
                }
            }

            Log.d(TAG, "enableHotspot: SSID wasn't found amongst the configured networks, ssid=" + ssid);
        }
    }
}
