/*
 * Event whose only payload is the inherited event key, which the static build factory fills in.
 */
package com.lorrorex.courser.bean;

public class AccountForbiddenEvent extends BaseEvent
{
    public static AccountForbiddenEvent build(String eventKey){
        AccountForbiddenEvent event = new AccountForbiddenEvent();
        event.eventKey = eventKey;
        return event;
    }
}
