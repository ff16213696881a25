/*
 * Fields shared by chat messages: sender identity, token, text, card and locale.
 */
package com.dorlelio.eniseilib.entity;

import java.util.Map;

public class Message {

    public String userID;
    public String fcmtoken;
    public String content;
    public String userName;
    public String card;
    public String locale;
    public Map servertime;
}
