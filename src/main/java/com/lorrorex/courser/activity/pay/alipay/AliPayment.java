// Billing stand-in for the Alipay SDK, which is not in this build: no Alipay payment can complete, so
// every order is answered unpaid (PayStatus.FAIL), which the pay screens report to the server.
package com.lorrorex.courser.activity.pay.alipay;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayParams;
import com.lorrorex.courser.activity.pay.PayResult;
import com.lorrorex.courser.activity.pay.PayStatus;
import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.activity.pay.Payment;

import de.greenrobot.event.EventBus;

public class AliPayment implements Payment {

    private String orderNo;

    @Override
    public void pay(PayParams payParams) {
        if (!(payParams instanceof AliPayInfo)) {
            return;
        }
        orderNo = ((AliPayInfo) payParams).getOrderNo();
        final PayResult result = PayResult.createWithResult(PayStatus.FAIL, PayType.AliPay,
                "Alipay is not available", orderNo);
        // Answered later on the main thread, as a platform's callback would be.
        CourserApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    public boolean isPolling() {
        return false;
    }

    @Override
    public String getExtra() {
        return orderNo;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
