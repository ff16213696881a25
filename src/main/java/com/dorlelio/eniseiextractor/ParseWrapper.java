package com.dorlelio.eniseiextractor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Parses HTML into a jsoup Document; relative addresses resolve against url when one is given.
 */
public class ParseWrapper {

    public Document parse(String html, String url) {
        return Jsoup.parse(html, url == null ? "" : url);
    }
}
