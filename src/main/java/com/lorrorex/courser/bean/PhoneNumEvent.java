/*
 * Carries only an eventKey, which build sets on the field inherited from BaseEvent.
 */
package com.lorrorex.courser.bean;

public class PhoneNumEvent extends BaseEvent {

    public static PhoneNumEvent build(String eventKey) {
        PhoneNumEvent event = new PhoneNumEvent();
        event.eventKey = eventKey;
        return event;

    }
}
