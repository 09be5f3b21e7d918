/*
 * Summarises study progress like StudyCenterData and adds max_learning_days and total_lessons,
 * with a single business_missions object instead of a list.
 */
package com.lorrorex.courser.model.contact;

public class StudyInfoSummaryData extends ContractBase {
    public ImageInfo user_icon;
    public String user_name;
    public int finish_lesson_count;
    public int learning_days;
    public int learning_time;
    public int learn_time_beyond;
    public int max_learning_days;
    public int total_lessons;
    public UserLevelData user_level;
    public BusinessMissionData business_missions;
    public String pay_url;
}
