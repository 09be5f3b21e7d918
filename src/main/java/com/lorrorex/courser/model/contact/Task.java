/*
 * Describes a task with its reward, target count and progress so far, and task_type takes one of
 * the three constants for global, daily or novice tasks.
 */
package com.lorrorex.courser.model.contact;

public class Task {
    public static final int TASK_TYPE_GLOBAL = 0;
    public static final int TASK_TYPE_DAILY = 1;
    public static final int TASK_TYPE_NOVICE = 2;

    public int task_id;
    public int task_type;
    public int task_reward;
    public int task_target; //完成任务数目
    public int task_progress; //已经完成的任务数目
    public String task_content;
}
