/*
 * Carries only an eventKey, which build writes into the inherited field.
 */
package com.lorrorex.courser.bean;

public class SessionTimeOutEvent extends BaseEvent {
    public static SessionTimeOutEvent build(String eventKey) {
        SessionTimeOutEvent event = new SessionTimeOutEvent();
        event.eventKey = eventKey;
        return event;
    }
}
