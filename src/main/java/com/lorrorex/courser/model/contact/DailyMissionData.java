/*
 * Holds one day's homework progress: the target count, completions so far, the number of users who
 * finished and whether the day is done, with toString for logging.
 */
package com.lorrorex.courser.model.contact;

public class DailyMissionData {

    public int daily_target; // 一共要做作业次数
    public int daily_completes;  //做作业的次数
    public int finish_users;
    public boolean finish; //当日作业是否完成
    @Override
    public String toString() {
        return "DailyMissionData{" +
                "daily_target=" + daily_target +
                ", daily_completes=" + daily_completes +
                ", finish_users=" + finish_users +
                ", finish=" + finish +
                '}';
    }
}
