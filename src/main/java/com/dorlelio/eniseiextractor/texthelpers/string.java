package com.dorlelio.eniseiextractor.texthelpers;

public class string {

    /**
     * An empty constant String.
     */
    public static final String empty = "";
    
    
    /**
     * An array with an empty String "".
     */
    public static final String[] emptyArray = new String[] {""};
    
    /**
     * Not final, so reassigning it changes splitting for every caller.
     */
    public static StringSplitter SPACE_SPLITTER = new StringSplitter(" ");
    
    
    /**
     * Returns true if the string is null or 0-length.
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isNullOrEmpty(String str) {
    	return str == null || str.length() == 0;
    }

    
    /**
     * Only static members; the private constructor blocks instances.
     */
    private string() {}
}
