package com.lorrorex.courser.activity.pay.wxpay;

import android.app.Activity;
import android.content.Intent;

import com.lorrorex.courser.activity.pay.PayParams;
import com.lorrorex.courser.activity.pay.Payment;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.wxapi.WXPayEntryActivity;

/**
 * WeChat Pay. The order is handed to the app's WeChat entry, WXPayEntryActivity, where the WeChat
 * SDK delivers the answer and the entry posts it as a PayEvent (a PayResult of type WxPay).
 */
public class WxPayment implements Payment {

    private final Activity activity;

    public WxPayment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void pay(PayParams payParams) {
        if (payParams instanceof WxPayOrder) {
            activity.startActivity(new Intent(activity, WXPayEntryActivity.class));
        }
    }

    @Override
    public boolean isPolling() {
        return false;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return CourserUtils.isWechatInstalled(activity);
    }
}
