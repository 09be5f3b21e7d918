/*
 * Describes one test question, its correct and user answers as text lists or images, and a locally
 * stored image path. getType combines the question kind with a TestStatus to pick one of the
 * COURSE_QUESTION view type codes.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;

import java.util.List;

public class QuestionInfo {

    public static final int COURSE_QUESTION_CHOICE_INIT_TYPE = 0;
    public static final int COURSE_QUESTION_AND_QUESTION_INIT_TYPE = 1;
    public static final int COURSE_QUESTION_CHOICE_SUBMIT_TYPE = 2;
    public static final int COURSE_QUESTION_AND_QUESTION_SUBMIT_TYPE = 3;
    public static final int COURSE_QUESTION_SUBMIT_TYPE = 4;
    public static final int COURSE_QUESTION_ANALYSIS_TYPE = 5;

    public static final int QUESTION_TYPE_CHOICE = 1;// 单选题
    public static final int QUESTION_TYPE_MULTIPLE_CHOICE = 2;// 复选题
    public static final int QUESTION_TYPE_ANSWER = 3;//问答题

    public boolean isDiscarded;

    public int question_id;
    public int question_type;
    public int question_level;

    public List<String> question_answer;
    public List<String> user_answer;
    public ImageInfo user_answer_image;
    public ImageInfo question_analysis;
    public ImageInfo assistant_answer;

    public int optional_count;
    public ImageInfo content_image;
    /**
     * Expose changes serialization only when the Gson instance is built to exclude fields that
     * lack it.
     */
    @Expose
    public String localImagePath;

    /**
     * Choice and multiple-choice questions give 0 when status is null or Init and 2 otherwise, and
     * answer questions give 1 or 3 by the same rule. For example, an answer question with a null
     * status gives 1.
     */
    public static int getType(QuestionInfo item, TestStatus status) {
        if (item != null && (item.question_type == QuestionInfo.QUESTION_TYPE_CHOICE || item.question_type == QuestionInfo.QUESTION_TYPE_MULTIPLE_CHOICE)) {
            return status == null || status == TestStatus.Init ? QuestionInfo.COURSE_QUESTION_CHOICE_INIT_TYPE : QuestionInfo.COURSE_QUESTION_CHOICE_SUBMIT_TYPE;
        } else if (item != null && item.question_type == QuestionInfo.QUESTION_TYPE_ANSWER) {
            return status == null || status == TestStatus.Init ? QuestionInfo.COURSE_QUESTION_AND_QUESTION_INIT_TYPE : QuestionInfo.COURSE_QUESTION_AND_QUESTION_SUBMIT_TYPE;
        }
        // A null item or any other question type falls back to the choice codes, but here a null
        // status yields 2 rather than 0.
        return status == TestStatus.Init ? QuestionInfo.COURSE_QUESTION_CHOICE_INIT_TYPE : QuestionInfo.COURSE_QUESTION_CHOICE_SUBMIT_TYPE;
    }
}
