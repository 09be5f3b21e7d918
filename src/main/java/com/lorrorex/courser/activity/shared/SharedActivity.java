/*
 * Sends the share message prepared in GlobalData to Weibo as soon as the screen is created, then
 * waits for the Weibo client to return its result in a new intent. onNewIntent hands that intent
 * to the Weibo API, which calls back onResponse. A success shows a toast and, for a signed-in
 * user, reports the share to the server with a GET request. Every Weibo response closes the
 * screen. Any resume after the first also posts a delayed finish. The API object built in onCreate
 * is used both to send and to handle the response, so onCreate must run before onNewIntent.
 */
package com.lorrorex.courser.activity.shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.xshchkt.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SharedActivity extends BaseActivity implements IWeiboHandler.Response {
    private final static String TAG = SharedActivity.class.getSimpleName();

    /**
     * Stays null until onCreate, and onNewIntent relies on it being set.
     */
    private IWeiboShareAPI weiboApi = null;

    /**
     * Runs only for a signed-in user. The server reply is only logged, and a transport error shows
     * a no-network toast, so a failed report never reverses the success the user already saw.
     */
    private void reportShare() {
        if (SignInUser.getInstance().isSignIn()) {
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase base) {
                    // When the common handler consumes the status, nothing more happens; otherwise
                    // the result is just logged, with a null reply logged as a failure.
                    if (base == null || !CommonResponseHandler.handleCommonStatus(SharedActivity.this, base.status, base.error_info)) {
                        if (base != null && base.isSeccuss()) {
                            LogUtils.debug(TAG, "connection server shared success");
                        } else {
                            LogUtils.debug(TAG, "connection server shared failed");
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showToast2(ErrorMessages.getNoNetworkMessage(volleyError, SharedActivity.this), ToastUtil.ToastType.ERROR);
                }
            };
            String sessionId = SignInUser.getInstance().getSessionId();
            String url = null;
            try {
                // Fills ApiUrls.videoSharedUrl in order: video id, session id, the fixed value 3,
                // share type, encoded text. For a non-video share with an empty session id, the
                // first two arguments are both "-1". The + "" makes a null text encode as the
                // string "null".
                url = String.format(ApiUrls.videoSharedUrl, (GlobalData.getInstance().getCustomSharedType() == CustomSharedView.ShareKind.video ? GlobalData.getInstance().getVid() : "-1"), TextUtils.isEmpty(sessionId) ? "-1" : sessionId, String.valueOf(3)
                        , String.valueOf(GlobalData.getInstance().getCustomSharedType()), URLEncoder.encode(GlobalData.getInstance().getSharedMessage().textObject.text + "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestManager.add(new GsonRequest<ContractBase>(Request.Method.GET, url, ContractBase.class, null, listener, errorListener), SharedActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_shareactivity);
        // The API must be created with the app id and registered before sendRequest can reach the
        // Weibo client.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, ApiConfig.SHARE_APP_ID);
        weiboApi.registerApp();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id of this one request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The message must already be stored in GlobalData before this screen starts.
        request.multiMessage = GlobalData.getInstance().getSharedMessage();
        weiboApi.sendRequest(this, request);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any exception while parsing the returned intent is swallowed; its trace is printed only
        // when debug logging is on.
        try {
            weiboApi.handleWeiboResponse(intent, this);
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only ERR_OK and ERR_FAIL show a toast; any other code, such as a cancel, closes
        // silently.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                showToast("分享成功", ToastUtil.ToastType.DONE);
                reportShare();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                showToast("分享失败", ToastUtil.ToastType.ERROR);
                break;
        }
        // Finishing on every code keeps this screen from staying on top after Weibo returns.
        finish();
    }

    /**
     * False until the first onResume, which happens right after onCreate starts the share.
     */
    private boolean wasResumed;

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume after the first, meaning the user came back from the Weibo client, the
        // screen closes 300 ms later whether or not onResponse has already run.
        if (wasResumed) {
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        }
        wasResumed = true;
    }
}
