// Stand-in for the Sina Weibo SDK 3.x: the Weibo app is not on this device, so no share completes.
// Registering fails and a request is not sent; the sending activity, when it takes responses, is told at once
// that the share failed. No intent carries a Weibo response, so handleWeiboResponse answers nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    BaseResponse response = new BaseResponse();
                    response.errCode = WBConstants.ErrorCode.ERR_FAIL;
                    response.errMsg = "Weibo is not installed";
                    response.transaction = request.transaction;
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }
        };
    }
}
