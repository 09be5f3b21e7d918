/*
 * Event whose only payload is the inherited event key, which the static build factory assigns.
 */
package com.lorrorex.courser.bean;

public class GoToDefaultPageEvent extends BaseEvent
{
    public static GoToDefaultPageEvent build(String eventKey)
    {
        GoToDefaultPageEvent event = new GoToDefaultPageEvent();
        event.eventKey = eventKey;
        return event;
    }
}
