/*
 * User profile record: identity, token, group, location and about text, app version, and screen
 * measurements.
 */
package com.dorlelio.eniseilib.entity;

public class User {
    public String userID;
    public String fcmtoken;
    public String name;
    public int group;
    public int type=0;
    public String livingIn;
    public String country;
    public String about;
    public String timeZone;
    public int appVer;

    public int mWidthPixels;
    public int mHeightPixels;
    public int sizeInchx10;

}
