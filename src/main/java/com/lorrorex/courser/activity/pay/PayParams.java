package com.lorrorex.courser.activity.pay;

/**
 * The order a platform payment is started with (AliPayInfo, WxPayOrder, QQPayOrder).
 */
public interface PayParams {
}
