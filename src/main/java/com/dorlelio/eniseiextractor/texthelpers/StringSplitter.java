/*
 * Compiles the separator once in the constructor and reuses it for each split; null or empty input
 * returns string.emptyArray without splitting.
 */
package com.dorlelio.eniseiextractor.texthelpers;

import java.util.regex.Pattern;

/**
 * Splits Strings on a regular expression separator.
 */
public class StringSplitter {
    private final Pattern pattern;

    public StringSplitter(String separator) {
        pattern = Pattern.compile(separator);
    }

    public String[] split(String input) {
        if (string.isNullOrEmpty(input))
            return string.emptyArray;
        return pattern.split(input);
    }
}
