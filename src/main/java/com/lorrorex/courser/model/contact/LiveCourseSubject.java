/*
 * Pairs a numeric subject id with its display name as one subject option in LiveCourseFilter, with
 * plain accessors and no validation.
 */
package com.lorrorex.courser.model.contact;

public class LiveCourseSubject {
    private int subject_id;
    private String subject_name;

    public int getSubjectId() {
        return subject_id;
    }

    public String getSubjectName() {
        return subject_name;
    }


    public void setSubjectId(int subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubjectName(String subject_name) {
        this.subject_name = subject_name;
    }

}
