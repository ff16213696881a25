/*
 * Holds app-wide constants and mutable static settings in one place. Most mutable fields start
 * null and must be assigned before use; ShowDetailActivity unboxes show_admob, google_play and
 * feature, so a null there throws NullPointerException.
 */
package com.dorlelio.eniseilib.controlvariable;

import android.graphics.Bitmap;

import java.util.regex.Pattern;

public class UniGlobal {
    /**
     * Character cap on extracted article text in ShowDetailActivity; longer text keeps only its
     * first 10,000 characters.
     */
    public static final int DETAILS_MAX_LENGTH = 10000;
    /**
     * Matches, case-insensitively, one of the listed schemes, a colon, one or more "//" or
     * double-backslash separators, then a run of characters from the class; callers use the first
     * find().
     */
    public static final String URL_REGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
    public static final Pattern PATTERN_URL = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);
    /**
     * The form of a stored pubDate (RSS's), with English day and month names.
     */
    public static final String PUB_DATE_FORMAT = "E, dd MMM yyyy HH:mm:ss z";
    //GUI
    public static Float ScreenScale;
    public static Float scaledDensity;
    public static String cacheDir;
    public static Float font_size;

    ///////Firebase
    public static String fcmtoken;

    public static String[] cate_rss;

    public static String[] cate_video;

    public static String[] cate_keyword;

    public static String[] cate_title;

    public static int[] cate_icon;

    public static String mainCate;
    public static String mainRSS;
    public static String mainVideo;
    public static String mainKeyword;

    public static String currentCate;

    public static String[] tabName;
    public static String[] tabOrder;


    public static String PHIENBAN;
    public static final long MAXCHAT = 100;

    public static String accessToken;
    public static String user_id;
    public static String user_name;
    public static Bitmap bmAvatar;
    public static Bitmap bmAvatar64;


    public static Integer dimension64;

    ///Mang lưới///////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int SEND_MESSAGE_WAIT = 10;
    ///END Mạng lưới//////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String appName;
    public static final int db_ver = 1;

    public static String YoutubeAPIKey;

    //AdMod
    public static String Ad_ID_B;
    public static String Ad_ID_I;

    //Tools
    public static Integer feature;
    public static String menuSubtitle;

    /**
     * The only mutable counter given a starting value here, so it can be unboxed before any
     * assignment.
     */
    public static Integer unReadNews = 0;
    public static Integer colorAccent;
    public static Integer colorPrimary;
    public static Boolean google_play, show_admob;
    public static Integer fivedp;
}
