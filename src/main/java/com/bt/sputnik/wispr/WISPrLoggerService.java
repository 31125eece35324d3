/*
 * Runs on the IntentService worker thread and handles one request at a time. QUERY reports the
 * last saved status; LOGIN, LOGOUT and CERTIFICATE_ERROR use a WISPrLogger to act on the hotspot
 * and report the outcome. Every outcome goes through sendStatusIntent, which broadcasts a STATUS
 * intent with the SSID, status, detail and a query flag, then saves the status and SSID to default
 * preferences so the next QUERY replays them. notifyConnectionResult maps a login result to a
 * status and, when connection notifications are enabled, posts an ongoing notification on success.
 */
package com.bt.sputnik.wispr;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.sputnik.wispr.logger.WISPrLogger;
import com.bt.sputnik.wispr.logger.WebLogger;
import com.bt.sputnik.wispr.util.WISPrConstants;

/**
 * Service handling the WISPr login
 */
public class WISPrLoggerService extends IntentService {

  private static String TAG = WISPrLoggerService.class.getName();

  //LOGIN
  public static final String LOGIN = "com.bt.sputnik.wispr.LOGIN";
  public static final String LOGOUT = "com.bt.sputnik.wispr.LOGOUT";
  /**
   * Status values carried in the STATUS broadcast and saved to preferences.
   */
  public static final String LOGIN_FAILED = "LOGIN_FAILED";
  public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
  public static final String LOGOUT_SUCCESS = "LOGOUT_SUCCESS";
  public static final String LOGOUT_FAILED = "LOGOUT_FAILED";
  public static final String CERTIFICATE_ERROR = "CERTIFICATE_ERROR";

  public static final String STATUS = "com.bt.sputnik.wispr.STATUS";

  //QUERY
  public static final String QUERY = "com.bt.sputnik.wispr.QUERY";

  /**
   * Returned by QUERY only when no status key has ever been saved. An empty string written by
   * NetworkConnectivityReceiver is returned as it is.
   */
  public static final String UNKNOWN = "UNKNOWN";

  /**
   * Replaced on every sendStatusIntent call, so it holds only the most recently broadcast intent.
   */
  private Intent wisprStatusIntent = null;

  public WISPrLoggerService() {
    super(TAG);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return super.onBind(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Handles the service. Answers status queries, or uses a web logger to perform
   * the login and logout processes.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    Log.i(TAG, "starting service, received intent:" + intent);

    final Context context = getApplicationContext();

    //Answer a query for the current wispr status
    if(intent.getAction().equalsIgnoreCase(QUERY)){
      // A query is answered from preferences alone, with an empty detail and isQuery set to true,
      // without contacting the hotspot. The save in sendStatusIntent writes the same values back,
      // except that an absent status is stored as UNKNOWN.
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String lastStatus = prefs.getString(context.getString(R.string.wispr_status), UNKNOWN);
      String lastSsid = prefs.getString(context.getString(R.string.wispr_ssid), "");
      sendStatusIntent(lastStatus, "", lastSsid, true);
    } else {
      // LOGIN, LOGOUT or CERTIFICATE_ERROR
      String ssid = intent.getStringExtra(this.getString(R.string.pref_ssid));
      // Created for every non-query action, including CERTIFICATE_ERROR, which does not use it.
      WebLogger logger = new WISPrLogger(context);

      // An action that matches none of these three branches produces no broadcast.
      if (intent.getAction().equalsIgnoreCase(LOGIN)) {
        String password = intent.getStringExtra(this.getString(R.string.pref_password));
        String login = intent.getStringExtra(this.getString(R.string.pref_username));
        // Extras are read using preference key strings as their names; a missing extra reaches the
        // logger as null.
        String result = logger.login(login, password);
        notifyConnectionResult(this, result, ssid);
      } else if (intent.getAction().equalsIgnoreCase(LOGOUT)) {
        String result = logger.logout();

        // Case-insensitive match against the logoff success code. Any other result reports
        // LOGOUT_FAILED and leaves the notification in place.
        if (result.equalsIgnoreCase(WISPrConstants.WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED)) {
          sendStatusIntent(LOGOUT_SUCCESS, "", ssid, false);
          cleanNotification();
        } else {
          sendStatusIntent(LOGOUT_FAILED, "", ssid, false);
        }
      } else if (intent.getAction().equalsIgnoreCase(CERTIFICATE_ERROR)) {
        sendStatusIntent(CERTIFICATE_ERROR, "", ssid, false);
      }
    }
  }

  /**
   * Notifies a successful or failed connection to the wireless hotspot.
   *
   * @param context Application context.
   * @param result  Login attempt result.
   * @param ssid    SSID of the hotspot.
   */
  private void notifyConnectionResult(final Context context, final String result, String ssid) {

    // Notification id posted on success; id 2 is cancelled just before it is posted.
    final int NOTIF_ID = 1;

    int icon = R.drawable.app_icon;
    long[] vibratePattern = null;

    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    boolean notificationsActive = mPreferences.getBoolean(context.getString(R.string.pref_connectNotificationsEnable), false);

    if (notificationsActive) {

      String notificationTitle = null;
      String notificationText = null;

      NotificationManager notificationManager = (NotificationManager) context
              .getSystemService(Context.NOTIFICATION_SERVICE);

      // A null SSID is replaced with the default label only in this notifications branch, so the
      // SSID that is broadcast and saved depends on the preference.
      if (ssid == null) {
        ssid = context.getString(R.string.notif_default_ssid);
      }
      //defaults
      Intent intent = null;
      NotificationCompat.Builder recbuilder = null;
      PendingIntent pendingIntent = null;
      boolean showRingtone = true;
      boolean showVibration = true;

      // Login succeeded allows sound and vibration; already connected is a silent success.
      if (result.equals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED)) {
        sendStatusIntent(LOGIN_SUCCESS, result, ssid, false);
        notificationTitle = context.getString(R.string.notif_title_ok);
        notificationText = String.format(context.getString(R.string.notif_text_ok), ssid);
        intent = new Intent(context.getString(R.string.notif_intentAction));
        // The pattern waits 100 ms, then vibrates for 250 ms. The already-connected branch leaves
        // it null and turns vibration off.
        vibratePattern = new long[]{100, 250};
        pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
        recbuilder = new NotificationCompat.Builder(context);
      } else if(result.equals(WISPrConstants.ALREADY_CONNECTED)){
        sendStatusIntent(LOGIN_SUCCESS, result, ssid, false);
        notificationTitle = context.getString(R.string.notif_title_ok);
        notificationText = String.format(context.getString(R.string.notif_text_ok), ssid);
        intent = new Intent(context.getString(R.string.notif_intentAction));
        pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
        recbuilder = new NotificationCompat.Builder(context);
        showRingtone = false;
        showVibration = false;
      }
      else if(result.equals(WISPrConstants.CERTIFICATE_ERROR)){
        Log.e("check", "fake1");
        // A certificate error broadcasts CERTIFICATE_ERROR but leaves intent null, so no
        // notification is posted and no cleaning is requested.
        sendStatusIntent(CERTIFICATE_ERROR, result, ssid, false);
      }else {
        // Any other result counts as a failure and asks the cleaning service to remove the
        // notification.
        sendStatusIntent(LOGIN_FAILED, result, ssid, false);
        cleanNotification();
      }

      // Only the two success branches set intent, so recbuilder is non-null whenever this block
      // runs.
      if (intent != null) {

        // Ongoing and not auto-cancelled, so the notification stays after being tapped and cannot
        // be swiped away.
        recbuilder.setOngoing(true);
        recbuilder.setAutoCancel(false);

        recbuilder.setSmallIcon(icon);
        recbuilder.setContentTitle(notificationTitle);
        recbuilder.setContentText(notificationText);
        recbuilder.setWhen(System.currentTimeMillis());
        recbuilder.setContentIntent(pendingIntent);

        if (showVibration) {
          // Vibration needs both the branch flag and the vibrate preference, which defaults to
          // false.
          boolean vibrate = mPreferences.getBoolean(context.getString(R.string.pref_connectionVibrate), false);
          if (vibrate) {
            recbuilder.setVibrate(vibratePattern);
          }
        }


        if (showRingtone) {
          boolean ringFlag = mPreferences.getBoolean(context.getString(R.string.pref_connectionRingtone), false);
          if(ringFlag){
            // Builds an android.resource URI from the package name and the raw resource id of the
            // bundled sound.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify_mx);
            recbuilder.setSound(uri);
          }
        }

        Notification notif = recbuilder.build();

        // Cancels id 2 before posting id 1, so of these two ids only the login notification
        // remains.
        notificationManager.cancel(2);
        notificationManager.notify(NOTIF_ID, notif);

      }

    } else {
      //If there is no notifications still must be answered
      if (result.equals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED) || result.equals(WISPrConstants.ALREADY_CONNECTED)) {
        // Without notifications, success and already-connected both report LOGIN_SUCCESS, and
        // every other result, a certificate error included, reports LOGIN_FAILED. No cleaning is
        // requested in this branch.
        sendStatusIntent(LOGIN_SUCCESS, result, ssid, false);
      } else {
        sendStatusIntent(LOGIN_FAILED, result, ssid, false);
      }
    }

  }

  private void sendStatusIntent(String status, String detailedStatus, String ssid, boolean isQuery){

    Context context = getApplicationContext();

    String ssidKeyword = context.getString(R.string.wispr_ssid);
    String statusKeyword = context.getString(R.string.wispr_status);
    String detailsKeyword = context.getString(R.string.wispr_detailedStatus);

    wisprStatusIntent = new Intent(STATUS);
    wisprStatusIntent.putExtra(ssidKeyword, ssid);
    wisprStatusIntent.putExtra(statusKeyword, status);
    wisprStatusIntent.putExtra(detailsKeyword, detailedStatus);
    wisprStatusIntent.putExtra(context.getString(R.string.wispr_queryResponse), isQuery);

    // Every status, query replies included, is also saved, so the next QUERY returns this status
    // and SSID.
    context.sendBroadcast(wisprStatusIntent);

    //Save also data to shared preferences
    saveWISPrStatus(context, status, ssid);

  }

  private void cleanNotification(){

    // Always starts the cleaning service, unlike the receiver's version, which first checks the
    // active preference.
    Context context = getApplicationContext();

    //Ask the cleaning service to remove the notification
    Intent cleaningIntent = new Intent(context,
            NotificationCleaningService.class);
    cleaningIntent.setAction("CLEAN");
    context.startService(cleaningIntent);
  }

  private void saveWISPrStatus(Context context, String status, String ssid){

    String ssidKeyword = context.getString(R.string.wispr_ssid);
    String statusKeyword = context.getString(R.string.wispr_status);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor e  = prefs.edit();

    e.putString(statusKeyword, status);
    e.putString(ssidKeyword, ssid);
    // commit writes synchronously, so the save finishes before the worker moves on to the next
    // queued intent.
    e.commit();
  }
}
