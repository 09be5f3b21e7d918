/*
 * Payload-free event. build only wraps the public no-argument constructor.
 */
package com.lorrorex.courser.bean;

public class MoveSelectionEvent extends BaseEvent {

    public MoveSelectionEvent() {
    }

    public static MoveSelectionEvent build() {
        MoveSelectionEvent event = new MoveSelectionEvent();
        return event;
    }
}
