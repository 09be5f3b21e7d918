/*
 * Event posted when a load fails. It carries the model's or item's key, the LoadDataType of the
 * failed load, and the exception from the request, which is often a VolleyError.
 */
package com.lorrorex.courser.model.base;

import com.lorrorex.courser.bean.BaseEvent;

public class LoadDataErrorEvent extends BaseEvent {
    private LoadDataType type;
    private Exception error;

    /**
     * Builds the event in one call, so the model posts it without touching setters.
     */
    public static LoadDataErrorEvent build(String eventKey, LoadDataType type, Exception error) {
        LoadDataErrorEvent event = new LoadDataErrorEvent();
        event.eventKey = eventKey;
        event.type = type;
        event.error = error;
        return event;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public LoadDataType getType() {
        return type;
    }

    public void setType(LoadDataType type) {
        this.type = type;
    }
}
