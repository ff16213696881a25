/*
 * Tests the Videos tab, page 2 of the main screen. Rows come from the category's video feeds, each
 * with a relative age, and a tap opens the watch address with ACTION_VIEW. A category without
 * video feeds lists the main category's stored videos, ten a page, across scrolls and pulls.
 */
package com.dorlelio.eniseilib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.StartApp;

public class VideosTabTest extends AppTestBase {

    @Test
    public void videosOfTheCategoryFeedsAndATapOpensTheVideo() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        String tabs = StartApp.tabs(main);
        // Six rows from the feeds; the first shows its age in brackets after two spaces.
        assertTrue(tabs, tabs.contains("[Videos] 6 rows\n    Doha final highlights: Lin Wei v Arun Mehta  (2 days ago)\n"));

        RecyclerView list = StartApp.page(main, 2).findViewById(R.id.my_recycler_view);
        StartApp.row(list, 0).performClick();
        // The tap starts an ACTION_VIEW on the watch address built from the video's id.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=pPwDohaFin1", intent.getDataString());
        // The feed's video was stored with its videoID set.
        assertEquals("pPwDohaFin1", new NewsHandler(app).getAllBy("videoId=?", new String[]{"pPwDohaFin1"}, null).get(0).videoID);
    }

    @Test
    public void aCategoryWithoutVideoFeedsListsTheMainCategorysVideos() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        // 11 more stored videos of the main category: 17 in all, so two pages
        ArrayList<News> more = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            News video = new News();
            video.title = "Stored video " + i;
            video.videoID = "stored" + i;
            video.url = new URL("https://www.youtube.com/watch?v=stored" + i);
            more.add(video);
        }
        new NewsHandler(app).addlist(more, UniGlobal.mainCate);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Index 3 is Coaching, which is asserted below to have no stored videos.
        drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(3).getItemId(), 0);
        StartApp.settle(main);
        String tabs = StartApp.tabs(main);
        // The first page holds ten of the main category's videos.
        assertTrue(tabs, tabs.contains("[Videos] 10 rows\n"));
        assertEquals(0, new NewsHandler(app).getAllBy("cate=? and videoId is not null", new String[]{"Coaching"}, null).size());

        // scroll, pull, scroll, pull, scroll: the main category's stored videos, 10 a page
        View videos = StartApp.page(main, 2);
        RecyclerView list = videos.findViewById(R.id.my_recycler_view);
        List<String> stored = stored(UniGlobal.mainCate, true);
        // 6 from the feeds plus the 11 added make 17.
        assertEquals(17, stored.size());
        // Pass 0 only scrolls. Passes 1 and 2 pull first, which must reset the list to the first
        // ten rows, and each scroll then brings in the remaining seven.
        for (int pull = 0; pull < 3; pull++) {
            if (pull > 0)
                pull(main, videos);
            assertEquals(stored.subList(0, 10), shown(list));
            scroll(main, list);
            assertEquals(stored, shown(list));
        }
    }
}
