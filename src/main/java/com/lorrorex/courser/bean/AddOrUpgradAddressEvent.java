/*
 * Event carrying one address record in a public field; build sets only that field and does not
 * assign the inherited event key.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.MyAddressInfo;

public class AddOrUpgradAddressEvent extends BaseEvent
{
    public MyAddressInfo addressInfo;

    public static AddOrUpgradAddressEvent build(MyAddressInfo info)
    {
        AddOrUpgradAddressEvent event = new AddOrUpgradAddressEvent();
        event.addressInfo = info;
        return event;
    }
}
