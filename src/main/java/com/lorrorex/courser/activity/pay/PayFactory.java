package com.lorrorex.courser.activity.pay;

import android.app.Activity;

import com.lorrorex.courser.activity.pay.alipay.AliPayment;
import com.lorrorex.courser.activity.pay.qqpay.QQPayHandler;
import com.lorrorex.courser.activity.pay.wxpay.WxPayment;

/**
 * Gives the payment of a platform. ParentPay and Account have none: the parent pays through
 * ParentPayActivity and the balance through the server alone, so they get null.
 */
public class PayFactory {

    public static Payment createPayment(PayType type, Activity activity) {
        switch (type) {
            case AliPay:
                return new AliPayment();
            case WxPay:
                return new WxPayment(activity);
            case QQWallet:
                return new QQPayHandler(activity);
            default:
                return null;
        }
    }
}
