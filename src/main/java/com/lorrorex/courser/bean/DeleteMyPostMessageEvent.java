/*
 * Event with a public msgId field and no factory, so callers assign the field directly.
 */
package com.lorrorex.courser.bean;

public class DeleteMyPostMessageEvent extends BaseEvent
{
    public int msgId;
}
