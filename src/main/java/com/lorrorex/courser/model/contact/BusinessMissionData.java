/*
 * Plain data record for one mission, holding user and lesson counters. toString reports only the
 * id, url, finish_users and business_status.
 */
package com.lorrorex.courser.model.contact;

public class BusinessMissionData {
	
	/**
	 * Named values 0, 1 and 2 for mission progress states.
	 */
	public static final int UN_COMPLETE = 0;
	public static final int RECEIVED_REWARD = 1;
	public static final int COMPLETED = 2;
	
	public int business_id;
	public String url;
	public int finish_users;
	public int business_status;
	public String ticket_describe;
	public int total_lessons;
	public int lesson_to_offlearns;
 	public int learned_users;
 	public String business_title;
 	public int business_type;
 	public int lesson_to_learns;
 	
	@Override
	public String toString() {
		return "BusinessMissionData{" +
				"business_id=" + business_id +
				", url='" + url + '\'' +
				", finish_users=" + finish_users +
				", business_status=" + business_status +
				'}';
	}
}
