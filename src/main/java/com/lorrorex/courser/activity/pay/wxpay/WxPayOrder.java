package com.lorrorex.courser.activity.pay.wxpay;

import com.lorrorex.courser.activity.pay.PayParams;

/**
 * A WeChat Pay order: the prepay id from pay/prepare, with the nonce and time stamp of the request.
 */
public class WxPayOrder implements PayParams {

    private String prepayId;
    private String nonceStr;
    private String timeStamp;

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
