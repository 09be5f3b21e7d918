/*
 * Loads campus reward data with one GET request, held in a single shared instance. Callers set the
 * request id and event key with setRequestData, then call getCampusRewardData. The URL is built
 * from those two fields and the signed-in session id, so setRequestData has to run first. When no
 * user is signed in, the URL is null.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.CampusRewardData;
import com.lorrorex.courser.network.GsonRequest;

public class CampusRewardModel extends DetailBaseModel<CampusRewardData> {

    /**
     * Starts as an empty string so that formatting the URL before setRequestData does not put the
     * text "null" into it.
     */
    protected String eventKey = "";

    protected int requestId;

    private static class CampusRewardModelHolder {
        public static CampusRewardModel instance = new CampusRewardModel();

        /**
         * Cancels and clears the old instance before replacing it, so the next getInstance returns
         * a model with no request id or event key.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new CampusRewardModel();
            }
        }
    }

    private CampusRewardModel() {
    }

    protected String getAPIUrl() {
        // Substitutes the session id, eventKey and requestId, in that order.
        return  SignInUser.getInstance().isSignIn() ? 
                String.format(ApiUrls.campusRewardUrl, SignInUser.getInstance().getSessionId(), eventKey, requestId) : null;
    }

    public CampusRewardData getCampusRewardData(String eventKey) {
        // The argument is only the key passed to getData. The URL still comes from the eventKey
        // field.
        return getData(eventKey);
    }

    @Override
    protected GsonRequest<CampusRewardData> getDataRequest(String eventKey, Response.Listener<CampusRewardData> listener, Response.ErrorListener errorListener) {
        // The key parameter is not used here. The URL depends only on the fields set by
        // setRequestData.
        return new GsonRequest<CampusRewardData>(Request.Method.GET, getAPIUrl(), CampusRewardData.class, null, listener, errorListener);
    }

    public static CampusRewardModel getInstance() {
        return CampusRewardModelHolder.instance;
    }

    public static void reset() {
        CampusRewardModelHolder.reset();
    }

    @Override
    protected void onLoadDataFromCacheCompleted(String eventKey) {
        // do nothing
    }

    public void setRequestData(int requestId,String eventKey) {
        this.requestId = requestId;
        this.eventKey = eventKey;
    }
}
