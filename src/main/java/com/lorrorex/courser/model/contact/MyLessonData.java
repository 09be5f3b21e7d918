/*
 * Per-course counts of learners, total lessons and lessons still to learn.
 */
package com.lorrorex.courser.model.contact;

/**
 * 单个课程的用户基础数据
 * 
 * 
 */
public class MyLessonData {
	public int learned_users;

	public int total_lessons;

	public int lesson_to_learns;
}
