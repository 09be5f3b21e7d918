/*
 * Reports the result of loading entry data as a success flag, a load type and an optional
 * EntryData. It does not extend BaseEvent, so it has no eventKey, and instances come from build or
 * the public no-argument constructor.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.EntryData;

public class LoadEntryCompletedEvent {
    public boolean isSuccess;
    public LoadDataType type;
    public EntryData entryData;

    public LoadEntryCompletedEvent() {

    }

    /**
     * Delegates with a null EntryData, so entryData stays null on events made this way.
     */
    public static LoadEntryCompletedEvent build(boolean isSuccess, LoadDataType type) {
        return build(isSuccess, type, null);
    }

    public static LoadEntryCompletedEvent build(boolean isSuccess, LoadDataType type, EntryData entryData) {
        LoadEntryCompletedEvent event = new LoadEntryCompletedEvent();
        event.isSuccess = isSuccess;
        event.type = type;
        event.entryData = entryData;
        return event;
    }
}
