/*
 * Receives the QQ wallet payment result and turns it into a PayResult posted on the default
 * EventBus, then closes itself. Both onCreate and onNewIntent pass the current intent to the QQ
 * open API with this activity as listener, and the API reports back through onOpenResponse. The
 * status starts as FAIL and changes only for a PayResponse: success gives SUCCESS with its serial
 * number, and retCode -1 gives CANCEL. The event is posted through the main handler, and finish()
 * runs right after queuing it.
 */
package com.lorrorex.courser.activity.pay.qqpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayResult;
import com.lorrorex.courser.activity.pay.PayStatus;
import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.guide.ApiConfig;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import de.greenrobot.event.EventBus;

/**
 * qq钱包支付回调activity。
 */
public class QQPayCallbackActivity extends Activity implements IOpenApiListener {

    /**
     * Set in onCreate; onNewIntent relies on it already existing when a new intent reaches a
     * running instance.
     */
    private IOpenApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.api = OpenApiFactory.getInstance(this, ApiConfig.QQ_APP_ID);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the launch intent, and the old result
        // would be handled again.
        setIntent(intent);
        this.api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        String tips = null;
        // A null response or one that is not a PayResponse leaves FAIL with null tips and a null
        // serial number.
        PayStatus status = PayStatus.FAIL;
        String serialNumber = null;
        PayResponse payResponse = null;
        if (response != null && response instanceof PayResponse) {
            payResponse = (PayResponse) response;
            if (payResponse.isSuccess()) {
                status = PayStatus.SUCCESS;
                // The serial number is reported only on success; FAIL and CANCEL carry null.
                serialNumber = payResponse.serialNumber;
            } else {
                if (payResponse.retCode == -1) {
                    status = PayStatus.CANCEL;
                }
            }
        }
        // Tips come from retMsg for every PayResponse, whether it succeeded or not.
        if (payResponse != null) {
            tips = payResponse.retMsg;
        }
        // These copies are final so the anonymous Runnable below can capture them.
        final PayStatus finalStatus = status;
        final String finalTips = tips;
        final String finalSerialNumber = serialNumber;
        // Posting moves delivery to the main thread, so subscribers get the result after this
        // callback has returned.
        CourserApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(
                        PayResult.createWithResult(finalStatus, PayType.QQWallet, finalTips, finalSerialNumber));
            }
        });
        finish();
    }
}
