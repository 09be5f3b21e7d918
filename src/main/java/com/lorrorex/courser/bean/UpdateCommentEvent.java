/*
 * Carries a Course for listeners. build sets it through the public no-argument constructor and
 * leaves the inherited eventKey unset.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.Course;

public class UpdateCommentEvent extends BaseEvent {

    public Course course;

    public UpdateCommentEvent() {
    }

    public static UpdateCommentEvent build(Course course) {
        UpdateCommentEvent event = new UpdateCommentEvent();
        event.course = course;
        return event;

    }
}
