/*
 * Result of posting a comment: the new comment_id plus helpers that test the inherited status for
 * deleted, gagged or illegal-character outcomes.
 */
package com.lorrorex.courser.model.contact;

/**
 * 发表评论后 返回的数据
 * 
 */
public class CourseEvaluateReplyData extends ContractBase {
	public int comment_id;

	public boolean isDeleted() {
		return status == STATUS_POST_DELETED;
	}

	public boolean isGag() {
		return status == STATUS_POST_GAG;
	}

	public boolean isIllegal() {
		return status == STATUS_POST_ILLEGAL_CHARACTER;
	}
}
