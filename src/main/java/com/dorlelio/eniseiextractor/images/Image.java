package com.dorlelio.eniseiextractor.images;

/**
 * An image found in a page, by its absolute address.
 */
public class Image {
    private final String imageSrc;

    public Image(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getImageSrc() {
        return imageSrc;
    }
}
