/*
 * IntentService that, for an intent whose action is CLEAN, cancels notification 1 through the
 * system notification manager; it ignores intents with any other action.
 */
package com.bt.sputnik.wispr;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Service removing the connection notification (id 1) on the action "CLEAN"
 */
public class NotificationCleaningService extends IntentService {

  private static String TAG = NotificationCleaningService.class.getName();

  private static final String CLEAN = "CLEAN";

  private static final int NOTIF_ID = 1;

  public NotificationCleaningService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Calling equals on the constant means an intent with a null action does nothing instead of
    // throwing.
    if (CLEAN.equals(intent.getAction())) {
      Log.i(TAG, "removing the connection notification");
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(NOTIF_ID);
    }
  }
}
