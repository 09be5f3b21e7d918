/*
 * Event pairing a user profile with one of the action kinds in the nested enum; build only wraps
 * the constructor, and neither of them sets an event key.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.UserProfile;

public class FansEvent extends BaseEvent
{
    /**
     * Five action kinds; the trailing comma after REVOKED adds no constant.
     */
    public enum FansEventType
    {
        TLAK, KICK, BANUSER,GRANTED,REVOKED,
    }

    private FansEventType type;
    private UserProfile fans;

    public FansEvent(UserProfile fans,FansEventType type)
    {
        super();
        this.type = type;
        this.fans = fans;
    }

    public static FansEvent build(UserProfile fans,FansEventType type)
    {
        FansEvent event = new FansEvent(fans,type);
        return event;
    }

    public UserProfile getFans()
    {
        return fans;
    }

    public FansEventType getType()
    {
        return type;
    }

}
