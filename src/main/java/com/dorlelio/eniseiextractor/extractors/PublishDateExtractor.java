/*
 * Abstract Extractor whose subclasses derive a publication Date from a jsoup Element.
 */
package com.dorlelio.eniseiextractor.extractors;

import java.util.Date;

import org.jsoup.nodes.Element;

public abstract class PublishDateExtractor implements Extractor<Date> {

    @Override
    public abstract Date extract(Element e);
}
