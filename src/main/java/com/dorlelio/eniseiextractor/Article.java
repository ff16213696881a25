/*
 * Holds what extractContent fills in: a title, a meta description, main text that stays null when
 * only the top image is sought, and a top image or null.
 */
package com.dorlelio.eniseiextractor;

import com.dorlelio.eniseiextractor.images.Image;

/**
 * What ContentExtractor found in a page.
 */
public class Article {
    String title;
    String cleanedArticleText;
    String metaDescription;
    Image topImage;

    public String getTitle() {
        return title;
    }

    public String getCleanedArticleText() {
        return cleanedArticleText;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public Image getTopImage() {
        return topImage;
    }
}
