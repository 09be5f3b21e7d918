/*
 * Reports the result of loading filter data as a success flag, a load type and an optional
 * FilterData. It does not extend BaseEvent, so it has no eventKey, and instances come from build
 * or the public no-argument constructor.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.FilterData;

public class LoadFilterCompletedEvent {
    public boolean isSuccess;
    public LoadDataType type;
    public FilterData filterData;

    public LoadFilterCompletedEvent() {

    }

    /**
     * Delegates with a null FilterData, so filterData stays null on events made this way.
     */
    public static LoadFilterCompletedEvent build(boolean isSuccess, LoadDataType type) {
        return build(isSuccess, type, null);
    }

    public static LoadFilterCompletedEvent build(boolean isSuccess, LoadDataType type, FilterData filterData) {
        LoadFilterCompletedEvent event = new LoadFilterCompletedEvent();
        event.isSuccess = isSuccess;
        event.type = type;
        event.filterData = filterData;
        return event;
    }
}
