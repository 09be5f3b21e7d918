/*
 * Requests the next page of a teacher's album list. The teacherId passed to build is the only data
 * it carries.
 */
package com.lorrorex.courser.bean;

/***
 * >>>>>>>>>>>>>加载"老师相册-相册列表"内容的加载更多事件<<<<<<<<<<<<<<<
 */
public class LoadTeacherAlbumMoreEvent extends BaseEvent {
    public int teacherId;

    public static LoadTeacherAlbumMoreEvent build(int teacherId) {
        LoadTeacherAlbumMoreEvent event = new LoadTeacherAlbumMoreEvent();
        event.teacherId = teacherId;
        return event;
    }

}
