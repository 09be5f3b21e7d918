/*
 * Event carrying a PostCommentInfo; build stores the given comment info in a new instance by
 * reference.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.PostCommentInfo;

public class UpdatePostCommentEvent extends BaseEvent{
    public PostCommentInfo commentInfo;

    public static UpdatePostCommentEvent build(PostCommentInfo postCommentInfo){
        UpdatePostCommentEvent result = new UpdatePostCommentEvent();
        result.commentInfo = postCommentInfo;
        return result;
    }
}
