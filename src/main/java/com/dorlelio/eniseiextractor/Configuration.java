package com.dorlelio.eniseiextractor;

/**
 * Settings of one extraction: the app's cache folder and the limits of a page download.
 */
public class Configuration {
    public final String cacheDir;
    public int maxBytes = 2 * 1024 * 1024;
    public int timeoutMillis = 15000;
    public String userAgent = "Mozilla/5.0 (Linux; Android) eniseiextractor";

    public Configuration(String cacheDir) {
        this.cacheDir = cacheDir;
    }
}
