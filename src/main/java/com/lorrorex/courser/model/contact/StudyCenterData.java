/*
 * Aggregates a user's study profile: icon, name, counts of lessons, days and time, level,
 * check-ins, lessons, missions and a pay URL. The three int constants, 0, 1 and 2, are named for
 * check-in states.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class StudyCenterData extends ContractBase {
    public static final int NOT_CHECK_IN = 0;
    public static final int CHECK_IN = 1;
    public static final int AFTER_TIME = 2;
    public ImageInfo user_icon;
    public String user_name;
    public int finish_lesson_count;
    public int learning_days;
    public int learning_time;
    public int learn_time_beyond;
    public UserLevelData user_level;
    public List<Integer> checkins;

    public MyLessonData my_lessons;

    public DailyMissionData daily_missions;

    public List<BusinessMissionData> business_missions;
    public String pay_url;

    /**
     * Leaves out learn_time_beyond and pay_url, so those two fields do not appear in the returned
     * string.
     */
    @Override
    public String toString() {
        return "StudyCenterData{" +
                "user_icon=" + user_icon +
                ", user_name='" + user_name + '\'' +
                ", finish_lesson_count=" + finish_lesson_count +
                ", learning_days=" + learning_days +
                ", learning_time=" + learning_time +
                ", user_level=" + user_level +
                ", checkins=" + checkins +
                ", my_lessons=" + my_lessons +
                ", daily_missions=" + daily_missions +
                ", business_missions=" + business_missions +
                '}';
    }
}
