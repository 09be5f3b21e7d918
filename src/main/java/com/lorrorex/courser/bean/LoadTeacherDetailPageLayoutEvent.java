/*
 * Event carrying just a teacherId, set through build. No eventKey or other data is filled in.
 */
package com.lorrorex.courser.bean;

public class LoadTeacherDetailPageLayoutEvent extends BaseEvent {
    public int teacherId;

    public static LoadTeacherDetailPageLayoutEvent build(int teacherId) {
        LoadTeacherDetailPageLayoutEvent event = new LoadTeacherDetailPageLayoutEvent();
        event.teacherId = teacherId;
        return event;
    }
}
