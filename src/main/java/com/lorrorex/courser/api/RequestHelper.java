/*
 * Builds a GsonRequest that parses the reply into ContractBase and queues it through
 * RequestManager. Nothing is returned to the caller; a reply is only logged and passed to the
 * shared status handler, and an error is only logged when LogUtils.debugEnabled is set.
 */
package com.lorrorex.courser.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;

public class RequestHelper {
    public static void sendRequest(String url, final Context context){
        GsonRequest request = new GsonRequest(url, ContractBase.class, new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase contract) {
                if (LogUtils.debugEnabled) {
                    LogUtils.debug("Request", contract == null ? "null" : contract.toString());
                }
                // The shared status handler runs only when both the context and the parsed
                // contract are non-null, and it receives the status and error_info fields.
                if (context != null && contract != null
                        && CommonResponseHandler.handleCommonStatus(context, contract.status,
                        contract.error_info)) {
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors produce no callback to the caller and no output at all unless debug
                // logging is on.
                if (LogUtils.debugEnabled && error != null) {
                    LogUtils.debug("Request", "error:" + (error == null ? "null" : error.getMessage()));
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            }
        });
        // Queues the request with RequestHelper.class as the second argument to
        // RequestManager.add.
        RequestManager.add(request, RequestHelper.class);
    }
}
