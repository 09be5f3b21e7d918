/*
 * Carries CampusRewardData to listeners. build sets only rewardData; declaring the field after the
 * method changes nothing in Java.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.CampusRewardData;

public class RefreshCampusRewardDataEvent extends BaseEvent {


    public static RefreshCampusRewardDataEvent build(CampusRewardData rewardData) {
        RefreshCampusRewardDataEvent event = new RefreshCampusRewardDataEvent();
        event.rewardData = rewardData;
        return event;
    }

    public CampusRewardData rewardData;

}
