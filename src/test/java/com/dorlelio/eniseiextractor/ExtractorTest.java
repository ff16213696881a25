/*
 * Tests ContentExtractor on pages fetched with AppTestBase's setup running, and also tests
 * News.setDescription, News.removeDuplicate and ReplaceSequence. The page tests check the title,
 * meta description, cleaned text and top image, while the last two tests exercise the text helpers
 * directly.
 */
package com.dorlelio.eniseiextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlelio.eniseiextractor.texthelpers.ReplaceSequence;
import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.entity.News;

import org.junit.Test;

public class ExtractorTest extends AppTestBase {
    private final ContentExtractor extractor = new ContentExtractor(new Configuration("cache"));

    @Test
    public void findsTitleDescriptionMainTextAndTopImage() {
        Article article = extractor.extractContent("https://ttinsider.net/worldtour/top-seed-withdraws.html", false);
        assertEquals("Top seed withdraws from the world tour finals", article.getTitle());
        assertEquals("The women's top seed has withdrawn from the world tour finals with a shoulder injury.", article.getMetaDescription());
        String text = article.getCleanedArticleText();
        assertTrue(text, text.startsWith("The women's top seed has withdrawn"));
        // Paragraphs of the cleaned text are separated by one blank line.
        assertTrue(text, text.contains("training last week.\n\nHer coach said"));
        // Comments, newsletter boxes, shop links, related-news lists and tracking text must all be
        // left out.
        assertFalse(text, text.contains("Reader comment") || text.contains("newsletter") || text.contains("Equipment shop")
                || text.contains("More table tennis news") || text.contains("pageview"));
        // no image declared for sharing: the first large image of the text, not the 300x250 side banner
        assertEquals("https://ttinsider.net/img/top-seed-withdraws.png", article.getTopImage().getImageSrc());

        Article photoOnly = extractor.extractContent("https://ttinsider.net/worldtour/finals-draw-announced.html", true);
        assertEquals("https://ttinsider.net/img/finals-draw-announced.png", photoOnly.getTopImage().getImageSrc());
        // With true as the second argument, the page still gives a top image but no cleaned text.
        assertNull(photoOnly.getCleanedArticleText());
    }

    @Test
    public void pagesThatAreNotHtmlOrCannotBeHadGiveNull() {
        // A non-HTML resource and an unreachable host both yield null rather than throwing.
        assertNull(extractor.extractContent("https://ttinsider.net/img/banner.png", false));
        assertNull(extractor.extractContent("https://unknown-host.example/page.html", true));
    }

    @Test
    public void feedDescriptionsGiveTheirFirstImageAndPlainText() {
        News news = new News();
        news.title = "Lin Wei wins";
        news.setDescription("<script>track()</script><p><img src=\"//cdn.pingpongwire.com/a.png\">Lin Wei wins <b>again</b></p><p>Second</p>", true);
        // The protocol-relative image source gains http:, the script is dropped, inline tags are
        // removed and paragraphs are joined with a blank line.
        assertEquals("http://cdn.pingpongwire.com/a.png", news.imgLink);
        assertEquals("Lin Wei wins again\n\nSecond", news.description);
        news.removeDuplicate();
        // removeDuplicate cut the title from the front of the description, leaving the space that
        // followed it.
        assertEquals(" again\n\nSecond", news.description);
        news.setDescription("<b>kept</b>", false);
        // false stores the text with its markup.
        assertEquals("<b>kept</b>", news.description);
    }

    @Test
    public void replaceSequenceAppliesItsPairsInOrder() {
        // Pairs run in order: a to b then b to c turns a into c, while b to c first finds nothing,
        // after which a to b gives b.
        assertEquals("c", ReplaceSequence.create("a", "b").append("b", "c").replaceAll("a"));
        assertEquals("b", ReplaceSequence.create("b", "c").append("a", "b").replaceAll("a"));
        // Null input gives the empty string.
        assertEquals("", ReplaceSequence.create("x").replaceAll(null));
    }
}
