/*
 * Load-more event for a teacher's fans, keyed only by the teacherId given to build.
 */
package com.lorrorex.courser.bean;

public class LoadTeacherFansMoreEvent extends BaseEvent {
    public int teacherId;

    public static LoadTeacherFansMoreEvent build(int teacherId) {
        LoadTeacherFansMoreEvent event = new LoadTeacherFansMoreEvent();
        event.teacherId = teacherId;
        return event;
    }
}
