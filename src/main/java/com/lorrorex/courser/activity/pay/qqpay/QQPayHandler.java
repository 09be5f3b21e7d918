/*
 * Implements Payment for QQ wallet. pay copies the fields of a QQPayOrder into an SDK PayApi
 * request and hands it to the open API only if the request's own checkParams accepts it. The
 * payment does not poll and carries no extra string. isAvailable requires mobile QQ to be
 * installed and to support the "pay" API.
 */
package com.lorrorex.courser.activity.pay.qqpay;

import android.app.Activity;

import com.lorrorex.courser.activity.pay.Payment;
import com.lorrorex.courser.activity.pay.PayParams;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.util.LogUtils;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * QQ支付方式处理器
 */
public class QQPayHandler implements Payment {

    private static final String TAG = QQPayHandler.class.getSimpleName();

    private Activity activity;
    private static final String APP_ID = ApiConfig.QQ_APP_ID;

    /**
     * Sent as PayApi.callbackScheme with every request.
     */
    private static final String CALLBACK_SCHEME = "qwalletYOUR_QQ_APP_ID";

    private final IOpenApi openApi;

    public QQPayHandler(Activity activity) {
        this.activity = activity;
        // The API handle is bound at construction, so isAvailable can be asked before any pay
        // call.
        this.openApi = OpenApiFactory.getInstance(this.activity, APP_ID);
    }

    @Override
    public void pay(PayParams payParams) {
        // Any other PayParams type, including null, is only logged, and no result event is
        // produced.
        if (payParams instanceof QQPayOrder) {
            QQPayOrder order = (QQPayOrder) payParams;
            PayApi payApi = new PayApi();
            payApi.appId = APP_ID;
            payApi.serialNumber = order.getSerialNumber();
            payApi.callbackScheme = CALLBACK_SCHEME;
            payApi.tokenId = order.getTokenId();
            payApi.pubAcc = order.getPubAcc();
            payApi.pubAccHint = order.getPubAccHint();
            payApi.nonce = order.getNonce();
            payApi.timeStamp = order.getTimeStamp();
            payApi.bargainorId = order.getBargainorId();
            payApi.sig = order.getSig();
            payApi.sigType = order.getSigType();

            // A request rejected by checkParams is logged and never executed.
            if (payApi.checkParams()) {
                openApi.execApi(payApi);
            } else {
                LogUtils.error(TAG, "pay with pay api params");
            }
        } else {
            LogUtils.error(TAG, "pay with error params type");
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
        // Both checks must pass; an installed QQ without the pay API counts as unavailable.
        return openApi.isMobileQQSupportApi("pay") && openApi.isMobileQQInstalled();
    }
}
