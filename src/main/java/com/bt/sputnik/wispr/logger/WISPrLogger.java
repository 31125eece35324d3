/*
 * Logs a user in and out of a WISPr hotspot. login fetches the connection-test page and extracts
 * its WISPr XML with WISPrUtil, then parses it with WISPrInfoHandler. Only an initial message with
 * a no-error code leads tryToLogin to post the credentials to the announced login URL, and only
 * after that URL's certificate checks out. The logoff URL from the login reply is kept in the
 * default shared preferences, and logout reads it back to request and parse the logoff reply. Both
 * methods return WISPrConstants string codes and turn network or parse failures into those codes
 * instead of throwing.
 */
package com.bt.sputnik.wispr.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.sputnik.wispr.handler.WISPrInfoHandler;
import com.bt.sputnik.wispr.handler.WISPrResponseHandler;
import com.bt.sputnik.wispr.util.HttpUtils;
import com.bt.sputnik.wispr.util.WISPrConstants;
import com.bt.sputnik.wispr.util.WISPrDomainCertificateVerifier;
import com.bt.sputnik.wispr.util.WISPrUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * class to manage WISPr login and logout
 *
 */
public class WISPrLogger implements WebLogger {
	private static String TAG = WISPrLogger.class.getName();
	/**
	 * Returned by getLogoutUrl when no logout URL has been stored yet, so logout still has a
	 * target before any successful login.
	 */
	private static String DefaultLogoutURL = "https://www.hotspot.example:8443/wbacClose";
	
	/**
	 * Needed both to open the default shared preferences and to resolve the resource string used
	 * as the preference key.
	 */
	private Context appContext;
	
	public WISPrLogger(Context context) {
		this.appContext = context;
	}
	
	/**
	 * Attempts to create a remote log in session using the login URL
	 * announced in the WISPr content of the connection test.
	 */
	@Override
	public String login(String username, String password) {
		// Starting from internal error means a WISPr reply whose type or code is not
		// initial/no-error falls through and returns this code.
		String res = WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR;

		try {			
			String WISPrContent = HttpUtils.testConnection();
			// getWISPrXML yields null when the page carries no WISPr block, which the else branch
			// reads as an existing authenticated session.
			WISPrContent = WISPrUtil.getWISPrXML(WISPrContent);

			if (WISPrContent != null) {
				WISPrInfoHandler wisprHandler = new WISPrInfoHandler();
				android.util.Xml.parse(WISPrContent, wisprHandler);
				Log.e("Login url", wisprHandler.getLoginURL());

				// Both checks use exact, case-sensitive comparison, unlike the case-insensitive
				// checks in logout.
				if (wisprHandler.getMesageType().equals(
						WISPrConstants.WISPR_MESSAGE_TYPE_INITIAL)
						&& wisprHandler.getResponseCode().equals(
								WISPrConstants.WISPR_RESPONSE_CODE_NO_ERROR)) {
					res = tryToLogin(username, password, wisprHandler);
				}
			} else {
				// no WISPr content: the user is already authenticated
				res = WISPrConstants.ALREADY_CONNECTED;
			}
		} catch (UnknownHostException e) {
			// An unresolvable host and a socket error both map to NO_CONNECTION; they must be
			// caught before the generic Exception clause, which would otherwise turn them into
			// internal error.
			Log.e(TAG, "No connection through hotspot");
			res = WISPrConstants.NO_CONNECTION;
		} catch (SocketException e) {
			Log.e(TAG, "Socket error");
			res = WISPrConstants.NO_CONNECTION;

	
		} catch (Exception e) {
			Log.e(TAG, "Error trying to log in", e);
			res = WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR;
		}
		return res;
	}
	
	/**
	 * Attempts to close down a remote log in session using the stored
	 * logout URL.
	 */
	@Override
	public String logout() {
		String result;
		try {
			// Falls back to DefaultLogoutURL when no login has stored a URL.
			String logoutUrl = getLogoutUrl();
			String response = HttpUtils.getUrl(logoutUrl);
			String WISPrContent = WISPrUtil.getWISPrXML(response);

			if (WISPrContent != null) {
				WISPrInfoHandler wisprHandler = new WISPrInfoHandler();
				android.util.Xml.parse(WISPrContent, wisprHandler);

				// Success needs a logoff-notification message carrying the logoff-succeeded code;
				// any other WISPr reply is reported as internal error.
				if (wisprHandler.getMesageType()
						.equalsIgnoreCase( WISPrConstants.WISPR_MESSAGE_TYPE_LOGOFF_NOTIFICATION)
						&& wisprHandler
								.getResponseCode()
								.equalsIgnoreCase(
										WISPrConstants.WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED)) {
					result = WISPrConstants.WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED;
				} else {
					result = WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR;
				}
			} else // apparently may be in this situation without an error
			{
				result = WISPrConstants.WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error trying to log out", e);
			result = WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR;
		}

		return result;
	}

	
	/**
	 * Sends credentials only after the login URL passes the certificate check. It posts them as
	 * the form fields UserName and Password, parses the reply with WISPrResponseHandler and
	 * returns the reply's response code. A null URL, a failed check, a null reply or any exception
	 * during the post or parse leaves the result as internal error.
	 */
	private String tryToLogin(String username, String password,
			WISPrInfoHandler wispr) throws IOException,
			SAXException, ParserConfigurationException,
			FactoryConfigurationError {

		String res = WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR;
		String targetURL = wispr.getLoginURL();
		Log.d(TAG, "Trying to Log in via " + targetURL);

		// The null test must come first because verifyCertificate opens a connection to the URL.
		if (targetURL == null
				|| !WISPrDomainCertificateVerifier.verifyCertificate(targetURL)) {
			Log.e(TAG, "Login URL does not present the expected certificate");
			return res;
		}

		Map<String, String> data = new HashMap<String, String>();
		data.put("UserName", username);
		data.put("Password", password);

		try {
			String response = HttpUtils.getUrlByPost(targetURL, data);
			if (response != null) {
				response = WISPrUtil.getWISPrXML(response);
				WISPrResponseHandler wrh = new WISPrResponseHandler();
				android.util.Xml.parse(response, wrh);
				// Storing the logoff URL here is what lets a later logout reach this session's
				// endpoint; each successful parse overwrites the previous value.
				saveLogoutUrl(wrh.getLogoffURL()); 
				res = wrh.getResponseCode();
			}
		} catch(Exception e) {
			Log.e(TAG, "tryToLogin failed", e);
		}
		return res;
	}
	
	// log in by posting the credentials to the last known logout URL
	private String tryRogueLogin(String username, String password)
	{
		String res = WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR;
		// Uses the stored logout URL, or the default one, as the login target; otherwise the steps
		// are the same as in tryToLogin.
		String targetURL =  getLogoutUrl();
		Log.d(TAG, "Trying to Log in via " + targetURL);

		if (targetURL == null
				|| !WISPrDomainCertificateVerifier.verifyCertificate(targetURL)) {
			Log.e(TAG, "Login URL does not present the expected certificate");
			return res;
		}

		Map<String, String> data = new HashMap<String, String>();
		data.put("UserName", username);
		data.put("Password", password);

		try {
			String response = HttpUtils.getUrlByPost(targetURL, data);
			if (response != null) {
				response = WISPrUtil.getWISPrXML(response);
				WISPrResponseHandler wrh = new WISPrResponseHandler();
				android.util.Xml.parse(response, wrh);
				saveLogoutUrl(wrh.getLogoffURL()); 
				res = wrh.getResponseCode();
			}
		} catch(Exception e) {
			Log.e(TAG, "tryToLogin failed", e);
		}
		return res;
	}
	
	
	/**
	 * commit writes to storage before returning, so a logout that follows sees the new URL.
	 */
	private void saveLogoutUrl(String logoutUrl) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor ed = prefs.edit();
	    ed.putString(appContext.getString(R.string.wispr_logoutUrl), logoutUrl);
	    ed.commit(); 
	}
	
	private String getLogoutUrl() { 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		return prefs.getString(appContext.getString(R.string.wispr_logoutUrl), DefaultLogoutURL);
	}
}
