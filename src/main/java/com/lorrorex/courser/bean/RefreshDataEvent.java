/*
 * Carries only an eventKey, set by build on the inherited field.
 */
package com.lorrorex.courser.bean;

/**
 * @description 刷新数据
 */
public class RefreshDataEvent extends BaseEvent {
    public static RefreshDataEvent build(String eventKey) {
        RefreshDataEvent event = new RefreshDataEvent();
        event.eventKey = eventKey;
        return event;
    }
}
