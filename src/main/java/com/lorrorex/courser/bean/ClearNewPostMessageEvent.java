/*
 * Event whose only payload is the inherited event key, which the static build factory assigns.
 */
package com.lorrorex.courser.bean;

public class ClearNewPostMessageEvent extends BaseEvent
{
    public static ClearNewPostMessageEvent build(String eventKey)
    {
        ClearNewPostMessageEvent event = new ClearNewPostMessageEvent();
        event.eventKey = eventKey;
        return event;
    }
}
