/*
 * Wraps one Message as an EventBus event; of stores the reference given.
 */
package com.lorrorex.courser.chat;

import com.lorrorex.courser.model.contact.Message;

public class MessageEvent {

    public Message message;

    public static MessageEvent of(Message message) {
        MessageEvent event = new MessageEvent();
        event.message = message;
        return event;
    }
}
