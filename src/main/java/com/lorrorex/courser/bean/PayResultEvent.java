/*
 * Carries a PayStatus and a trade number. build is a thin wrapper over the public constructor, so
 * either way gives the same event.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.activity.pay.PayStatus;

public class PayResultEvent extends BaseEvent {


    public PayStatus payResultType;

    public String tradeNo;


    public PayResultEvent(PayStatus payResultType, String tradeNo) {
        this.payResultType = payResultType;
        this.tradeNo = tradeNo;
    }

    public static PayResultEvent build(PayStatus payStatus, String tradeNo) {

        return new PayResultEvent(payStatus, tradeNo);
    }
}
