package com.dorlelio.eniseiextractor.texthelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence of one or more ordered regular expression/replacement String pairs.
 *
 * @see StringReplacement
 */
public class ReplaceSequence {

    /**
     * List of regular expression/replacement String pairs
     */
    private List<StringReplacement> replacements = new ArrayList<>();


    /**
     * Creates a ReplaceSequence from a single Java regular expression pattern
     * whose matches are replaced with an empty String.
     * Example: <code>ReplaceSequence.create("hello")</code>
     *
     * @param regex the regular expression pattern
     */
    public static ReplaceSequence create(final String regex) {
        return create(regex, "");
    }

    /**
     * Creates a ReplaceSequence from a single pair of (regular expression, replacement String)
     * Example: <code>ReplaceSequence.create("hello", "bonjour")</code>
     *
     * @param regex       the regular expression pattern
     * @param replacement the String to be substituted for each match
     */
    public static ReplaceSequence create(final String regex, final String replacement) {
        return new ReplaceSequence(StringReplacement.compile(regex, replacement));
    }

    /**
     * Appends a Java regular expression pattern whose matches are replaced with an empty String.
     * Example: <code>.append("hello")</code>
     *
     * @param regex the regular expression pattern
     */
    public ReplaceSequence append(final String regex) {
        return append(regex, "");
    }

    /**
     * Appends a pair of (regular expression, replacement String)
     * Example: <code>.append("hello", "bonjour")</code>
     *
     * @param regex       the regular expression pattern
     * @param replacement the String to be substituted for each match
     */
    public ReplaceSequence append(final String regex, final String replacement) {
        replacements.add(StringReplacement.compile(regex, replacement));
        // Returns the same instance so calls chain; the sequence is changed in place, not copied.
        return this;
    }

    /**
     * Applies all the pair of (regular expression, replacement String) in order from first to latest
     * to the input ({@code orig} argument) and returns the processed String.
     *
     * @param orig the String whose content will be matched against the regular expressions.
     *             If it is null or empty, an empty String is returned.
     * @return the processed String
     */
    public String replaceAll(final String orig) {
        // Null or empty input returns the shared empty constant and skips every pattern, even one
        // that matches the empty string.
        if(string.isNullOrEmpty(orig))
            return string.empty;
        String result = orig;
        // Pairs run in insertion order, each on the previous output: ("a","b") then ("b","c")
        // turns "a" into "c", but in swapped order "a" becomes "b".
        for(StringReplacement r: replacements) {
            result = r.replaceAll(result);
        }
        return result;
    }

    /**
     * Constructor only used by {@code create}
     *
     * @param pair
     */
    private ReplaceSequence(StringReplacement pair) {
        // Every sequence starts with one pair, so the list is never empty.
        replacements.add(pair);
    }
}
