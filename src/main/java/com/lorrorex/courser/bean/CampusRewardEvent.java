/*
 * Mutable holder for one reward data object, filled after default construction through the setter;
 * until then the getter returns null.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.CampusRewardData;

/**
 * 校园红包Event
 */
public class CampusRewardEvent extends BaseEvent {

    private CampusRewardData campusRewardData;


    public CampusRewardData getCampusRewardData() {
        return campusRewardData;
    }

    public void setCampusRewardData(CampusRewardData campusRewardData) {
        this.campusRewardData = campusRewardData;
    }
}
