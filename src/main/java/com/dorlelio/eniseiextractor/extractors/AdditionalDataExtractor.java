/*
 * Abstract Extractor yielding a string-to-string map of extra data read from a jsoup Element.
 */
package com.dorlelio.eniseiextractor.extractors;

import java.util.Map;

import org.jsoup.nodes.Element;

public abstract class AdditionalDataExtractor implements Extractor<Map<String, String>> {
    @Override
    public abstract Map<String, String> extract(Element element);
}
