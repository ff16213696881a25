package com.dorlelio.eniseilib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
        // a pull on the photos: the newest stored article's image heads them
        View photos = StartApp.page(main, 1);
        pull(main, photos);
        News newest = new NewsHandler(app).getAllBy("videoId is null", null, "articleId desc limit 1").get(0);
        assertEquals(Html.fromHtml(newest.title).toString(), shown(photos.findViewById(R.id.my_recycler_view)).get(0));

        // 15 more stored news of the category: 35 in all, so four pages
        ArrayList<News> more = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            News item = new News();
            item.title = "Stored news " + i;
            item.url = new URL("https://www.pingpongwire.com/news/2026/11/stored-" + i + ".html");
            more.add(item);
        }
        NewsHandler handler = new NewsHandler(app);
        handler.addlist(more, UniGlobal.mainCate);

        View news = StartApp.page(main, 0);
        RecyclerView list = news.findViewById(R.id.my_recycler_view);
        // nothing new in the feeds: the first stored page, newest stored first; each scroll the next
        pull(main, news);
        assertEquals(stored(UniGlobal.mainCate, false).subList(0, 10), shown(list));
        scroll(main, list);
        assertEquals(stored(UniGlobal.mainCate, false).subList(0, 20), shown(list));
        // a second pull before the first has ended: only its rows
        pull(news);
        pull(main, news);
        assertEquals(stored(UniGlobal.mainCate, false).subList(0, 10), shown(list));
        scroll(main, list);
        scroll(main, list);
        assertEquals(stored(UniGlobal.mainCate, false).subList(0, 30), shown(list));

        // a pull that finds the first feed's first article new: it heads the list, then the stored
        // pages; a scroll as soon as it shows loads while the other feeds are still read
        String first = "Lin Wei wins Doha final in seven games";
        handler.getWritableDatabase().delete("news", "title=?", new String[]{first});
        pull(news);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        scroll(main, list);
        scroll(main, list);
        scroll(main, list);
        List<String> expected = new ArrayList<>(stored(UniGlobal.mainCate, false));
        expected.add(0, first);
        assertEquals(expected, shown(list));
    }

    @Test
    public void leavingDuringTheNewsLoadAndNoNetworkWithNothingStored() throws Exception {
        // the news load waits for this lock until the screen is gone
        synchronized (NewsHandler.class) {
            StartApp.launchController().pause().stop().destroy();
        }
        // 20 news and 6 videos
        idleUntil(() -> new NewsHandler(app).getAllBy(null, null, null).size() == 26);
        Thread.sleep(300);
        idleUntil(() -> true);

        web.stop();
        app.deleteDatabase("news.db");
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        assertTrue(StartApp.tabs(main), StartApp.tabs(main).startsWith("  [News] 0 rows (error shown)\n"));
        web = standin.WebStandIn.start(folder.newFolder("push2"));
    }
}
