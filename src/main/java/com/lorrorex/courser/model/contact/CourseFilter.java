package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * The subjects a course list is filtered by; kept as JSON in CommonPrefs.
 */
public class CourseFilter extends ContractBase {

    private List<Subject> subjects;

    public List<Subject> getSubjectList() {
        return subjects;
    }

    public void setSubjectList(List<Subject> subjects) {
        this.subjects = subjects;
    }
}
