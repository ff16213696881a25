/*
 * Declares three methods over jsoup: two return a String, with or without an Element argument, and
 * one maps an Element to an Element.
 */
package com.dorlelio.eniseiextractor.outputformatters;

import org.jsoup.nodes.Element;

public interface OutputFormatter {
    String getFormattedText();
    String getFormattedText(Element topNode);
    Element getFormattedElement(Element element);
}
