/*
 * Fetches the diamond notice for the signed-in user with a GET request; GsonRequest parses the
 * reply into GiveDiamonData and hands it to the caller's success or error listener.
 */
package com.lorrorex.courser.business.givediamon.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.business.givediamon.bean.GiveDiamonData;
import com.lorrorex.courser.business.givediamon.contract.GiveDiamonContract;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

public class GiveDiamonModel implements GiveDiamonContract.Model{

    /**
     * Get request API URL
     */
    protected String getAPIUrl() {

        // The ApiUrls format string receives the current session id, which is read from the
        // SignInUser singleton each time a request is built.
        return String.format(ApiUrls.giveDiamondUrl, SignInUser.getInstance().getSessionId());
    }

    @Override
    public void giveDiamon(Response.Listener<GiveDiamonData> successListener, Response.ErrorListener errorListener) {
        String url = getAPIUrl();
        GsonRequest signInRequest = new GsonRequest(Request.Method.GET, url, GiveDiamonData.class, null, successListener, errorListener);
        RequestManager.add(signInRequest, this);
    }
}
