/*
 * Downloads a page over HTTP, parses it with jsoup and builds an Article from it. Title,
 * description and the og:image address are read first, before DefaultDocumentCleaner strips
 * non-content elements from the same Document. bestNode then scores paragraph containers,
 * DefaultOutputFormatter turns the winner into text, and firstLargeImage looks for a picture when
 * no og:image is declared. An IOException, a non-HTML content type or an oversized body gives null
 * instead of an exception.
 */
package com.dorlelio.eniseiextractor;

import com.dorlelio.eniseiextractor.cleaners.DefaultDocumentCleaner;
import com.dorlelio.eniseiextractor.images.Image;
import com.dorlelio.eniseiextractor.network.MaxBytesException;
import com.dorlelio.eniseiextractor.network.NotHtmlException;
import com.dorlelio.eniseiextractor.outputformatters.DefaultOutputFormatter;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a page's title, meta description, main text and top image.
 */
public class ContentExtractor {
    /**
     * Takes the charset name from a Content-Type value, case-insensitively and with an optional
     * opening quote; e.g. 'text/html; charset="utf-8"' gives utf-8.
     */
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w-]+)");
    /**
     * Paragraphs shorter than this, or mostly link text, are not counted as article text.
     */
    private static final int MIN_PARAGRAPH = 25;

    private final Configuration config;

    public ContentExtractor(Configuration config) {
        this.config = config;
    }

    /**
     * The article at url, or null when the page can't be had or isn't HTML. With onlyTopImage the
     * main text is not looked for.
     */
    public Article extractContent(String url, boolean onlyTopImage) {
        Document doc;
        try {
            // The url is the base URI, so the abs: attribute reads below resolve relative
            // addresses against the page.
            doc = new ParseWrapper().parse(download(url), url);
        } catch (IOException | NotHtmlException | MaxBytesException e) {
            return null;
        }
        Article article = new Article();
        // jsoup's attr gives "" when no element matches, so an absent tag leaves an empty title
        // rather than null.
        article.title = meta(doc, "meta[property=og:title]");
        if (article.title.isEmpty())
            article.title = doc.title().isEmpty() ? doc.select("h1").text() : longestPart(doc.title());
        article.metaDescription = meta(doc, "meta[name=description]");
        if (article.metaDescription.isEmpty())
            article.metaDescription = meta(doc, "meta[property=og:description]");
        // abs:content resolves a relative og:image against the page; "" when the tag is missing.
        String shared = doc.select("meta[property=og:image]").attr("abs:content");

        // The cleaner changes doc in place, so the reads above come first; an h1 inside a removed
        // header still counts for the title.
        new DefaultDocumentCleaner().clean(doc);
        Element topNode = null;
        if (!onlyTopImage) {
            topNode = bestNode(doc);
            // topNode is null when no paragraph qualifies, and the text is then empty.
            article.cleanedArticleText = topNode == null ? "" : new DefaultOutputFormatter().getFormattedText(topNode);
        }
        // Searches the article's subtree when there is one; with onlyTopImage topNode is null, so
        // the whole body is searched.
        if (shared.isEmpty())
            shared = firstLargeImage(topNode != null ? topNode : doc.body());
        // Second try over the whole body when the article subtree held no large image.
        if (shared.isEmpty() && topNode != null)
            shared = firstLargeImage(doc.body());
        article.topImage = shared.isEmpty() ? null : new Image(shared);
        return article;
    }

    private String download(String url) throws IOException, NotHtmlException, MaxBytesException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(config.timeoutMillis);
        connection.setReadTimeout(config.timeoutMillis);
        connection.setRequestProperty("User-Agent", config.userAgent);
        // getContentType connects and sends the request, so a missing or non-HTML type stops here
        // before any body is read.
        String type = connection.getContentType();
        if (type == null || !type.toLowerCase().contains("html")) {
            connection.disconnect();
            throw new NotHtmlException();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
                // Checked after each chunk, so reading stops at most one buffer past the limit;
                // with maxBytes 2097152 the first chunk taking the total past that throws.
                if (bytes.size() > config.maxBytes)
                    throw new MaxBytesException();
            }
        } finally {
            // Runs also when MaxBytesException is thrown mid-read.
            in.close();
        }
        Matcher charset = CHARSET.matcher(type);
        // Only the header's charset is used; a body with none in its Content-Type is decoded as
        // UTF-8.
        return new String(bytes.toByteArray(), charset.find() ? Charset.forName(charset.group(1)) : Charset.forName("UTF-8"));
    }

    private static String meta(Document doc, String query) {
        return doc.select(query).attr("content").trim();
    }

    /**
     * "Headline | Site name" gives "Headline".
     */
    private static String longestPart(String title) {
        String longest = "";
        // Splits only where a listed separator has a space on each side, so hyphenated words stay
        // whole; "Rain hits city | Daily Post" gives "Rain hits city" (14 characters) over "Daily
        // Post" (10). Ties keep the earlier part, since the comparison is strict.
        for (String part : title.split(" [|\\-\u2013\u2014\u00bb:] ")) {
            if (part.trim().length() > longest.length())
                longest = part.trim();
        }
        return longest;
    }

    /**
     * The element whose paragraphs hold the most text; each paragraph counts fully for its parent
     * and half for its grandparent.
     */
    private static Element bestNode(Document doc) {
        Map<Element, Integer> scores = new HashMap<>();
        Element best = null;
        for (Element paragraph : doc.select("p, pre, td")) {
            int length = paragraph.text().length();
            // A paragraph whose link text is more than half its length is skipped; e.g. length 40
            // with 21 link characters gives 42 > 40.
            if (length < MIN_PARAGRAPH || paragraph.select("a").text().length() * 2 > length)
                continue;
            Element parent = paragraph.parent();
            // Weight 2 then 1 walks parent and grandparent; length 41 adds 41 * 2 / 2 = 41 to the
            // parent and 41 * 1 / 2 = 20 to the grandparent by integer division.
            for (int weight = 2; parent != null && weight > 0; weight--, parent = parent.parent()) {
                Integer score = scores.get(parent);
                scores.put(parent, (score == null ? 0 : score) + length * weight / 2);
                // The leader is tracked as scores grow, and the strict comparison keeps the
                // element that first reached a tied top score; null comes back when no paragraph
                // qualifies.
                if (best == null || scores.get(parent) > scores.get(best))
                    best = parent;
            }
        }
        return best;
    }

    /**
     * The first image not declared smaller than 300 by 150.
     */
    private static String firstLargeImage(Element root) {
        for (Element img : root.select("img[src]")) {
            // Both sides must pass; width="640px" height="100" fails on height, while an img with
            // no size attributes passes.
            if (size(img.attr("width")) >= 300 && size(img.attr("height")) >= 150)
                return img.attr("abs:src");
        }
        return "";
    }

    private static int size(String declared) {
        try {
            // "480px" gives 480; "", "auto" or "50%" fail to parse and give Integer.MAX_VALUE, so
            // an undeclared size counts as large.
            return Integer.parseInt(declared.replace("px", "").trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
