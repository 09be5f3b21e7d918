/*
 * Event wrapping one RongCloud IM Message in a public field; build sets no event key.
 */
package com.lorrorex.courser.bean;

import io.rong.imlib.model.Message;

public class ChatMessageEvent extends BaseEvent
{

    public Message chatMessage;

    public static ChatMessageEvent build(Message chatMessage)
    {
        ChatMessageEvent event = new ChatMessageEvent();
        event.chatMessage = chatMessage;
        return event;
    }

}
