/*
 * Carries one tip string, which getRechargeTip returns unchanged.
 */
package com.lorrorex.courser.model.contact;

public class RechargeTipData extends ContractBase{

    public String tip;

    public String getRechargeTip(){

        return tip;
    }
}
