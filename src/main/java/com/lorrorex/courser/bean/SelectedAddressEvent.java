/*
 * Carries the chosen MyAddressInfo. build stores the reference as given and leaves the inherited
 * eventKey unset.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.MyAddressInfo;

public class SelectedAddressEvent extends BaseEvent {
    // 已选地址事件

    public static SelectedAddressEvent build(MyAddressInfo addressInfo) {
        SelectedAddressEvent event = new SelectedAddressEvent();
        event.addressInfo = addressInfo;
        return event;
    }

    public MyAddressInfo addressInfo;
}
