/*
 * Generic contract: derive a value of type T from a jsoup Element.
 */
package com.dorlelio.eniseiextractor.extractors;

import org.jsoup.nodes.Element;

public interface Extractor<T> {
    public T extract(Element e);
}
