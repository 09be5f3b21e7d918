/*
 * Event posted when a load finishes, carrying the key of the model or item plus the LoadDataType
 * that says which kind of load ended. The optional data payload is set only by the three-argument
 * build. The models in this package use the two-argument form, so data stays null in their events.
 */
package com.lorrorex.courser.model.base;

import com.lorrorex.courser.bean.BaseEvent;

public class LoadDataCompletedEvent extends BaseEvent {
    private LoadDataType type;
    private Object data;

    /**
     * Factory that leaves data null. The eventKey field is set directly here.
     */
    public static LoadDataCompletedEvent build(String eventKey, LoadDataType type) {
        LoadDataCompletedEvent event = new LoadDataCompletedEvent();
        event.eventKey = eventKey;
        event.type = type;
        return event;
    }

    public static LoadDataCompletedEvent build(String eventKey, LoadDataType type, Object data) {
        LoadDataCompletedEvent event = new LoadDataCompletedEvent();
        event.eventKey = eventKey;
        event.type = type;
        event.data = data;
        return event;
    }

    public LoadDataType getType() {
        return type;
    }

    public void setType(LoadDataType type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }
}
