/*
 * Passes each WeChat SDK response to the Umeng callback activity, then writes the response's text
 * to the debug log.
 */
package com.lorrorex.courser.wxapi;

import com.lorrorex.courser.util.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	private static final String TAG = WXEntryActivity.class.getSimpleName();

	@Override
	public void onResp(BaseResp baseResp) {
		// The base class handles the response before it is logged.
		super.onResp(baseResp);
		LogUtils.debug(TAG, baseResp.toString());
	}

}
