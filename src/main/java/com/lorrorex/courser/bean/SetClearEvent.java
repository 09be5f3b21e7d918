/*
 * Carries one flag, read through isHasNoMessage. It stays false until setHasNoMessage is called.
 */
package com.lorrorex.courser.bean;

public class SetClearEvent extends BaseEvent {

    private boolean isHasNoMessage;

    public boolean isHasNoMessage() {
        return isHasNoMessage;
    }

    public void setHasNoMessage(boolean hasNoMessage) {
        isHasNoMessage = hasNoMessage;
    }
}
