/*
 * Carries the teacherId whose main detail data finished loading. build sets that one field and
 * nothing else.
 */
package com.lorrorex.courser.bean;

/**
 * @description 加载老师详情页面 -主数据完成事件
 */
public class LoadTeacherMainDataCompletedEvent extends BaseEvent {
    public int teacherId;

    public static LoadTeacherMainDataCompletedEvent build(int teacherId) {
        LoadTeacherMainDataCompletedEvent event = new LoadTeacherMainDataCompletedEvent();
        event.teacherId = teacherId;
        return event;
    }
}
