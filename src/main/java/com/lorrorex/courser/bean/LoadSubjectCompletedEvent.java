/*
 * Reports the result of loading subject data as a success flag, a load type and an optional
 * SubjectData, built through the static factories. The inherited eventKey is not set here.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.SubjectData;

public class LoadSubjectCompletedEvent extends BaseEvent {

    public boolean isSuccess;
    public LoadDataType type;
    public SubjectData subjectData;

    public LoadSubjectCompletedEvent() {

    }

    /**
     * Delegates with a null SubjectData, so subjectData is null on events built this way, and
     * listeners should check it before use.
     */
    public static LoadSubjectCompletedEvent build(boolean isSuccess, LoadDataType type) {
        return build(isSuccess, type, null);
    }

    public static LoadSubjectCompletedEvent build(boolean isSuccess, LoadDataType type, SubjectData subjectData) {
        LoadSubjectCompletedEvent event = new LoadSubjectCompletedEvent();
        event.isSuccess = isSuccess;
        event.type = type;
        event.subjectData = subjectData;
        return event;
    }
}
