package com.lorrorex.courser.bean;

/**
 * Used to notify to refresh user profile
 */
public class UserProfileEvent  extends BaseEvent{
    public boolean isPayCompleted;

    /**
     * Sets only the payment flag; no eventKey is assigned here.
     */
    public static UserProfileEvent build(boolean isPayCompleted){
        UserProfileEvent event = new UserProfileEvent();
        event.isPayCompleted = isPayCompleted;
        return event;
    }

}
