/*
 * Event carrying one address record in a public field; build assigns only that field and no event
 * key.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.MyAddressInfo;

public class DeleteAddressEvent extends BaseEvent
{
    public MyAddressInfo addressInfo;

    public static DeleteAddressEvent build(MyAddressInfo info)
    {
        DeleteAddressEvent event = new DeleteAddressEvent();
        event.addressInfo = info;
        return event;
    }
}
