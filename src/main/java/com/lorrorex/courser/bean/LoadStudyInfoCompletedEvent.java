/*
 * Reports the result of loading study info as a success flag, a load type and an optional
 * StudyInfoSummaryData. It does not extend BaseEvent, so it has no eventKey, and the factories set
 * all three fields in one call.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.StudyInfoSummaryData;

public class LoadStudyInfoCompletedEvent {
    public boolean isSuccess;
    public LoadDataType type;
    public StudyInfoSummaryData studyInfoData;

    public LoadStudyInfoCompletedEvent() {

    }

    /**
     * Delegates with a null summary, so studyInfoData is null on events made this way.
     */
    public static LoadStudyInfoCompletedEvent build(boolean isSuccess, LoadDataType type) {
        return build(isSuccess, type, null);
    }

    public static LoadStudyInfoCompletedEvent build(boolean isSuccess, LoadDataType type, StudyInfoSummaryData studyInfoData) {
        LoadStudyInfoCompletedEvent event = new LoadStudyInfoCompletedEvent();
        event.isSuccess = isSuccess;
        event.type = type;
        event.studyInfoData = studyInfoData;
        return event;
    }
}
