/*
 * Fetches an RSS feed and turns its items into News through a SAX parse that uses this object as
 * the handler. startElement opens a News at each item and clears the text buffer, and characters
 * collects text. endElement stores the buffered text in the field its closing tag names and hands
 * a finished item to endItem, which keeps it only when it has both a url and a title. list and
 * current are state shared by these callbacks and are reset at the start of each getLatestArticles
 * call.
 */
package com.dorlelio.eniseilib.others;

import com.dorlelio.eniseilib.entity.News;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the items of an RSS 2.0 feed into News.
 */
public class RSSHandler extends DefaultHandler {
    protected ArrayList<News> list;
    protected News current;
    protected StringBuilder chars = new StringBuilder();

    /**
     * Returns the news read from the feed; a feed that can't be read gives what was read before the
     * failure, an unreachable one an empty list.
     */
    public ArrayList<News> getLatestArticles(String feedUrl) {
        list = new ArrayList<>();
        // Reset so one instance can read feed after feed without carrying items, or a half-read
        // item, over from the last one.
        current = null;
        try {
            URLConnection connection = new URL(feedUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(in, this);
            } finally {
                // Closed in finally, so a parse that throws still releases the stream.
                in.close();
            }
        } catch (Exception e) {
            // unreachable or broken feed: keep what was read
        }
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("item"))
            current = new News();
        chars.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        chars.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Tags outside an item, such as the channel's own title and link, are ignored.
        if (current == null)
            return;
        String text = chars.toString().trim();
        if (qName.equals("title"))
            current.title = text;
        else if (qName.equals("link"))
            current.url = toUrl(text);
        else if (qName.equals("description"))
            current.setDescription(text, true);
        else if (qName.equals("pubDate"))
            current.pubDate = text;
        else if (qName.equals("item"))
            endItem();
    }

    protected void endItem() {
        current.removeDuplicate();
        if (current.url != null && current.title != null)
            list.add(current);
        // Clearing current keeps channel tags that follow the item from writing into it.
        current = null;
    }

    protected static URL toUrl(String text) {
        try {
            return new URL(text);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
