/*
 * Gathers helpers used around the app: dp and pixel conversion by screen density, per-category
 * lookups into UniGlobal's parallel arrays, the rate dialog, and reading and writing text in the
 * app's Dropbox folder through DropboxClientFactory. It also keeps an append-only event log, picks
 * a default avatar from the user id and shows a dialog of a user's details. The instance methods
 * reach resources, files and dialogs through the Context given to the constructor, while the
 * static ones take what they need as arguments or from UniGlobal.
 */
package com.dorlelio.eniseilib.others;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.controlvariable.UniPref;
import com.dorlelio.eniseilib.entity.User;
import com.dorlelio.eniseilib.entity_display.MMessage;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MyFunc {
    /**
     * Default avatars and the names that go with them, chosen by the user id.
     */
    private static final String[] AVATAR_NAMES = {"Panda", "Tiger", "Koala", "Falcon"};
    /**
     * Parallel to AVATAR_NAMES: one index picks both the drawable and its name, so the two arrays
     * must keep the same length and order.
     */
    private static final int[] AVATARS = {R.drawable.avatar_panda, R.drawable.avatar_tiger,
            R.drawable.avatar_koala, R.drawable.avatar_falcon};

    private final Context context;

    public MyFunc(Context context) {
        this.context = context;
    }

    public float convertPixelsToDp(float px) {
        // The scale is densityDpi over the 160 dpi baseline, taken in float so 420 dpi gives 2.625
        // rather than 2; 30 px at 480 dpi gives 10 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public int convertDpToPixel(float dp) {
        // Multiplies before dividing and then rounds: 10 dp at 420 dpi is 26.25, returned as 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The main category's value, or the entry at the category's index among cate_title.
     */
    private static String lookup(String cate, String main, String[] entries) {
        // cate_title and the entries array are indexed alike, so entries must be at least as long
        // as cate_title; a category that isn't found, null included, falls back to the main value.
        for (int i = 0; i < UniGlobal.cate_title.length; i++) {
            if (UniGlobal.cate_title[i].equals(cate))
                return entries[i];
        }
        return main;
    }

    public static String lookupRss(String cate) {
        return lookup(cate, UniGlobal.mainRSS, UniGlobal.cate_rss);
    }

    public static String lookupKeyword(String cate) {
        return lookup(cate, UniGlobal.mainKeyword, UniGlobal.cate_keyword);
    }

    public static String lookupVideo(String cate) {
        return lookup(cate, UniGlobal.mainVideo, UniGlobal.cate_video);
    }

    public void showRateDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + UniGlobal.appName)
                .setMessage("If you enjoy " + UniGlobal.appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a refusal is stored, and commit writes it at once; Later changes
                        // nothing.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean(UniPref.dont_show_again, true).commit();
                    }
                })
                .show();
    }

    /**
     * The text of the app's Dropbox file at path, or null when there is no such file.
     */
    public String downloadTextfromDropbox(String path) throws DbxException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            DropboxClientFactory.getClient().files().download(path).download(out);
        } catch (DownloadErrorException e) {
            // Only a path-not-found error becomes null; other download errors and network failures
            // reach the caller.
            if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound())
                return null;
            throw e;
        }
        // The whole file is buffered and then decoded as UTF-8, the same encoding
        // uploadTexttoDropbox writes.
        return out.toString("UTF-8");
    }

    public void uploadTexttoDropbox(String text, String path) throws DbxException, IOException {
        // OVERWRITE replaces any file at path, so a later download returns this text.
        DropboxClientFactory.getClient().files().uploadBuilder(path).withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    /**
     * Appends the event code (see UniActivity) and its time to the app's own log file.
     */
    public static void writeUserLog(Context context, int activity) {
        try {
            // true opens the file for appending, so each call adds one line of code, tab and
            // milliseconds.
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), "user_log.txt"), true);
            writer.write(activity + "\t" + System.currentTimeMillis() + "\n");
            writer.close();
        } catch (IOException e) {
            // the log is best effort
        }
    }

    private static int avatarIndex(String userID) {
        // hashCode can be negative, and masking the sign bit keeps the modulo in range: a hash of
        // -1 becomes 2147483647, giving index 3. String.hashCode is fixed by the language, so an
        // id always gets the same avatar and name.
        return (userID.hashCode() & Integer.MAX_VALUE) % AVATARS.length;
    }

    public int getDefaultAvatar(String userID) {
        return AVATARS[avatarIndex(userID)];
    }

    public static String getDefaultAvatarString(String userID) {
        return AVATAR_NAMES[avatarIndex(userID)];
    }

    public static User message2User(MMessage message) {
        // Only the id, token and name carry over; the rest of the User keeps its defaults.
        User user = new User();
        user.userID = message.userID;
        user.fcmtoken = message.fcmtoken;
        user.name = message.userName;
        return user;
    }

    public void ShowDialogUserInformation(Bitmap avatar, Context context, User user) {
        StringBuilder info = new StringBuilder();
        if (user.livingIn != null)
            info.append("Living in: ").append(user.livingIn).append('\n');
        if (user.country != null)
            info.append("Country: ").append(user.country).append('\n');
        if (user.timeZone != null)
            info.append("Time zone: ").append(user.timeZone).append('\n');
        if (user.about != null)
            info.append(user.about);
        new AlertDialog.Builder(context)
                .setIcon(new BitmapDrawable(context.getResources(), avatar))
                .setTitle(user.name)
                .setMessage(info.length() > 0 ? info.toString().trim() : "No more information about " + user.name)
                .setPositiveButton("OK", null)
                .show();
    }
}
