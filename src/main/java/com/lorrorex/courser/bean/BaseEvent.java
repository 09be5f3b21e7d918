package com.lorrorex.courser.bean;

/**
 * Base of the events posted on the EventBus. The key tells receivers which model, screen or item
 * an event belongs to, so each one can ignore the events of others.
 */
public class BaseEvent {

    protected String eventKey;

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }
}
