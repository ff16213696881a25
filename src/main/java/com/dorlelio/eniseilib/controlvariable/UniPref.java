/*
 * Keys for stored preferences; ShowDetailActivity counts openings under read_detail_times and
 * skips its rating dialog once dont_show_again is true.
 */
package com.dorlelio.eniseilib.controlvariable;

public class UniPref {
    public static final String pref_strUserInfo = "pref_strUserInfo";
    public static final String pref_chat_times = "pref_chat_times";
    public static final String pref_icon = "pref_icon";
    public static final String dont_show_again = "dont_show_again";//Lần sau không đánh giá nữa
    public static final String read_detail_times = "read_detail_times";
    public static final String pref_send_notify = "pref_send_notify";
}
