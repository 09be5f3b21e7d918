/*
 * Result of posting a teacher reply: repley_id plus the same deleted, gagged and illegal-character
 * status checks that comment results use.
 */
package com.lorrorex.courser.model.contact;

/**
 * 老师回复 返回的数据对象
 */
public class CourseTeacherReplyData extends ContractBase{
	public int repley_id;

	public boolean isDeleted() {
		return status == STATUS_POST_DELETED;
	}

	public boolean isGag() {
		return status == STATUS_POST_GAG;
	}
	
	public boolean isIllegal(){
		return status == STATUS_POST_ILLEGAL_CHARACTER;
	}
}
