/*
 * Picks the best Image from a jsoup Document and its top node, and lists all image Elements.
 */
package com.dorlelio.eniseiextractor.images;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public interface ImageExtractor {

    public abstract Image getBestImage(Document doc, Element topNode);

    public ArrayList<Element> getAllImages();

}
