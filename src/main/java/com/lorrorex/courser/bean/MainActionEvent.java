/*
 * Tells listeners which main-page action was chosen, Play, Chat or Download, along with an
 * eventKey written into the inherited field.
 */
package com.lorrorex.courser.bean;

/**
 * @description 主页操作事件
 */
public class MainActionEvent extends BaseEvent {
    public enum ActionType {
        Play,
        Chat,
        Download
    }

    public MainActionEvent.ActionType type;

    /**
     * Private, so build is the only way to make an instance outside this class.
     */
    private MainActionEvent() {

    }

    public static MainActionEvent build(String eventKey, MainActionEvent.ActionType type) {
        MainActionEvent event = new MainActionEvent();
        event.eventKey = eventKey;
        event.type = type;
        return event;
    }
}
