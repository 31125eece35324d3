/*
 * Holds one Wi-Fi network record as read by SQLiteAdapter.getWifiDetails. All ten fields are set
 * only in the constructor and are exposed through getters, with no setters. getEmpty and isEmpty
 * mark and detect a lookup that found nothing.
 */
package com.bt.mnie.mx;

public class WiFiData {
    public static final String MethodWISPR = "SloWISPR";
    public static final String MethodSFR = "SloSFR";
    public static final String MethodTMOBILE = "SloTMobile";
    public static final String MethodSWISSCOM = "SloSwisscom";
    public static final String MethodGIS = "SloGIS";

    private String prefix;
    private String suffix;
    private String wepKey;
    private String wifiAuth;
    private String method;
    private String operator;
    private String ssid;
    private String wifienc;
    private String decoration;
    /**
     * Set to -1 in the empty record.
     */
    private int btamx;
    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getWepKey() {
        return wepKey;
    }

    public String getWifiAuth() {
        return wifiAuth;
    }

    public String getMethod() {
        return method;
    }

    public String getOperator() {
        return operator;
    }

    public String getSsid() {
        return ssid;
    }
    
    public String getWifienc() {
        return wifienc;
    }

    public String getDecoration() {
        return decoration;
    }

    public int getBtamx() {
        return btamx;
    }

    public WiFiData(String Prefix, String Suffix, String WepKey,
            String WifiAuth, String Method, String Operator, String Ssid, String Wifienc, String Decoration, int Btamx) {
        this.prefix = Prefix;
        this.suffix = Suffix;
        this.wepKey = WepKey;
        this.wifiAuth = WifiAuth;
        this.method = Method;
        this.operator = Operator;
        this.ssid = Ssid;
        this.wifienc = Wifienc;
        this.decoration = Decoration;
        this.btamx = Btamx;
    }

    /**
     * Returns an empty WiFiData object
     */
    public static WiFiData getEmpty() {
        // Every string is null and btamx is -1.
        return new WiFiData(null, null, null, null, null, null, null, null, null, -1);
    }

    /**
     * Tests only ssid, so a stored row whose ssid column is NULL also counts as empty.
     */
    public boolean isEmpty() {
        return this.ssid == null;
    }

}
