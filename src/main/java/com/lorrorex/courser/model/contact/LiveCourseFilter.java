/*
 * Holds the options for filtering live courses: a list of status entries and a list of subject
 * entries. The getter names differ from the field names, and either list may be null.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class LiveCourseFilter extends ContractBase {

    private List<LiveCourseStatus> live_status;

    private List<LiveCourseSubject> live_subjects;

    public List<LiveCourseStatus> getStatusList() {
        return live_status;
    }

    public List<LiveCourseSubject> getSubjectList() {
        return live_subjects;
    }

    public void setStatusList(List<LiveCourseStatus> live_status) {
        this.live_status = live_status;
    }


    public void setSubjectList(List<LiveCourseSubject> live_subjects) {
        this.live_subjects = live_subjects;
    }
}
