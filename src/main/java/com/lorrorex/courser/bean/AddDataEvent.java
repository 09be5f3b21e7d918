/*
 * Event wrapping an arbitrary payload object with an event key.
 */
package com.lorrorex.courser.bean;

public class AddDataEvent extends BaseEvent
{

    private Object data;

    public AddDataEvent(Object data)
    {
        super();
        this.data = data;
    }

    /**
     * Creates the event with its payload first, then sets the inherited key on it.
     */
    public static AddDataEvent build(String eventKey, Object data)
    {
        AddDataEvent event = new AddDataEvent(data);
        event.eventKey = eventKey;

        return event;
    }

    public Object getData()
    {
        return data;
    }

}
