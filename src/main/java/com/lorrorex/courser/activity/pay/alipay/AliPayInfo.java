/*
 * Holds an Alipay order as pay/prepare returns it; AliPayment reads only the order number, which
 * it uses as the trade number in its result.
 */
package com.lorrorex.courser.activity.pay.alipay;

import com.lorrorex.courser.activity.pay.PayParams;

/**
 * An Alipay order as pay/prepare returns it.
 */
public class AliPayInfo implements PayParams {

    /**
     * The only field with a getter; AliPayment copies it into the PayResult extra and returns it
     * from its own getExtra.
     */
    private String orderNo;
    private String totalFee;
    private String body;
    private String notifyUrl;
    private String subject;
    private String timeout;
    private String paymentType;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
