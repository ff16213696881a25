/*
 * Base activity that keeps the static UniGlobal fields in step with the default SharedPreferences.
 * onCreate first runs restore_static, which fills each still-null global from its stored key or,
 * for a few fields, from Firebase, avatar files in the app-private imageDir directory, or display
 * metrics. It then runs save_static, which writes the globals back so storage matches memory.
 * Arrays are stored as one entry per index plus a count under the key name followed by "size".
 * onResume and onPause point the static context of GApplication and MyFirebaseMessagingService at
 * the resumed activity or the application context, and onCreate also makes the window full screen
 * with no title.
 */
package com.dorlelio.eniseilib.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.eniseilib.service.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PListActivity extends AppCompatActivity {
    protected Context context;
    protected SharedPreferences preferences;
    /**
     * Editor opened by save_static; the putArraytoPref helpers write through it, so they only work
     * after save_static has opened it.
     */
    protected SharedPreferences.Editor preferences_edit;

    protected NewsHandler mNewsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Restore must come first: save_static unboxes the Integer, Float and Boolean globals and
        // reads each array's length, so any null left there would throw.
        restore_static(this, true);
        save_static();

        // requestWindowFeature must run before setContentView, which subclasses call after
        // super.onCreate returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the super call still runs for every item and its
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes every persisted global under a key equal to its field name, then commits in one
     * batch.
     */
    private void save_static() {
        // Persist the global state to the shared preferences.
        preferences_edit = preferences.edit();

        preferences_edit.putString("mainCate", UniGlobal.mainCate);
        preferences_edit.putString("appName", UniGlobal.appName);
        preferences_edit.putString("menuSubtitle", UniGlobal.menuSubtitle);
        preferences_edit.putString("currentCate", UniGlobal.currentCate);
        preferences_edit.putString("mainKeyword", UniGlobal.mainKeyword);
        preferences_edit.putString("mainRSS", UniGlobal.mainRSS);
        preferences_edit.putString("mainVideo", UniGlobal.mainVideo);
        preferences_edit.putString("PHIENBAN", UniGlobal.PHIENBAN);
        preferences_edit.putString("Ad_ID_B", UniGlobal.Ad_ID_B);
        preferences_edit.putString("Ad_ID_I", UniGlobal.Ad_ID_I);
        preferences_edit.putString("fcmtoken", UniGlobal.fcmtoken);
        preferences_edit.putString("accessToken", UniGlobal.accessToken);
        preferences_edit.putString("YoutubeAPIKey", UniGlobal.YoutubeAPIKey);

        preferences_edit.putInt("feature", UniGlobal.feature);
        preferences_edit.putInt("unReadNews", UniGlobal.unReadNews);

        preferences_edit.putInt("colorPrimary", UniGlobal.colorPrimary);
        preferences_edit.putInt("colorAccent", UniGlobal.colorAccent);

        preferences_edit.putFloat("ScreenScale", UniGlobal.ScreenScale);

        preferences_edit.putBoolean("google_play", UniGlobal.google_play);
        preferences_edit.putBoolean("show_admob", UniGlobal.show_admob);

        // Each array becomes indexed entries plus a size entry; see putArraytoPref.
        putArraytoPref("cate_icon", UniGlobal.cate_icon);
        putArraytoPref("cate_title", UniGlobal.cate_title);
        putArraytoPref("cate_keyword", UniGlobal.cate_keyword);
        putArraytoPref("cate_rss", UniGlobal.cate_rss);
        putArraytoPref("cate_video", UniGlobal.cate_video);

        putArraytoPref("tabName", UniGlobal.tabName);
        putArraytoPref("tabOrder", UniGlobal.tabOrder);

        // Commit to storage
        preferences_edit.commit();
    }

    /**
     * Only globals that are still null are filled, so values already in memory win over stored
     * ones. Defaults are "" for strings, 0 for numbers and true for the two booleans. The all flag
     * gates the token, the avatar bitmaps and scaledDensity.
     */
    public void restore_static(Context context, boolean all) {
        // Stores the preferences of the given context in the field, replacing the one set in
        // onCreate.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (UniGlobal.mainCate == null) UniGlobal.mainCate = preferences.getString("mainCate", "");
        if (UniGlobal.appName == null) UniGlobal.appName = preferences.getString("appName", "");
        if (UniGlobal.menuSubtitle == null)
            UniGlobal.menuSubtitle = preferences.getString("menuSubtitle", "");
        if (UniGlobal.currentCate == null)
            UniGlobal.currentCate = preferences.getString("currentCate", "");
        if (UniGlobal.mainKeyword == null)
            UniGlobal.mainKeyword = preferences.getString("mainKeyword", "");
        if (UniGlobal.mainRSS == null) UniGlobal.mainRSS = preferences.getString("mainRSS", "");
        if (UniGlobal.mainVideo == null)
            UniGlobal.mainVideo = preferences.getString("mainVideo", "");
        if (UniGlobal.PHIENBAN == null) UniGlobal.PHIENBAN = preferences.getString("PHIENBAN", "");
        if (UniGlobal.Ad_ID_B == null) UniGlobal.Ad_ID_B = preferences.getString("Ad_ID_B", "");
        if (UniGlobal.Ad_ID_I == null) UniGlobal.Ad_ID_I = preferences.getString("Ad_ID_I", "");
        if (UniGlobal.accessToken == null)
            UniGlobal.accessToken = preferences.getString("accessToken", "");
        if (UniGlobal.YoutubeAPIKey == null)
            UniGlobal.YoutubeAPIKey = preferences.getString("YoutubeAPIKey", "");

        if (all) {
            // An empty stored token triggers a fresh request from FirebaseInstanceId, and the
            // result is saved at once so later starts reuse it.
            if (UniGlobal.fcmtoken == null) {
                UniGlobal.fcmtoken = preferences.getString("fcmtoken", "");
                if (UniGlobal.fcmtoken.equals("")) {
                    UniGlobal.fcmtoken = FirebaseInstanceId.getInstance().getToken();
                    preferences.edit().putString("fcmtoken", UniGlobal.fcmtoken).commit();
                }
            }


            // A missing avatar.jpg throws an IOException that is swallowed here, so bmAvatar stays
            // null and the read is tried again on the next call.
            if (UniGlobal.bmAvatar == null) {
                ContextWrapper cw = new ContextWrapper(context);
                // app-private "imageDir" directory
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, "avatar.jpg");
                try (FileInputStream in = new FileInputStream(mypath)) {
                    UniGlobal.bmAvatar = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
            }

            // Same lookup as above for avatar64.jpg; each bitmap is loaded on its own.
            if (UniGlobal.bmAvatar64 == null) {
                ContextWrapper cw = new ContextWrapper(context);
                // app-private "imageDir" directory
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, "avatar64.jpg");
                try (FileInputStream in = new FileInputStream(mypath)) {
                    UniGlobal.bmAvatar64 = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
            }

            // Taken from this activity's resources, not from the context argument.
            if (UniGlobal.scaledDensity == null)
                UniGlobal.scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        }

        // These null checks mean the globals are wrapper types; an unset value stays null until
        // this line fills it.
        if (UniGlobal.feature == null) UniGlobal.feature = preferences.getInt("feature", 0);
        if (UniGlobal.unReadNews == null)
            UniGlobal.unReadNews = preferences.getInt("unReadNews", 0);

        if (UniGlobal.colorPrimary == null)
            UniGlobal.colorPrimary = preferences.getInt("colorPrimary", 0);
        if (UniGlobal.colorAccent == null)
            UniGlobal.colorAccent = preferences.getInt("colorAccent", 0);

        // Both flags read as true on a device where they were never saved.
        if (UniGlobal.google_play == null)
            UniGlobal.google_play = preferences.getBoolean("google_play", true);
        if (UniGlobal.show_admob == null)
            UniGlobal.show_admob = preferences.getBoolean("show_admob", true);

        if (UniGlobal.ScreenScale == null)
            UniGlobal.ScreenScale = preferences.getFloat("ScreenScale", 0);

        // A key that was never saved has size 0 and yields an empty array, not null, so after one
        // restore these globals are never null again.
        if (UniGlobal.cate_icon == null) UniGlobal.cate_icon = getIntArrayfromPref("cate_icon");
        if (UniGlobal.cate_title == null)
            UniGlobal.cate_title = getStringArrayfromPref("cate_title");
        if (UniGlobal.cate_keyword == null)
            UniGlobal.cate_keyword = getStringArrayfromPref("cate_keyword");
        if (UniGlobal.cate_rss == null) UniGlobal.cate_rss = getStringArrayfromPref("cate_rss");
        if (UniGlobal.cate_video == null)
            UniGlobal.cate_video = getStringArrayfromPref("cate_video");

        if (UniGlobal.tabName == null) UniGlobal.tabName = getStringArrayfromPref("tabName");
        if (UniGlobal.tabOrder == null) UniGlobal.tabOrder = getStringArrayfromPref("tabOrder");

        if (UniGlobal.cacheDir == null)
            UniGlobal.cacheDir = context.getCacheDir().getAbsolutePath();

        // Unlike the fields above, user_id is overwritten on every call with the device's
        // ANDROID_ID.
        UniGlobal.user_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The default name is MyFunc.getDefaultAvatarString(user_id) followed by the first three
        // characters of the id, so an id of "abcdef" contributes "abc"; the id must have at least
        // three characters.
        UniGlobal.user_name = preferences.getString("user_name", MyFunc.getDefaultAvatarString(UniGlobal.user_id) + UniGlobal.user_id.substring(0, 3));
        // Recomputed on every call through MyFunc for the context passed in.
        UniGlobal.fivedp = new MyFunc(context).convertDpToPixel(5);
    }

    @Override
    protected void onResume() {
        // Points the static context fields of GApplication and MyFirebaseMessagingService at this
        // activity while it is in front.
        context = this;
        GApplication.context = this;
        MyFirebaseMessagingService.context = this;
        super.onResume();
    }

    /**
     * Nothing of the app is in front until the next activity resumes.
     */
    @Override
    protected void onPause() {
        // The application context outlives the activity, so the static field does not keep the
        // paused activity reachable.
        GApplication.context = getApplicationContext();
        super.onPause();
    }

    /**
     * Writes mainKey0, mainKey1 and so on, plus mainKey followed by "size". For example, three
     * icons give cate_icon0 to cate_icon2 and cate_iconsize = 3. The loop bound is taken from
     * UniGlobal.cate_icon.
     */
    private void putArraytoPref(String mainKey, int[] array) {
        for (int i = 0; i < UniGlobal.cate_icon.length; i++) {
            preferences_edit.putInt(mainKey + i, array[i]);
        }
        preferences_edit.putInt(mainKey + "size", array.length);
    }

    /**
     * Same layout for strings. Entries left over from a longer earlier array stay in storage, but
     * readers stop at the stored size, so they are never read.
     */
    private void putArraytoPref(String mainKey, String[] array) {
        for (int i = 0; i < array.length; i++) {
            preferences_edit.putString(mainKey + i, array[i]);
        }
        preferences_edit.putInt(mainKey + "size", array.length);
    }

    /**
     * Size defaults to 0, so a key that was never saved gives an empty array; a missing element
     * reads as 0.
     */
    private int[] getIntArrayfromPref(String mainKey) {
        int[] array = new int[preferences.getInt(mainKey + "size", 0)];
        for (int i = 0; i < preferences.getInt(mainKey + "size", 0); i++) {
            array[i] = preferences.getInt(mainKey + i, 0);
        }
        return array;
    }

    /**
     * A missing element reads as an empty string.
     */
    private String[] getStringArrayfromPref(String mainKey) {
        String[] array = new String[preferences.getInt(mainKey + "size", 0)];
        for (int i = 0; i < preferences.getInt(mainKey + "size", 0); i++) {
            array[i] = preferences.getString(mainKey + i, "");
        }
        return array;
    }

}
