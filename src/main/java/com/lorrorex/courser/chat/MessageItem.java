/*
 * Holds one list entry that is either a Message or a ChatBodyInfo. Each factory sets one field and
 * leaves the other null, so the set field tells the kind.
 */
package com.lorrorex.courser.chat;

import com.lorrorex.courser.chat.data.ChatBodyInfo;
import com.lorrorex.courser.model.contact.Message;

public class MessageItem {
    public Message message;
    public ChatBodyInfo body;

    public static MessageItem ofMessage(Message message) {
        MessageItem item = new MessageItem();
        item.message = message;
        return item;
    }

    public static MessageItem ofBody(ChatBodyInfo body) {
        MessageItem item = new MessageItem();
        item.body = body;
        return item;
    }
}
