package com.dorlelio.eniseilib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.database.NewsHandler;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.StartApp;

public class NewsTabTest extends AppTestBase {

    @Test
    public void newsFromTheFeedsThenStoredPagesOnScrollAndRefresh() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        String tabs = StartApp.tabs(main);
        // 8 + 6 from the category's two feeds, then 6 more from the news search
        assertTrue(tabs, tabs.startsWith("  [News] 20 rows\n    Lin Wei wins Doha final in seven games"));
        assertTrue(tabs, tabs.contains("    Sponge thickness: what the numbers mean | Spin and Serve"));
        assertTrue(tabs, tabs.contains("[Photos] ") && !tabs.contains("[Photos] 0 rows"));
        // the photos are the top images of the stored articles
        assertFalse(new NewsHandler(app).getAllBy("imgLargeLink like ?", new String[]{"https://%/img/%.png"}, null).isEmpty());

        View news = StartApp.page(main, 0);
        SwipeRefreshLayout refresh = news.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        StartApp.settle(main);
        RecyclerView list = news.findViewById(R.id.my_recycler_view);
        // nothing new in the feeds: the first stored page, newest stored first
        assertEquals(10, list.getAdapter().getItemCount());
        tabs = StartApp.tabs(main);
        assertTrue(tabs, tabs.startsWith("  [News] 10 rows\n    Sponge thickness: what the numbers mean | Spin and Serve"));

        list.scrollBy(0, 100000);
        StartApp.settle(main);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        StartApp.settle(main);
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
