/*
 * Summary of one course video for list screens: cover, title, subject, prices, purchase state and
 * the user's progress; the list code matches entries by video_id.
 */
package com.lorrorex.courser.model.contact;

/**
 * 用户课程基础信息
 * 
 * 
 */
public class MyLessons extends ContractBase {
	public int video_id;

	public ImageInfo video_cover;

	public String video_title;

	public String video_subject;

	public int learned_users;

	public int orig_price;

	public int video_price;

	public int beyond_users_rate;

	public boolean bought;

	public int diamond_price;

	public int real_diamond_price;
	
	public int learn_progress;
}
