/*
 * Parameters for posting a course comment: text, grade, sid and video id.
 */
package com.lorrorex.courser.model.contact;

/**
 * 发表评论 参数 发送类
 */
public class CourseEvaluatePostData {

	public String content;
	public int grade;
	public String sid;
	public int vid;
}
