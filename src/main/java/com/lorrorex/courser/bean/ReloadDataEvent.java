/*
 * Carries only an eventKey, set by build on the inherited field.
 */
package com.lorrorex.courser.bean;

/**
 * @description 刷新数据
 */
public class ReloadDataEvent extends BaseEvent {

    public static ReloadDataEvent build(String eventKey) {
        ReloadDataEvent event = new ReloadDataEvent();
        event.eventKey = eventKey;
        return event;
    }
}
