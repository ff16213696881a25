/*
 * Tests the background work. The alarm's pending intent starts SchedulingService, which fetches
 * and stores news. It notifies only when no activity is in front and notifications are on, and it
 * leaves its wake lock released each time. ButtonReceiver cancels the notification by id. The
 * Firebase services store a refreshed token and log pushed messages.
 */
package com.dorlelio.eniseilib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import standin.StartApp;

public class BackgroundTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm's broadcast as Android delivers it, and the service it starts. */
    private void alarmFires() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the next scheduled alarm's PendingIntent as the system would; idling lets the
        // receiver run and start the service.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly, so the service's work runs to its end on the test
        // thread.
        Robolectric.buildService(SchedulingService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * A local helper, because this class has no static import of getMainLooper.
     */
    private static android.os.Looper getMainLooper() {
        return android.os.Looper.getMainLooper();
    }

    @Test
    public void theAlarmFetchesStoresAndNotifiesOfTheNews() throws Exception {
        ActivityController<? extends Activity> main = StartApp.launchController();
        StartApp.settle((GMainActivity) main.get());
        // Pausing and stopping leaves no activity in front, the case in which the service
        // notifies.
        main.pause().stop();

        alarmFires();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Ping Pong News", notification.extras.getString(Notification.EXTRA_TITLE));
        // the newest article has no image; the notification shows the first that has one
        assertEquals("World tour finals draw announced | TT Insider", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        // The wake lock must be released once the work ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Id 1 is the notification the service posted, which ButtonReceiver cancels.
        Intent cancel = new Intent(app, ButtonReceiver.class).putExtra("notificationId", 1);
        new ButtonReceiver().onReceive(app, cancel);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void storesButDoesNotNotifyWhileAnActivityIsInFrontAndDoesNothingWhenTurnedOff() throws Exception {
        StartApp.settle(StartApp.launch());
        int stored = new NewsHandler(app).getAllBy(null, null, null).size();
        alarmFires();
        // At least as many rows as before, since a fetch may add rows but must not lose them.
        assertTrue(new NewsHandler(app).getAllBy("cate=?", new String[]{UniGlobal.mainCate}, null).size() >= stored);
        // An article from another feed being present shows the fetch ran.
        assertTrue(new NewsHandler(app).getAllBy("url=?", new String[]{"https://www.spinandserve.org/coaching/backhand-flick.html"}, null).size() > 0);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_notify", false).commit();
        // The database is deleted so that anything stored by the next alarm would show.
        app.deleteDatabase("news.db");
        newProcess();
        // Set again after newProcess() so the service still has a context when the alarm fires.
        com.dorlelio.eniseilib.activity.GApplication.context = app;
        alarmFires();
        assertTrue(new NewsHandler(app).getAllBy(null, null, null).isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aRefreshedTokenIsStoredAndPushedMessagesAreRead() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The refreshed token is saved in preferences under "fcmtoken".
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("fcmtoken", null));

        // Cleared so the messaging service has to restore the token from preferences.
        UniGlobal.fcmtoken = null;
        String pushed = "{\"roomId\":\"" + token + "\",\"content\":\"Me too\",\"userID\":\"c0ffee\",\"type\":2}";
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", pushed)));
        assertEquals(token, UniGlobal.fcmtoken);
        // The service logs the raw message first and then "message", both under the tag "debug".
        assertEquals(pushed, ShadowLog.getLogsForTag("debug").get(0).msg);
        assertEquals("message", ShadowLog.getLogsForTag("debug").get(1).msg);
        // a push without a message, such as a plain notification, is let be
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap()));
    }
}
