package com.dorlelio.eniseilib.entity_display;

import com.dorlelio.eniseilib.entity.Message;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Adds room, time and type to a message; Firebase mapping ignores unknown stored properties.
 */
@IgnoreExtraProperties
public class MMessage extends Message{

    public String roomId;
    public long Time;
    public int type=0;

}
