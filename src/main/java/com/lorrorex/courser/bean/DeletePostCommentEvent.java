/*
 * Event carrying one post comment record in a public field; build assigns only that field and
 * leaves the event key unset.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.PostCommentInfo;

public class DeletePostCommentEvent extends BaseEvent
{
    public PostCommentInfo commentInfo;

    public static DeletePostCommentEvent build(PostCommentInfo info)
    {
        DeletePostCommentEvent event = new DeletePostCommentEvent();
        event.commentInfo = info;
        return event;
    }
}
