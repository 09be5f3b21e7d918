/*
 * Event wrapping one Post in a public field, which build assigns without setting an event key.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.Post;

public class DeletePostEvent extends BaseEvent
{
    public Post post;

    public static DeletePostEvent build(Post post)
    {
        DeletePostEvent event = new DeletePostEvent();
        event.post = post;
        return event;
    }

}
