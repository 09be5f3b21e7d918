/*
 * Sends the device's push id to the server so it is registered against the prefixed device id. The
 * URL is built from ApiUrls.pushIdUrl, and the request is queued on RequestManager under this
 * class as its tag. A successful reply goes through CommonResponseHandler, so a session-ending
 * status still shows its prompt; errors are only logged.
 */
package com.lorrorex.courser.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PushIdUploader {
    public static void uploadPushId(final Context context, final String pushId) {
        String url;
        try {
            // URL-encodes the push id as UTF-8 before it goes into the query. Every Java platform
            // must support UTF-8, so the unencoded fallback below is not expected to run.
            url = String.format(ApiUrls.pushIdUrl, CourserUtils.getDeviceIdWithPrefix(CourserApplication.getAppContext()), URLEncoder.encode(pushId, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            url = String.format(ApiUrls.pushIdUrl, CourserUtils.getDeviceIdWithPrefix(CourserApplication.getAppContext()), pushId);
        }
        LogUtils.debug("PushIDUploadHelper", "url==" + url);
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(
                url,
                ContractBase.class,
                new Response.Listener<ContractBase>() {
                    @Override
                    public void onResponse(ContractBase response) {
                        LogUtils.debug("PushIDUploadHelper", null == response ? "null" : response.toString());
                        // Only passes the status to the shared handler; nothing else is done with
                        // the response either way.
                        if (response != null && CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.debug("PushIDUploadHelper", "error:" + (null == error ? "null" : error.getMessage()));
                        if (null != error) {
                            error.printStackTrace();
                        }
                    }
                });
        RequestManager.add(request, PushIdUploader.class);
    }
}
