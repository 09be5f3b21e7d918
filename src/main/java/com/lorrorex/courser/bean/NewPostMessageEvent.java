/*
 * Carries a post count and an eventKey set by build. postNum is public and is also returned by
 * getPostNum, so both reads give the same value.
 */
package com.lorrorex.courser.bean;

public class NewPostMessageEvent extends BaseEvent {
    public int postNum;

    public static NewPostMessageEvent build(String eventKey, int postNum) {
        NewPostMessageEvent event = new NewPostMessageEvent();
        event.eventKey = eventKey;
        event.postNum = postNum;
        return event;
    }

    public int getPostNum() {
        return postNum;
    }
}
