/*
 * Carries only an eventKey, which build writes into the field inherited from BaseEvent.
 */
package com.lorrorex.courser.bean;

public class RefreshTabEvent extends BaseEvent {

    public static RefreshTabEvent build(String eventKey) {
        RefreshTabEvent event = new RefreshTabEvent();
        event.eventKey = eventKey;
        return event;
    }
}
