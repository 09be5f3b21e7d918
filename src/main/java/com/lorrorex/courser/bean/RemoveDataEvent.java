/*
 * Carries an eventKey and an int id. The id is fixed at construction and can only be read through
 * getId.
 */
package com.lorrorex.courser.bean;

public class RemoveDataEvent extends BaseEvent {
    private int id;

    public static RemoveDataEvent build(String eventKey,int id) {
        RemoveDataEvent event = new RemoveDataEvent(id);
        event.eventKey = eventKey;
        return event;
    }

    public RemoveDataEvent(int id)
    {
        this.id=id;
    }

    public int getId()
    {
        return id;
    }
}
