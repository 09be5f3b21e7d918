/*
 * Wraps video_subjects, which getSubjects returns unchanged and possibly null.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * Description : 科目数据类
 */
public class SubjectData extends ContractBase {
    public List<Subject> video_subjects;

    public List<Subject> getSubjects() {
        return video_subjects;
    }

}
