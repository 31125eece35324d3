package com.bt.mnie.mx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WisprController {

    public static final String TAG = "com.bt.mnie.mx";
    /// Marks that no login url is known
    public static final String UNKNOWN_LOGIN = "Login_Unknown";

    /// Base of the url used to check the authentication status
    public static final String WisprDefaultUrl = "http://status.example/?guid=";
    /// Logout url used when none has been saved
    private static String DefaultLogoutURL = "https://logout.example:8443/wbacClose";

    public static final int DID_START = 0;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;

    private static final int MaxPollCount = 4;
    private final String UserAgent;
    private final WiFiData Data;
    private final String defaultUrl;
    private final String userGuid;
    private Context appContext;
    private String proxyLoginUrl;

    private int pollCount = 0;

    /**
     * Constructor
     *
     * @param context Context of the calling activity
     *            This class will be used for saving or extracting information from the shared
     *            preferences.
     * @param Data Information on the current hotspot used to create a correctly formatted login name
     */
    public WisprController(Context context, WiFiData Data) {
        if (Data.isEmpty()) {
            Log.e(TAG, "Fatal error an empty WiFiData is being used to start a WisprController");
        }
        this.Data = Data;
        this.appContext = context;
        // Set the user agent dependant on the network type
        UserAgent = UserAgentForNetwork(Data);
        userGuid = HttpRequestHelper.UUIDString();
        defaultUrl =  WisprDefaultUrl + userGuid;
        proxyLoginUrl = UNKNOWN_LOGIN;
    }

    /**
     * Causes the user to try to login with the given user credentials using the WiFi credentials supplied to
     * the class through its constructor
     * @param Username used for the authentication server
     * @param Password used for the authentication server
     * @return Response received from the authentication server
     */
    public MessageResponseParser Login(String Username, String Password) {

        Log.d(TAG, "Login");

        // If we don't have a login url we can't log in
        if (getLoginUrl().equals(UNKNOWN_LOGIN) || getLoginUrl().length() == 0) {
            // Return an empty message to show this
            MessageResponseParser response = new MessageResponseParser("", "");
            response.invalidateMessage();
            return response;
        }

        String loginURL;
        // Determine if this instance of the login is to target a proxy
        if (proxyLoginUrl != UNKNOWN_LOGIN) {
            // Polling is being used to wait for the login to complete, so use the proxy supplied login_url
            Log.d(TAG, "following proxy");
            loginURL = proxyLoginUrl;
        } else {
            //Normal login
            loginURL = getLoginUrl();
        }
        // Since we are going to login through this url the proxy url can be cleared
        proxyLoginUrl = UNKNOWN_LOGIN;

        Log.d(TAG, "Using login url: " + loginURL);

        // Populate the form to be posted with the username, password, etc
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("UserName", FormatLoginName(Username, Data)));
        postData.add(new BasicNameValuePair("Password", Password));
        postData.add(new BasicNameValuePair("FNAME", "0"));
        postData.add(new BasicNameValuePair("button", "Login"));
        postData.add(new BasicNameValuePair("OriginatingServer", "www.services.example/"));

        // Request helper will be used to make this request
        HttpRequestHelper req = new HttpRequestHelper(UserAgent);
        // Add in the values to describe the security settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        req.setDisableSSL(prefs.getBoolean(appContext.getString(R.string.pref_disableSSLAuthCheck), false));
        req.setUrl(loginURL);

        // Accept 200 and the redirect responses
        int validResponseCodeMask = 0;
        validResponseCodeMask |= HttpResponseCode.Code200.getValue();
        validResponseCodeMask |= HttpResponseCode.Code301.getValue();
        validResponseCodeMask |= HttpResponseCode.Code302.getValue();
        validResponseCodeMask |= HttpResponseCode.Code307.getValue();
        req.setValidResponseCodeMask(validResponseCodeMask);

        // Use the HttpClient from the req url helper to make the post and get a message and response
        MessageResponseParser response = req.Post(userGuid, Password, postData);

        if (response.getMessageCategory() == WisprCategory.Unknown) {
            return response;
        }
        switch (response.getMessageResponse()) {
            case AuthPending:
                Log.d(TAG, "Auth pending");
                // Polling is being used to wait for the response to an auth attempt
                int delay;
                switch (response.getMessageCategory()) {
                    case AuthenticationPollReply: {
                        // If we receive a poll response back we can use the interval to pause between polls
                        delay = Integer.valueOf(response.getMessageElements().get("delay").trim());
                        // Also we can grab the next_url
                        proxyLoginUrl = response.getMessageElements().get("nexturl");
                        Log.d(TAG, "Polling to proxy : " + proxyLoginUrl);
                    }
                    break;
                    case AuthenticationReply: {
                        delay = 2;
                    }
                    break;
                    default:
                        // Other categories are not polled
                        return response;
                }
                // Count how many times the poll has been tried and give up after MaxPollCount tries
                pollCount++;
                if (pollCount > MaxPollCount) {
                    // Give up and return the last response
                    Log.d(TAG, "Max poll tries reached, aborting");
                    return response;
                }
                // Recursively call login after a pause to induce the repeat message
                try {
                    // Convert to ms and wait
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                    // Cancelled: keep the interrupt and return the last response
                    Thread.currentThread().interrupt();
                    return response;
                }
                // Now recursive repeat of login with the proxy value; once it is answered the
                // count starts again for the next login
                MessageResponseParser polled = Login(Username, Password);
                pollCount = 0;
                return polled;

            case LoginFailure:
                Log.d(TAG, "Auth Failure");
                break;
            case RadiusErrorTimeout:
                Log.d(TAG, "Radius Timeout");
                break;
            case GatewayInternalError:
                Log.d(TAG, "Internal gateway error");
                break;
            case LoginSuccess:
                saveLogoutUrl(response.getMessageElements().get("logoffurl"));
                break;
            default:
                break;
        }
        return response;
    }

    /**
     * Causes the user to try to logout after authentication has been established
     * @return Message parser with the logoff response
     */
    public MessageResponseParser Logout() {
        Log.d(TAG, "Logout");
        HttpRequestHelper req = new HttpRequestHelper(UserAgent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        req.setDisableSSL(prefs.getBoolean(appContext.getString(R.string.pref_disableSSLAuthCheck), false));
        req.setUrl(getLogoutUrl());

        int validResponseCodeMask = 0;
        validResponseCodeMask |= HttpResponseCode.Code200.getValue();
        validResponseCodeMask |= HttpResponseCode.Code301.getValue();
        validResponseCodeMask |= HttpResponseCode.Code302.getValue();
        validResponseCodeMask |= HttpResponseCode.Code307.getValue();
        req.setValidResponseCodeMask(validResponseCodeMask);
        MessageResponseParser returnValue = req.Get(userGuid);

        if (returnValue.getMessageCategory() == WisprCategory.Unknown) {
            Log.d(TAG, "Unknown");
        }
        if (returnValue.getMessageCategory() == WisprCategory.Redirect) {
            Log.d(TAG, "Redirect");
        }
        if (returnValue.getMessageCategory() == WisprCategory.LogoffReply) {
            Log.d(TAG, "Logoff");
            if (returnValue.getMessageResponse() == WisprResponse.GatewayInternalError) {
                Log.d(TAG, "Internal Error");
            }
            if (returnValue.getMessageResponse() == WisprResponse.LogoffSuccess) {
                Log.d(TAG, "LogoffSuccess");
            }
        }
        return returnValue;
    }

    /**
     * Checks the authentication status of the user
     * @return Message parser with WISPr response message
     */
    public MessageResponseParser CheckStatus() {
        Log.d(TAG, "Check Status");
        HttpRequestHelper req = new HttpRequestHelper(UserAgent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        req.setDisableSSL(prefs.getBoolean(appContext.getString(R.string.pref_disableSSLAuthCheck), false));
        req.setUrl(defaultUrl);
        int validResponseCodeMask = 0;
        validResponseCodeMask |= HttpResponseCode.Code200.getValue();
        validResponseCodeMask |= HttpResponseCode.Code301.getValue();
        validResponseCodeMask |= HttpResponseCode.Code302.getValue();
        validResponseCodeMask |= HttpResponseCode.Code307.getValue();
        req.setValidResponseCodeMask(validResponseCodeMask);
        MessageResponseParser returnValue = req.Get(userGuid);

        if (returnValue.getMessageCategory() == WisprCategory.Unknown) {
            Log.d(TAG, "Unknown");
        }
        if (returnValue.getMessageCategory() == WisprCategory.TestPage) {
            Log.d(TAG, "TestPage");
        }
        if (returnValue.getMessageCategory() == WisprCategory.Redirect) {
            Log.d(TAG, "Redirect");
            if (returnValue.getMessageResponse() == WisprResponse.RadiusAdminError) {
                Log.d(TAG, "Radius Error");
            }
            if (returnValue.getMessageResponse() == WisprResponse.GatewayInternalError) {
                Log.d(TAG, "Gateway Error");
            }
            if (returnValue.getMessageResponse() == WisprResponse.NoError) {
                // User is not authenticated, keep the new login Url that was found
                saveLoginUrl(returnValue.getMessageElements().get("loginurl"));
            }
        }
        if (returnValue.getMessageCategory() == WisprCategory.Proxy) {
            // Extract the proxy login url
            saveLoginUrl(returnValue.getMessageElements().get("loginurl"));
        }
        return returnValue;
    }

    /**
     * Creates and returns the correct user name for the authentication server based on the supplied
     * parameters
     * @param Username Based on ID for most systems
     * @param Data Object of type WiFiData, that supplies network ID, postfix prefix etc needed to
     *             create the correct login name
     * @return Properly formatted name
     */
     public String FormatLoginName(String Username, WiFiData Data) {
        // First grab the prefix and postfix
        String prefix = Data.getPrefix();
        String suffix = Data.getSuffix();

        // Some networks use a fixed prefix
        if (Data.getMethod().equals("SloTMobile")) {
            prefix = "bt/mx/";
        }
        String returnValue = prefix + Username + suffix;

        if (Data.getMethod().equals("SloSFR")) {
            // Swap every @ before the last one for ..
            int lastAtChar = returnValue.lastIndexOf('@');
            String stringBeforeLastAt = returnValue.substring(0, lastAtChar);
            String stringAfterLastAt = returnValue.substring(lastAtChar, returnValue.length());
            stringBeforeLastAt  = stringBeforeLastAt.replace("@", "..");
            returnValue = stringBeforeLastAt + stringAfterLastAt;
        }else if (Data.getMethod().equals("SloSwisscom")) {
            int lastAtChar = returnValue.lastIndexOf('@');
            returnValue = returnValue.replace("@", "^");
            returnValue = returnValue.substring(0, lastAtChar) + "@" + returnValue.substring(lastAtChar + 1, returnValue.length());
        } else {

            // Other networks use the decoration type from their hotspot data

            int decorationType = -1;
            if (Data.getDecoration() != null && Data.getDecoration().length() > 0) {
                decorationType = Integer.valueOf(Data.getDecoration());
            }

            switch (decorationType) {
                case 1: {
                    // Replace every @ except the last one with !
                    int lastAtChar = returnValue.lastIndexOf('@');
                    returnValue = returnValue.replace("@", "!");
                    returnValue = returnValue.substring(0, lastAtChar) + "@" + returnValue.substring(lastAtChar + 1, returnValue.length());
                }
                break;
                case 2: {
                    int lastAtChar = returnValue.lastIndexOf('@');
                    returnValue = returnValue.replace("@", "^");
                    returnValue = returnValue.substring(0, lastAtChar) + "@" + returnValue.substring(lastAtChar + 1, returnValue.length());
                }
                break;
                case 3: {
                    returnValue = returnValue.replace("@", "^");
                }
                break;
                default:
                    // -1 means no decoration
                    break;
            }
        }

        return returnValue;
    }

    /**
     * @return user agent to use for the logons of the given network
     */
    private static String UserAgentForNetwork(WiFiData data) {
        // Default user agent
        String userAgent = "MobileXpressClient";

        // Custom user agents for specific networks
        if (data.getMethod().equals("SloGIS")) {
            userAgent = "iPassConnect_MobileXpress";
        } else if (data.getMethod().equals("SloTMobile")) {
            // tmobile user agent
            userAgent = "tmobile_wispr1_(MobileXpressClient_2,200,0,0-7,1,200,0)";
        }
        return userAgent;
    }

    /**
     * Saves a new logout URL into the saved preferences
     * @param logoutUrl to save
     */
    private void saveLogoutUrl(String logoutUrl) {
        // Save the url so we can use it later without having to recheck wispr.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(appContext.getString(R.string.wispr_logoutUrl), logoutUrl);
        ed.commit();
    }

    /**
     * Grabs the stored logout URL. If none is found, the default logout URL is returned
     */
    private String getLogoutUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getString(appContext.getString(R.string.wispr_logoutUrl), DefaultLogoutURL);
    }

    private void saveLoginUrl(String loginUrl)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(appContext.getString(R.string.wispr_loginUrl), loginUrl);
        ed.commit();
    }

    private String getLoginUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getString(appContext.getString(R.string.wispr_loginUrl), UNKNOWN_LOGIN);
    }
}
