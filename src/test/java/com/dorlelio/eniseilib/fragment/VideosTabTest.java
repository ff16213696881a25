package com.dorlelio.eniseilib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.database.NewsHandler;

import org.junit.Test;

import standin.StartApp;

public class VideosTabTest extends AppTestBase {

    @Test
    public void videosOfTheCategoryFeedsAndATapOpensTheVideo() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        String tabs = StartApp.tabs(main);
        assertTrue(tabs, tabs.contains("[Videos] 6 rows\n    Doha final highlights: Lin Wei v Arun Mehta  (2 days ago)\n"));

        RecyclerView list = StartApp.page(main, 2).findViewById(R.id.my_recycler_view);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=pPwDohaFin1", intent.getDataString());
        assertEquals("pPwDohaFin1", new NewsHandler(app).getAllBy("videoId=?", new String[]{"pPwDohaFin1"}, null).get(0).videoID);
    }

    @Test
    public void aCategoryWithoutVideoFeedsListsTheMainCategorysVideos() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(3).getItemId(), 0);
        StartApp.settle(main);
        String tabs = StartApp.tabs(main);
        assertTrue(tabs, tabs.contains("[Videos] 6 rows\n"));
        assertTrue(tabs, tabs.contains("    Doha final highlights: Lin Wei v Arun Mehta"));
        assertEquals(0, new NewsHandler(app).getAllBy("cate=? and videoId is not null", new String[]{"Coaching"}, null).size());
    }
}
