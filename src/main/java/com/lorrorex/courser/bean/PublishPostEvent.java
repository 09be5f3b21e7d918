/*
 * Carries a Post and a refresh flag. The flag stays false unless the two-argument build sets it.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.Post;

/**
 * @description 发布帖子事件
 */
public class PublishPostEvent extends BaseEvent {
    public Post post;
    public boolean refresh = false;

    public static PublishPostEvent build(Post post) {
        PublishPostEvent event = new PublishPostEvent();
        event.post = post;
        return event;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public static PublishPostEvent build(Post post, Boolean refresh) {
        PublishPostEvent event = new PublishPostEvent();
        event.post = post;
        event.refresh = refresh;
        return event;
    }
}
