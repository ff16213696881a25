/*
 * Receives Firebase data pushes and parses their "message" field as JSON into an MMessage. It then
 * checks whether the message's roomId equals this device's token, which is held in a shared static
 * and reloaded from preferences when unset. A match is only logged. A private helper builds a
 * notification that opens GMainActivity and uses a default avatar from MyFunc as its small icon.
 */
package com.dorlelio.eniseilib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity_display.MMessage;
import com.dorlelio.eniseilib.others.MyFunc;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static Context context;
    private SharedPreferences preferences;
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String strMessage = remoteMessage.getData().get("message");
        // A push without a message field, such as a plain notification, carries nothing to read.
        if (strMessage == null)
            return;
        Log.d("debug", strMessage);
        // Preferences are fetched again for every message, so the token fallback below reads
        // current values.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MMessage message = new Gson().fromJson(strMessage, MMessage.class);
        // getString with default "" leaves the static non-null when no token was ever saved, so
        // later messages skip this lookup.
        if (UniGlobal.fcmtoken == null) {
            UniGlobal.fcmtoken = preferences.getString("fcmtoken", "");
        }
        // An empty token never matches, so messages that arrive before any token is stored are
        // ignored.
        if (UniGlobal.fcmtoken != null && !UniGlobal.fcmtoken.equals("") && UniGlobal.fcmtoken.equals(message.roomId)) {
            Log.d("debug", "message");
        }
    }

    private void sendNotification(String title, String msg, String subText, String userID, String roomId, int type, String actionTitle) {
        // Falls back to the device's ANDROID_ID as the user id when none is set.
        if (UniGlobal.user_id == null) {
            UniGlobal.user_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, GMainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(new MyFunc(getApplicationContext()).getDefaultAvatar(userID))
                        .setContentTitle(title)
                        .setContentText(msg);
        mBuilder.addAction(R.drawable.notification_do_it_now, actionTitle, contentIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // The fixed id makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
