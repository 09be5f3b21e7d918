/*
 * Carries one measured contentHeight value, set by build. No eventKey or other data is filled in.
 */
package com.lorrorex.courser.bean;

public class TeacherDetailViewMeasureCompletedEvent extends BaseEvent {
    public int contentHeight;

    public static TeacherDetailViewMeasureCompletedEvent build(int contentHeight) {
        TeacherDetailViewMeasureCompletedEvent event = new TeacherDetailViewMeasureCompletedEvent();
        event.contentHeight = contentHeight;
        return event;
    }
}
