/*
 * Event carrying one post reply record in a public field; build assigns only that field and no
 * event key.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.PostReplyInfo;

public class DeletePostReplyEvent extends BaseEvent
{
    public PostReplyInfo replyInfo;

    public static DeletePostReplyEvent build(PostReplyInfo info)
    {
        DeletePostReplyEvent event = new DeletePostReplyEvent();
        event.replyInfo = info;
        return event;
    }
}
