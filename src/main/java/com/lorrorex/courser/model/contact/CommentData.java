/*
 * One course comment with its author details, grade, anonymity flag, timestamp, text and the
 * teacher replies beneath it.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class CommentData {
	public int user_id;
	public String user_name;
	public ImageInfo user_icon; 
	public int video_id;
	public int comment_id;
	public int user_gender;
	public int grade;
	public boolean anonymous;
	public long comment_time;
	public String comment_content;
	public List<TeacherReplyCommentData> replys;
}
