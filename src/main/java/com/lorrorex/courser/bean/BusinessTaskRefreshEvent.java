/*
 * Event holding one mission data object that is passed only through the constructor; with no
 * setter, the reference is fixed after construction.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.BusinessMissionData;

public class BusinessTaskRefreshEvent extends BaseEvent {

    private BusinessMissionData businessMissionData;

    public BusinessTaskRefreshEvent(BusinessMissionData businessMissionData) {
        this.businessMissionData = businessMissionData;
    }

    public BusinessMissionData getBusinessMissionData() {
        return businessMissionData;
    }
}
