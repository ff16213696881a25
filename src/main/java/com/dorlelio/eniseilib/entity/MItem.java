/*
 * Item record stored as JSON: its id, a time in seconds, its comment list, and subscriber tokens
 * mapped to the times they subscribed.
 */
package com.dorlelio.eniseilib.entity;

import com.dorlelio.eniseilib.entity_display.MMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class MItem {
    public String ItemID;
    public long Time;
    public ArrayList<MMessage> Comments;

    public HashMap<String,Long> Subcribes;
}
