package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.Teacher;

/**
 * Posted when a teacher is chosen as the receiver of a gift.
 */
public class GiftTeacherEvent extends BaseEvent {

    private final Teacher teacher;

    public GiftTeacherEvent(Teacher teacher) {
        this.teacher = teacher;
    }

    public Teacher getTeacher() {
        return teacher;
    }
}
