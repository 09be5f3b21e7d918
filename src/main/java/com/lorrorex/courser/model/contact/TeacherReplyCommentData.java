/*
 * Plain holder for one reply record: video, comment, reply and user ids, reply text and time, and
 * the user's name and gender.
 */
package com.lorrorex.courser.model.contact;

public class TeacherReplyCommentData {

	public int video_id;
	public int comment_id;
	public int reply_id;
	public int user_id;
	public String reply_content;
	public long reply_time;
	public int user_gender;
	public String user_name;
}
