/*
 * Tells listeners which navigation target was picked, Task, AllCourse or Setting, plus an eventKey
 * set on the inherited field.
 */
package com.lorrorex.courser.bean;

/**
 * @description 主页导航事件
 */
public class NavigateEvent extends BaseEvent {
    public enum ActionType {
        Task,
        AllCourse,
        Setting
    }

    public NavigateEvent.ActionType type;

    /**
     * Private, so instances outside this class come only from build.
     */
    private NavigateEvent() {

    }

    public static NavigateEvent build(String eventKey, NavigateEvent.ActionType type) {
        NavigateEvent event = new NavigateEvent();
        event.eventKey = eventKey;
        event.type = type;
        return event;
    }

}
