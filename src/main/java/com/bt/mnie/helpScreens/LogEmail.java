/*
 * Gathers diagnostics and opens the system chooser with a prefilled support email. The AsyncTask
 * stages run in order: onPreExecute shows a progress dialog on the UI thread; doInBackground may
 * dump two logcat filters into a timestamped file on external storage and returns its Uri or null;
 * onPostExecute builds an HTML body of username, time, app and device details, starts the chooser
 * and dismisses the dialog. The four fields set in the constructor drive all three stages.
 */
package com.bt.mnie.helpScreens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.mnie.mx.SQLiteAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a support email, optionally attaching the app log
 *
 */
public class LogEmail extends AsyncTask<Boolean, Object, Uri> {

	// test Live Addresses
	private final String[] EMAIL_ADDRESS_TEST = {"app-support-test@mail.example"};
	private final String[] EMAIL_ADDRESS_LIVE = {"app-support@mail.example"};

	/**
	 * Selects which of the two recipient arrays goes into the intent's EXTRA_EMAIL.
	 */
	private boolean useLiveEmail = true;

	private final String TAG = "LogEmail";

	private ProgressDialog readLogDialog;
	private boolean addLog;
	private String emailGreeting;
	private String emailSubject;
	private Context c;

	/**
	 * Constructor for LogEmail,
	 * 
	 * @param c - Context which called it
	 * @param addLog - If there is a log which needs to be attached?
	 * @param emailSubject - Subject of the email
	 * @param emailGreeting - The greeting contained in the email
	 */
	public LogEmail(Context c, boolean addLog, String emailSubject , String emailGreeting) {
		this.c = c;
		this.addLog = addLog;
		this.emailGreeting = emailGreeting;
		this.emailSubject = emailSubject;
	}

	/**
	 * Set the Body of the email.
	 * Base class is empty
	 * 
	 * @param body of the email
	 */
	protected void setEmailBody(String body) {

	}


	@Override
	protected void onPreExecute() {
		// Shown before the worker starts so the user sees progress while logcat is read; it is
		// closed in onPostExecute or onCancelled.
		readLogDialog = ProgressDialog.show(c, "Getting Log information",
				"Please wait...");
	}



	@Override
	protected Uri doInBackground(Boolean... params) {
		// Stays null when no log is wanted, when storage is not writable, or when any IO step
		// throws.
		Uri fileUri = null;
		if (addLog) {
			try {
				File root = Environment.getExternalStorageDirectory();
				if (root.canWrite()) {
					// Locale.UK fixes the digits and separators, so the filename does not change
					// with the device locale.
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd-HHmmss", Locale.UK);
					String filename = "btonemobilelog-" + df.format(new Date())
							+ ".txt";
					File file = new File(root, filename);
					FileWriter fw = new FileWriter(file);
					try (BufferedWriter out = new BufferedWriter(fw)) {
						// -d dumps the current buffer and exits, so the read loop below ends; *:S
						// silences every tag except the one named.
						Process process = Runtime.getRuntime().exec(
								"logcat -d  -v time com.bt.mnie.mx:D *:S");
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
						// readLine strips line endings, so each line gets a CRLF added back.
						String newLine = "\r\n";
						String line;
						while ((line = bufferedReader.readLine()) != null) {
							out.append(line);
							out.append(newLine);
						}
						bufferedReader.close();
						process.destroy();

						// The second dump is appended after the first in the same file, before the
						// writer is closed.
						process = Runtime.getRuntime().exec(
								"logcat -d  -v time com.bt.mnie.mx.scan:D *:S -v time");

						bufferedReader = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
						while ((line = bufferedReader.readLine()) != null) {
							out.append(line);
							out.append(newLine);
						}
						bufferedReader.close();
						process.destroy();
						out.flush();
					}

					// Built after the try block has flushed and closed the writer, so the attached
					// file is complete.
					fileUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), filename));
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not write file " + e.getMessage());
			}
		}
		return fileUri;
	}

	@Override
	protected void onPostExecute(Uri fileUri) {

		StringBuilder emailBody = new StringBuilder();
		emailBody.append(emailGreeting);
		emailBody.append("<br/><br/><br/><br/>");
		
		
		emailBody.append("Your  username - ");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Falls back to "None" when no username was ever saved.
		emailBody.append(prefs.getString(c.getString(R.string.pref_username), "None"));
		emailBody.append("<br/>");
	    emailBody.append("Current date - ");
	    Date now = new Date();
	    String dateString = new SimpleDateFormat("MMM d", Locale.UK ).format(now);
	    // HH.mm gives a 24-hour time, so 14:05 becomes "14.05".
	    String timeString = new SimpleDateFormat("HH.mm", Locale.UK ).format(now);
	    emailBody.append(dateString);
	    emailBody.append(" - ");
	    emailBody.append(timeString);
	    emailBody.append("<br/>");
	    
		emailBody.append("App version - ");
		// Declared outside the try so the subject can reuse it; if the lookup fails it stays empty
		// and the subject ends in " - ".
		String Version = "";
		SQLiteAdapter sa = new SQLiteAdapter(c);
		try {
			// Produces versionName, then versionCode and the database version in brackets,
			// separated by a slash.
			Version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName+" ("+
					  c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode+" / "+sa.getDBVersion()+")";
			emailBody.append(Version);

		} catch (PackageManager.NameNotFoundException e) {
			emailBody.append("Version error");
		}
		emailBody.append("<br/><br/>");
		emailBody.append("Manufacturer - ");
		emailBody.append(Build.MANUFACTURER);
		emailBody.append("<br/>");
		emailBody.append("Model - ");
		emailBody.append(Build.MODEL);
		emailBody.append("<br/>");
		emailBody.append("Android version - ");
		emailBody.append(Build.VERSION.RELEASE);
		
		
		
		emailBody.append("<br/>");

		// Call the email intent
		Intent i = new Intent(Intent.ACTION_SEND);
		if (!useLiveEmail){
			i.putExtra(Intent.EXTRA_EMAIL, EMAIL_ADDRESS_TEST);
		} else {
			i.putExtra(Intent.EXTRA_EMAIL, EMAIL_ADDRESS_LIVE);
		}
		i.putExtra(Intent.EXTRA_SUBJECT, emailSubject+" - "+Version);
		// Html.fromHtml turns the br tags into line breaks in the text extra.
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody.toString()));
		if (addLog) {
			// When the log could not be written, fileUri is null and a null stream extra is added.
			i.putExtra(Intent.EXTRA_STREAM, fileUri);
		}
		i.setType("text/plain");
		c.startActivity(Intent.createChooser(i, "Send mail"));

		// Dismissed only after the chooser has been started.
		readLogDialog.dismiss();
	}

	protected void onCancelled() {
		// Guards against the dialog never having been created.
		if (readLogDialog != null) {
			readLogDialog.dismiss();
		}
	}
}
