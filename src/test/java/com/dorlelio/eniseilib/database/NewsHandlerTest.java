/*
 * Tests NewsHandler directly on the Robolectric application. addlist inserts only the addresses
 * not yet stored in the given category and returns them with articleId set. New rows have status 0
 * until updateAllOld sets them to 1, and update writes edited fields back. getAllBy takes a where
 * clause, its arguments and an order/limit string.
 */
package com.dorlelio.eniseilib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorlelio.eniseilib.entity.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsHandlerTest {

    /**
     * Builds stories numbered from `from` inclusive to `to` exclusive, each with its own URL.
     */
    private static ArrayList<News> news(int from, int to) throws Exception {
        ArrayList<News> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            News news = new News();
            news.title = "Story " + i;
            news.url = new URL("https://ttinsider.net/story-" + i + ".html");
            list.add(news);
        }
        return list;
    }

    @Test
    public void storesEachAddressOncePerCategoryAsNewThenOld() throws Exception {
        NewsHandler handler = new NewsHandler(RuntimeEnvironment.getApplication());
        ArrayList<News> added = handler.addlist(news(0, 3), "World Tour");
        assertEquals(3, added.size());
        assertEquals(0, handler.getByID(added.get(0).articleId).status);
        assertEquals("World Tour", handler.getByID(added.get(2).articleId).cate);

        // story-2 is already in World Tour and only story-3 is new, so 1 row is added.
        assertEquals(1, handler.addlist(news(2, 4), "World Tour").size());
        // The same addresses in another category count as new: 3 more, 7 rows in all.
        assertEquals(3, handler.addlist(news(0, 3), "Coaching").size());

        handler.updateAllOld();
        assertEquals(7, handler.getAllBy("status=?", new String[]{"1"}, null).size());
        assertEquals(1, handler.addlist(news(4, 5), "World Tour").size());
        // Only story-4, added after updateAllOld, still has status 0.
        assertEquals(1, handler.getAllBy("status=?", new String[]{"0"}, null).size());

        News stored = handler.getByID(added.get(1).articleId);
        stored.content = "Saved text";
        handler.update(stored);
        assertEquals("Saved text", handler.getByID(stored.articleId).content);
        // An unknown id returns null rather than throwing.
        assertNull(handler.getByID(999));
    }

    @Test
    public void pagesGoFromTheNewestStoredDown() throws Exception {
        NewsHandler handler = new NewsHandler(RuntimeEnvironment.getApplication());
        handler.addlist(news(0, 25), "Equipment");
        ArrayList<News> page = handler.getAllBy("cate=? and videoId is null", new String[]{"Equipment"},
                "articleId desc limit 10 offset 10");
        assertEquals(10, page.size());
        // Ids rise with insertion order, so descending order starts at Story 24. Offset 10 skips
        // 24 to 15, leaving 14 down to 5.
        assertEquals("Story 14", page.get(0).title);
        assertEquals("Story 5", page.get(9).title);
        // Offset 20 leaves Stories 4 to 0: five rows.
        assertEquals(5, handler.getAllBy("cate=?", new String[]{"Equipment"}, "articleId desc limit 10 offset 20").size());
    }
}
