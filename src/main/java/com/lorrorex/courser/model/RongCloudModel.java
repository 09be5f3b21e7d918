/*
 * Obtains a chat token for the signed-in user. getDataRequest plugs a token request into the
 * shared detail-model flow. getHttpToken sends its own request, whose success handler passes the
 * token to CourserApplication.connectRongIM and stores it in GlobalData. One process-wide instance
 * is kept, and both paths build the URL from the current session id.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.TokenInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

/**
 * 描述功能:  获取Http聊天室token Model类
 */
public class RongCloudModel extends DetailBaseModel<TokenInfo> {
    
    private static class RongCloudModelHolder {
        public static RongCloudModel instance = new RongCloudModel();
        
        /**
         * Cancels and clears the old instance before replacing it, so later getInstance calls
         * receive a fresh object.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new RongCloudModel();
            }
        }
    }
    

    public static RongCloudModel getInstance() {
        return RongCloudModelHolder.instance;
    }
    
    public static void reset() {
        RongCloudModelHolder.reset();
    }
    
    private RongCloudModel() {
        
    }
    
    protected String getAPIUrl() {
        // Returns null when no user is signed in, and both request paths pass that URL on
        // unchanged.
        if (SignInUser.getInstance().isSignIn()) {
            return String.format(ApiUrls.chatRongyunTokenUrl,
                    SignInUser.getInstance().getSessionId());
        } else {
            return null;
        }
    }
    
    @Override
    protected GsonRequest<TokenInfo> getDataRequest(String eventKey,
            Response.Listener<TokenInfo> loadDataSuccessListener,
            Response.ErrorListener loadDataErrorListener) {
        
        return new GsonRequest(Request.Method.GET, getAPIUrl(),
                TokenInfo.class, null, loadDataSuccessListener,
                loadDataErrorListener);
    }

    @Override
    protected void onLoadDataFromCacheCompleted(String eventKey) {

    }

    /**
     * 获取Http聊天室token
     */
    public void getHttpToken(){
            // This path bypasses the base flow: the token is used directly and never reaches the
            // base success handling.
            Response.Listener<TokenInfo>
                    loadDataSuccessListener = new Response.Listener<TokenInfo>() {
                @Override
                public void onResponse(TokenInfo result) {
                    // A null response is skipped. Otherwise the token is connected first and then
                    // stored.
                    if(result != null) {
                        CourserApplication.connectRongIM(result.token);
                        GlobalData.getInstance().setToken( result.token);
                    }
                }
            };
            // Failures are dropped, so a failed fetch leaves any earlier token in GlobalData
            // unchanged.
            Response.ErrorListener
                    loadDataErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            };
            GsonRequest request = new GsonRequest(Request.Method.GET, getAPIUrl(),
                    TokenInfo.class, null, loadDataSuccessListener, loadDataErrorListener);
            RequestManager.add(request, this);
    }
}
