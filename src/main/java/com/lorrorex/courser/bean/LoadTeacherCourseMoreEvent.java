/*
 * Requests the next page of a teacher's course list. build fills only teacherId and leaves the
 * inherited eventKey untouched.
 */
package com.lorrorex.courser.bean;

/***
 * >>>>>>>>>>>>>加载老师课程列表内容的加载更多事件<<<<<<<<<<<<<<<
 */
public class LoadTeacherCourseMoreEvent extends BaseEvent {
    public int teacherId;

    public static LoadTeacherCourseMoreEvent build(int teacherId) {
        LoadTeacherCourseMoreEvent event = new LoadTeacherCourseMoreEvent();
        event.teacherId = teacherId;
        return event;
    }

}
