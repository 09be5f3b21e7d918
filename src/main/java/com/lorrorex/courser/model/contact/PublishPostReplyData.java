/*
 * Holds the ids, post, time and floor number returned after publishing. The three is methods each
 * compare the inherited status with one ContractBase status constant.
 */
package com.lorrorex.courser.model.contact;

public class PublishPostReplyData extends ContractBase {
    public int post_id;
    public int user_id;
    public Post post;
    public long post_time;
    public int comment_id;
    public int reply_id;
    public int stair; // 楼层


    public boolean isDeleted() {
        return status == STATUS_POST_DELETED;
    }

    public boolean isIllegal() {
        return status == STATUS_POST_ILLEGAL_CHARACTER;
    }

    public boolean isGag() {
        return status == STATUS_POST_GAG;
    }
}
