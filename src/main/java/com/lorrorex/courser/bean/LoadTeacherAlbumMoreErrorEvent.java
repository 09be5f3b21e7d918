/*
 * Signals a failed load-more of a teacher's album list. build sets only teacherId and leaves the
 * inherited eventKey untouched.
 */
package com.lorrorex.courser.bean;

/***
 * >>>>>>>>>>>>>加载"老师相册-相册列表"加载更多的错误提示,接口数据加载失败<<<<<<<<<<
 */
public class LoadTeacherAlbumMoreErrorEvent extends BaseEvent {
    public int teacherId;

    public static LoadTeacherAlbumMoreErrorEvent build(int teacherId) {
        LoadTeacherAlbumMoreErrorEvent event = new LoadTeacherAlbumMoreErrorEvent();
        event.teacherId = teacherId;
        return event;
    }
}
