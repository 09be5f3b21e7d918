/*
 * Reports the result of loading a teacher's subject data as a success flag, a load type and an
 * optional TeacherSubjectData. Both build overloads create the instance through the public
 * no-argument constructor and fill all three fields.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.TeacherSubjectData;

/***
 * >>>>>>>>>>>>加载老师科目数据完成事件<<<<<<<<<<<<<<<<<
 */
public class LoadTeacherSubjectCompletedEvent extends BaseEvent {

    public boolean isSuccess;
    public LoadDataType type;
    public TeacherSubjectData teacherSubjectData;

    public LoadTeacherSubjectCompletedEvent() {

    }

    /**
     * Delegates with a null TeacherSubjectData, so teacherSubjectData is null on events built this
     * way.
     */
    public static LoadTeacherSubjectCompletedEvent build(boolean isSuccess, LoadDataType type) {
        return build(isSuccess, type, null);
    }

    /**
     * The payload reference is stored as given, not copied.
     */
    public static LoadTeacherSubjectCompletedEvent build(boolean isSuccess, LoadDataType type, TeacherSubjectData teacherSubjectData) {
        LoadTeacherSubjectCompletedEvent event = new LoadTeacherSubjectCompletedEvent();
        event.isSuccess = isSuccess;
        event.type = type;
        event.teacherSubjectData = teacherSubjectData;
        return event;
    }
}
