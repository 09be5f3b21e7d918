/*
 * Plain holder for a user's level progress: current and next level with names, experience values,
 * a coin value and learn_time_beyond.
 */
package com.lorrorex.courser.model.contact;

public class UserLevelData {

	public int user_current_exp;

	public int user_current_level;

	public String current_level_name;

	public String next_level_name;

	public int user_next_level;

	public int need_exp;

	public int level_up_coin;

	public int learn_time_beyond;

}
