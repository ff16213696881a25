/*
 * Tests RSSHandler.getLatestArticles. A site feed yields title, link, an image taken from the HTML
 * description, a trimmed description and the date. A keyword search feed yields its items. A
 * missing feed, or reading while web is stopped, yields an empty list.
 */
package com.dorlelio.eniseilib.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.entity.News;

import org.junit.Test;

import java.util.ArrayList;

public class RSSHandlerTest extends AppTestBase {

    @Test
    public void readsItemsWithHtmlDescriptionsAndTheirImages() {
        ArrayList<News> list = new RSSHandler().getLatestArticles("https://www.pingpongwire.com/rss.xml");
        assertEquals(8, list.size());
        News first = list.get(0);
        assertEquals("Lin Wei wins Doha final in seven games", first.title);
        assertEquals("https://www.pingpongwire.com/news/2026/12/lin-wei-wins-doha-final.html", first.url.toString());
        // The image address comes from the item's HTML description.
        assertEquals("https://www.pingpongwire.com/img/lin-wei-wins-doha-final.png", first.imgLink);
        // removeDuplicate drops what the description repeats of the title
        assertEquals("came back from 3-1 down to take the men's singles title at the Doha world tour stop.", first.description);
        assertEquals("Mon, 14 Dec 2026 18:40:00 GMT", first.pubDate);
    }

    @Test
    public void readsTheNewsSearchFeedOfTheKeyword() {
        ArrayList<News> list = new RSSHandler().getLatestArticles("https://news.google.com/news/feeds?q=footwork&output=rss");
        assertEquals(2, list.size());
        // Every item of the search feed points under /coaching/.
        for (News news : list)
            assertTrue(news.url.toString(), news.url.getPath().startsWith("/coaching/"));
    }

    @Test
    public void aFeedThatCannotBeReadGivesNoNews() {
        // An absent feed and an unreachable server both give an empty list rather than an
        // exception.
        assertTrue(new RSSHandler().getLatestArticles("https://www.pingpongwire.com/no-such-feed.xml").isEmpty());
        web.stop();
        assertTrue(new RSSHandler().getLatestArticles("https://www.pingpongwire.com/rss.xml").isEmpty());
    }
}
