/*
 * Loading screen that copies app configuration from resources (ad IDs, keys, category titles,
 * keywords, feeds, videos, icons, tab names and colors) into static UniGlobal fields. It then
 * wipes the news database and preferences once per PHIENBAN value, works out a UI scale factor
 * from the display width, and only after all that launches GMainActivity. It finishes itself when
 * stopped.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.WindowManager;

import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.controlvariable.UniPref;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.pingpong.R;

public class StartActivity extends AppCompatActivity {
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_loading_layout);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        UniGlobal.show_admob = true;
        UniGlobal.accessToken = getResources().getString(R.string.dropboxAccessToken);
        UniGlobal.Ad_ID_B = getResources().getString(R.string.Ad_ID_B);
        UniGlobal.Ad_ID_I = getResources().getString(R.string.Ad_ID_I);
        UniGlobal.YoutubeAPIKey = getResources().getString(R.string.YoutubeAPIKey);

        UniGlobal.mainCate = getResources().getString(R.string.mainCate);
        UniGlobal.mainKeyword = getResources().getString(R.string.mainKeyword);
        UniGlobal.mainRSS = getResources().getString(R.string.mainRSS);
        UniGlobal.mainVideo = getResources().getString(R.string.mainVideo);

        UniGlobal.appName = getString(R.string.app_name);
        UniGlobal.menuSubtitle = getString(R.string.menuSubtitle);

        // Used as the preference key marking that the wipe below has run; changing this string
        // makes the next launch wipe again.
        UniGlobal.PHIENBAN = "PHIENBAN_20";
        TypedArray imgs = getResources().obtainTypedArray(R.array.cate_icon);
        UniGlobal.cate_title = getResources().getStringArray(R.array.cate_title);
        UniGlobal.cate_keyword = getResources().getStringArray(R.array.cate_keyword);
        UniGlobal.cate_rss = getResources().getStringArray(R.array.cate_rss);
        UniGlobal.cate_video = getResources().getStringArray(R.array.cate_video);
        UniGlobal.tabName = getResources().getStringArray(R.array.tabName);
        UniGlobal.tabOrder = getResources().getStringArray(R.array.tabOrder);

        // Sized by cate_title, not by the icon array; getResourceId yields -1 where an entry is
        // not a resource.
        UniGlobal.cate_icon = new int[UniGlobal.cate_title.length];
        for (int i=0; i<UniGlobal.cate_icon.length;i++) {
            UniGlobal.cate_icon[i] = imgs.getResourceId(i, -1);
        }
        imgs.recycle();
        UniGlobal.feature = R.drawable.feature;
        UniGlobal.colorAccent = getResources().getColor(R.color.colorAccent);
        UniGlobal.colorPrimary = getResources().getColor(R.color.colorPrimary);

        // First launch of this version: wipe cached data and settings
        if (!prefs.getBoolean(UniGlobal.PHIENBAN, false)) {
            deleteDatabase("news.db");
            // Clearing also drops the version flag, so the flag is written afterwards in its own
            // commit.
            prefs.edit().clear().commit();
            prefs.edit().putBoolean(UniGlobal.PHIENBAN, true).commit();
        }
        // Written on every launch and after any clear, so this icon preference is always present.
        prefs.edit().putInt(UniPref.pref_icon, R.drawable.icon144).commit();

        // Scale the UI up for screens wider than 360dp
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = display.getWidth();
        int minimum_width = 360;
        float range = 0.5f;
        MyFunc myFunc = new MyFunc(context);
        float dpi = myFunc.convertPixelsToDp(w);
        // Example: a 540dp-wide screen gives scale 0.5 and ScreenScale 1 + 0.5 × 0.5 = 1.25; at
        // 360dp or narrower ScreenScale stays 1.
        float scale = (dpi - minimum_width) / minimum_width;
        UniGlobal.ScreenScale = 1f;
        if (scale > 0) {
            UniGlobal.ScreenScale = 1 + range * scale;
        }

        Intent intent = new Intent(StartActivity.this, GMainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop removes this loading screen once GMainActivity covers it.
        finish();
    }
}
