/*
 * Start-up tests. StartActivity wipes the database and preferences once per version and sets
 * PHIENBAN_20 so the wipe is not repeated. The drawer's category choice reloads every tab of the
 * main screen. Settings in UniGlobal are restored after newProcess() by an activity other than the
 * start screen.
 */
package com.dorlelio.eniseilib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import activity.StartActivity;
import standin.StartApp;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchOfAVersionWipesDatabaseAndPreferencesOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the stale key exists before the activity runs.
        prefs.edit().putString("stale", "old version").commit();
        // Opening and closing a writable database creates news.db, which the first launch must
        // delete.
        new NewsHandler(app).getWritableDatabase().close();

        Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(app.getDatabasePath("news.db").exists());
        assertFalse(prefs.contains("stale"));
        // This flag is what stops the second launch below from wiping again.
        assertTrue(prefs.getBoolean("PHIENBAN_20", false));
        assertEquals("Table Tennis", UniGlobal.mainCate);
        assertEquals(1f, UniGlobal.ScreenScale, 0.001f);

        // Second launch of the same version: the newly written key and the recreated database must
        // both survive.
        prefs.edit().putString("kept", "this version").commit();
        new NewsHandler(app).getWritableDatabase().close();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(app.getDatabasePath("news.db").exists());
        assertEquals("this version", prefs.getString("kept", null));
    }

    @Test
    public void pickingACategoryUpdatesEveryTab() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        assertTrue(StartApp.tabs(main).contains("Lin Wei wins Doha final in seven games"));

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer has four entries; index 2 is expected to be Equipment.
        assertEquals(4, drawer.getMenu().size());
        drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(2).getItemId(), 0);
        StartApp.settle(main);
        String tabs = StartApp.tabs(main);
        assertEquals("Equipment", UniGlobal.currentCate);
        assertEquals("Equipment", main.getSupportActionBar().getTitle());
        // StartApp.tabs renders each tab as "[Name] N rows" followed by indented titles, which is
        // the layout these expected strings match.
        assertTrue(tabs, tabs.contains("[News] 4 rows\n    Review: a new tensor rubber for club players"));
        assertTrue(tabs, tabs.contains("[Videos] 2 rows\n    Tensor rubber review: six weeks of club play"));
        // No row of the previous category may remain in any tab.
        assertFalse(tabs, tabs.contains("Lin Wei"));
    }

    @Test
    public void settingsAreRestoredWhenTheProcessStartsAgain() throws Exception {
        StartApp.launch();
        // Captured before newProcess() so it can be compared with what gets restored.
        String[] titles = UniGlobal.cate_title;
        newProcess();

        // DoFeedbackActivity, not the start screen, must be enough to restore every setting
        // checked below.
        Robolectric.buildActivity(DoFeedbackActivity.class).setup();
        assertEquals("Table Tennis", UniGlobal.mainCate);
        assertArrayEquals(titles, UniGlobal.cate_title);
        assertEquals(3, UniGlobal.cate_icon.length);
        assertEquals(R.drawable.cate_equipment, UniGlobal.cate_icon[1]);
        assertEquals("pingpong-dropbox-access-token", UniGlobal.accessToken);
        assertEquals(1f, UniGlobal.ScreenScale, 0.001f);
    }
}
