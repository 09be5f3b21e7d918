/*
 * Receives WeChat payment results, maps each response's error code to a PayStatus, broadcasts it
 * as a PayEvent through EventBus, and closes. onCreate builds the IWXAPI client and hands it the
 * launching intent. onNewIntent reuses that client for later intents, so it relies on onCreate
 * having run. The SDK then calls onResp with the parsed response, and only type 5 responses are
 * acted on.
 */
package com.lorrorex.courser.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayEvent;
import com.lorrorex.courser.activity.pay.PayStatus;
import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.xshchkt.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@SuppressWarnings("unused")
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_wxpayentryactivity);
		wxApi = WXAPIFactory.createWXAPI(this, ApiConfig.WECHAT_PAY_APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the launching one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (ApiConfig.debugFlag) {
			LogUtils.debug(
					"WXPayEntryActivity",
					"onPayFinish, errCode = "
							+ (resp == null ? "null" : (resp.errCode + " errStr=" + resp.errStr + " transaction="
									+ resp.transaction + " " + resp.toString() + " type==" + resp.getType())));
		}
		// type 5 is the WeChat pay response
		if (resp != null && resp.getType() == 5) {
			PayStatus status;
			// Codes 0, -1 and -2 map to success, failure and cancel; any other code, such as -3,
			// is treated as failure.
			if (resp.errCode == 0) {
				status = PayStatus.SUCCESS;
			} else if (resp.errCode == -1) {
				status = PayStatus.FAIL;
			} else if (resp.errCode == -2) {
				status = PayStatus.CANCEL;
			} else {
				status = PayStatus.FAIL;
			}
			final PayStatus finalStatus = status;
			// Posting through the main handler delivers the event from the main thread's queue
			// instead of inside this callback.
			CourserApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(PayEvent.createBasic(finalStatus, PayType.WxPay));
				}
			});
			finish();
		}
	}
}
