/*
 * Checks that an HTTPS URL is served with the expected certificate. It connects, takes the first
 * certificate the server presents and matches it against WISPrConstants.CERTIFICATE_HOSTNAME using
 * browser-compatible hostname rules. It returns true only when the connection and the match both
 * succeed, and any exception gives false.
 */
package com.bt.sputnik.wispr.util;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class WISPrDomainCertificateVerifier {	
	public static boolean verifyCertificate(String urlAddress){	
		
		try {
			// A non-HTTPS URL makes this cast throw ClassCastException, which the generic catch
			// turns into false.
			HttpsURLConnection objHttpsURLConnection = (HttpsURLConnection) new URL(urlAddress).openConnection();
 
            objHttpsURLConnection.setDoOutput(true);
            objHttpsURLConnection.setDoInput(true);
            objHttpsURLConnection.connect();
            X509Certificate cert = (X509Certificate) objHttpsURLConnection.getServerCertificates()[0];
			BrowserCompatHostnameVerifier hostVerifier = new BrowserCompatHostnameVerifier();
            // A mismatch makes verify throw SSLException, which is the false path.
            hostVerifier.verify(WISPrConstants.CERTIFICATE_HOSTNAME, cert);

            return true;

		} catch (SSLException e) {
			Log.e("BT","Certificate Exception");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
