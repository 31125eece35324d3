package com.bt.mnie.wispr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bt.mnie.mx.WiFiPrioritisation;
import com.bt.sputnik.wispr.util.HttpUtils;
import com.bt.sputnik.wispr.util.WISPrUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GenericUtils{
	
	/** Gets correct PixelSize for current handset */
	public static int dpToPixels(int dp, Context c) {		
		// Scales by display density and rounds half up, e.g. 3 at density 1.5 gives (int)(4.5 +
		// 0.5) = 5.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Display a standard alert dialog with a common style */
	public static void showAlertDialog(Context c, int messageID) {
		String message = c.getString(messageID);
		showAlertDialog(c, message);
	}

	// just create a standard alert dialog box
	public static void showAlertDialog(Context c, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	// return true if not associated, not on a hotspot, or no WISPr XML is returned by the connection test
	public static boolean haveInternetConnection(Context c) {		 		
		// Returns false only on a known hotspot that answered with WISPr XML, or when any
		// exception is thrown along the way.
		try{
			WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);			
			// Wifi disabled or not associated to any Wifi network
			if(!wm.isWifiEnabled() || wm.getConnectionInfo().getNetworkId() == -1){
				return true;
			}
			WiFiPrioritisation wp = new WiFiPrioritisation(c);
			
			// not a hotspot, or the http request did not result in a WISPr XML response
			if (!wp.isHotspot(wm.getConnectionInfo().getSSID())
					|| WISPrUtil.getWISPrXML(HttpUtils.testConnection()) == null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static void checkAndConnect(Context c) {
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WiFiPrioritisation wf = new WiFiPrioritisation(c);
		
		if (wf.isHotspot(wm.getConnectionInfo().getSSID())) {
			if (!GenericUtils.haveInternetConnection(c)) {
				// no action taken
			}
		}
	}

	/** Returns the Suffix for a given day. (i.e.: 12th, 3rd, 5th, 6th) */
	public static String getDayOfMonthSuffix(int n) {
		// 11, 12 and 13 end in 1 to 3 but take "th", so this check must come before the switch.
		if (n >= 11 && n <= 13) {
			return "th";
		}
		switch (n % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	/** Indicates whether the specified action can be used as an intent. */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity resolves the action in the default category.
		return list.size() > 0;
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}
	
	/** Retrieve the LogCat and copy it to the SDCard for further analysis. */
	public static void dumpLogcat(Context c) {
		BufferedReader bufferedReader = null;
		try{
			// Launches process and sets process console result to buffer
			Process mLogcatProc = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
			bufferedReader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
			
			// create StringBuilder to hold process console data
			StringBuilder log = new StringBuilder();
			String line;
			String newLine = System.getProperty("line.separator");
			while ((line = bufferedReader.readLine()) != null){
				log.append(line);
				log.append(newLine);
			}
			
			// Create filename based off current date
			Date date = new Date();
			// The month text follows the default locale, and two dumps in the same minute get the
			// same name, the later one overwriting the earlier.
			String formatMonth =
					new SimpleDateFormat("MMM d", Locale.getDefault()).format(date);
			String formatTime =
					new SimpleDateFormat("HH.mm", Locale.getDefault()).format(date);			
			
			// Try to write the data to a file on the SD card
			File fDir = Environment.getExternalStorageDirectory();
			File logFile = new File(fDir, "btfonlog-" + formatMonth + "-" + formatTime + ".txt");
			logFile.createNewFile();
			try {
				// Convert string builder to byte array
				byte[] data = log.toString().getBytes(Xml.Encoding.US_ASCII.toString());
				
				// Create byte objects
				InputStream inSDCard = null;
				OutputStream outSDCard = null;

				// Read string data into input stream and read from input stream into output stream
				inSDCard = new ByteArrayInputStream(data);
				outSDCard = new FileOutputStream(logFile);
				// available() on a ByteArrayInputStream is the full remaining length, so the whole
				// log is read in one call.
				data = new byte[inSDCard.available()];
				inSDCard.read(data);

				// Write data into stream and close data streams
				try {
					outSDCard.write(data);
				} finally {
					inSDCard.close();
					outSDCard.close();
				}
			} catch (IOException e) {
				Log.w("ExternalStorage", "Error writing " + logFile, e);
			}

		} catch(IOException e){ 
		}finally {
			if (bufferedReader != null){
				try {
					bufferedReader.close();
				}catch(IOException e){}
			}
		}
	}

	//is the app in debug mode
	public static Boolean isDebugMode(Context c) {
		PackageInfo packageInfo;
	    try {
	        packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	    	// An unknown package counts as not debuggable.
	    	return false;
	    }
	    int flags = packageInfo.applicationInfo.flags;
	    // The flag mirrors the manifest's debuggable setting.
	    return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;	    
	}
	
	//hide the keyboard
	public static void hideSoftKeyboard (Activity a, View v){
	    InputMethodManager imm = (InputMethodManager)a.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // v only supplies the window token, so it must be attached to the window whose keyboard is
	    // hidden.
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
