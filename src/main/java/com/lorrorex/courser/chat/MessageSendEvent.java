/*
 * Reports one send or upload result on the EventBus: the Message, possibly updated with server ids
 * or URLs, and whether it succeeded.
 */
package com.lorrorex.courser.chat;

import com.lorrorex.courser.model.contact.Message;

public class MessageSendEvent {
    public Message message;
    public boolean success;

    public static MessageSendEvent of(Message message, boolean success) {
        MessageSendEvent event = new MessageSendEvent();
        event.message = message;
        event.success = success;
        return event;
    }
}
