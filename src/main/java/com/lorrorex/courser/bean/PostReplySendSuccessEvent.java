/*
 * Carries a PostReplyInfo and an eventKey. build stores the key in the inherited field and keeps
 * the reply as given.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.PostReplyInfo;

public class PostReplySendSuccessEvent extends BaseEvent{
    public PostReplyInfo replyInfo;

    public static PostReplySendSuccessEvent build(String key,PostReplyInfo replyInfo){
        PostReplySendSuccessEvent event=new PostReplySendSuccessEvent();
        event.replyInfo=replyInfo;
        event.eventKey=key;
        return event;
    }
}
