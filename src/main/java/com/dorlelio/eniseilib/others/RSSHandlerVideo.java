/*
 * Follows RSSHandler's flow for Atom: entry takes the place of item, the link and thumbnail come
 * from attributes when their start tag opens, and text elements are read when they close. Entries
 * still pass through endItem, so one without an alternate link or a title is dropped.
 */
package com.dorlelio.eniseilib.others;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity.News;

import org.xml.sax.Attributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the entries of a video channel's Atom feed into News: videoID, thumbnail in imgLink, and
 * the published time in the RSS date form that the rest of the app reads.
 */
public class RSSHandlerVideo extends RSSHandler {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("entry"))
            current = new News();
        else if (current != null && qName.equals("link") && "alternate".equals(attributes.getValue("rel")))
            current.url = toUrl(attributes.getValue("href"));
        else if (current != null && qName.equals("media:thumbnail"))
            current.imgLink = attributes.getValue("url");
        chars.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (current == null)
            return;
        String text = chars.toString().trim();
        if (qName.equals("title"))
            current.title = text;
        else if (qName.equals("yt:videoId"))
            current.videoID = text;
        else if (qName.equals("media:description"))
            current.description = text;
        else if (qName.equals("published"))
            current.pubDate = toRssDate(text);
        else if (qName.equals("entry"))
            endItem();
    }

    private static String toRssDate(String published) {
        try {
            // XXX accepts either Z or a +hh:mm offset. The time is printed in the app's RSS form
            // in US English, in the device's default time zone, and text that doesn't parse is
            // kept unchanged.
            return new SimpleDateFormat(UniGlobal.PUB_DATE_FORMAT, Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(published));
        } catch (ParseException e) {
            return published;
        }
    }
}
