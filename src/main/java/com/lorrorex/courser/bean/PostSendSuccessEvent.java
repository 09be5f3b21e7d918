/*
 * Carries a PostCommentInfo and an eventKey. build stores the key in the inherited field and keeps
 * the comment as given.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.PostCommentInfo;

public class PostSendSuccessEvent extends BaseEvent{
    public PostCommentInfo postCommentInfo;

    public static PostSendSuccessEvent build(String key,PostCommentInfo postCommentInfo){
        PostSendSuccessEvent event=new PostSendSuccessEvent();
        event.postCommentInfo=postCommentInfo;
        event.eventKey=key;
        return event;
    }
}
