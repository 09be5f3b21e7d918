/*
 * Event pairing a boxed Boolean, which may be null, with a comment id; build sets both public
 * fields and no event key.
 */
package com.lorrorex.courser.bean;

/**
 * 控制评论回复View的显示状态
 */
public class ControlReplyViewEvent extends BaseEvent{


    public Boolean bool;
    public int comment_id;
    public static ControlReplyViewEvent build(Boolean bool,int comment_id){
        ControlReplyViewEvent event = new ControlReplyViewEvent();
        event.bool = bool;
        event.comment_id = comment_id;
        return event;
    }
}
