/*
 * Wraps a list of cached MessageWrapper items in an event. build stores the reference it is given,
 * so a null or empty list passes through unchanged and later changes to that list show through.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.MessageWrapper;

import java.util.List;

public class LoadCachedMessagesCompletedEvent extends BaseEvent {
    public List<MessageWrapper> cachedMessages;

    public static LoadCachedMessagesCompletedEvent build(List<MessageWrapper> cachedMessages) {
        LoadCachedMessagesCompletedEvent event = new LoadCachedMessagesCompletedEvent();
        event.cachedMessages = cachedMessages;
        return event;
    }
}
