/*
 * Runs on a wakeful intent from AlarmReceiver. When notifications are enabled, it fetches a Google
 * News RSS feed for the current category and stores the articles through NewsHandler. It then
 * posts one notification for an article unless the app currently holds an Activity as its context.
 * The article shown is the first one whose image downloads, and that image becomes the large icon.
 * Every return path calls AlarmReceiver.completeWakefulIntent to release the wake lock.
 */
package com.dorlelio.eniseilib.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GApplication;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.controlvariable.UniPref;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.eniseilib.others.RSSHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SchedulingService extends IntentService {

    private NotificationManager mNotificationManager;
    private Context context;
    /**
     * Default small icon, replaced on each run by the preference value read below.
     */
    private int appIcon = R.drawable.ic_menu_help;
    private static final int NOTIFICATION_ID = 1;

    public SchedulingService() {
        super("SchedulingService");
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, so the blocking network
     * work here stays off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications are on unless this preference is false. When off, the feed is neither
        // fetched nor stored. Each way out releases the wake lock provided by the BroadcastReceiver.
        if (!preferences.getBoolean(UniPref.pref_send_notify, true)) {
            AlarmReceiver.completeWakefulIntent(intent);
            return;
        }

        RSSHandler rh = new RSSHandler();
        //restore saved state
        (new GMainActivity()).restore_static(context, false);
        if (UniGlobal.currentCate == null || UniGlobal.currentCate.equals(""))
            UniGlobal.currentCate = UniGlobal.mainCate;
        // Only spaces are escaped in the keyword; for example "world news" becomes q=world%20news.
        String feed = "https://news.google.com/news/feeds?q=" + MyFunc.lookupKeyword(UniGlobal.currentCate).replace(" ", "%20") + "&output=rss";
        ArrayList<News> listnews = rh.getLatestArticles(feed);
        NewsHandler nh = new NewsHandler(context);
        // Articles are stored before the empty check and before the foreground check, so the
        // database is updated even when no notification follows.
        nh.addlist(listnews, UniGlobal.currentCate);
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        appIcon = preferences.getInt(UniPref.pref_icon, R.drawable.ic_menu_help);
        Bitmap myBitmap = null;
        News news;
        if (listnews.size() < 1) {
            AlarmReceiver.completeWakefulIntent(intent);
            return;
        }

        news = listnews.get(0);

        //load large icon
        boolean done = false;
        int i = 0;
        // Walks the list until one image loads. On any failure, including a null or malformed
        // imgLink, i advances and news moves to the next item. With three items where only the
        // third loads, news ends as item 2 with its bitmap. If all three fail, news stays item 2
        // and myBitmap stays null.
        while (i < listnews.size() && !done) {
            try {
                URL url = new URL(news.imgLink);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // Reached even when decodeStream returns null for data it cannot decode, which
                // ends the search with no large icon.
                done = true;


            } catch (Exception e) {
                e.printStackTrace();
                i++;
                if (i < listnews.size())
                    news = listnews.get(i);

            }
        }

        Intent new_intent = new Intent(this, GMainActivity.class);
        //check this app is running ? no noti : send noti
        if (GApplication.context != null && GApplication.context instanceof Activity) {
            AlarmReceiver.completeWakefulIntent(intent);
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(appIcon);
        if (myBitmap != null)
            mBuilder.setLargeIcon(myBitmap);

        if (UniGlobal.appName == null) {
            UniGlobal.appName = preferences.getString("appName", "News");
        }
        mBuilder.setContentTitle(UniGlobal.appName);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(news.title));
        mBuilder.setContentText(news.title);
        mBuilder.setAutoCancel(true);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
        // creating this one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        // The action and a tap on the notification fire the same intent.
        mBuilder.addAction(R.drawable.notification_do_it_now, "Read it", contentIntent);

        Intent buttonIntent = new Intent(context, ButtonReceiver.class);
        buttonIntent.putExtra("notificationId", NOTIFICATION_ID);

        // Build the notification and issues it with notification manager.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // Release the wake lock provided by the BroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }


}
