package com.lorrorex.courser.model.contact;

/**
 * 速配至教师
 */
public class CatchTeacherInfo extends ContractBase {
	
	/**
	 * 教师id
	 */
	public int teacher_id ;
	/**
	 * 教师名称
	 */
	public String teacher_name ;

}
