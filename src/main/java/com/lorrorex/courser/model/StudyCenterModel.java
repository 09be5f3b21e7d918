/*
 * Singleton detail model that fetches study-center data for the signed-in user with one GET
 * request parsed into StudyCenterData. The URL depends only on the session id, not on the id
 * passed to getLearningCenterData, which is only handed to the base class getData. reset cancels
 * and clears the current instance and then swaps in a fresh one.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.StudyCenterData;
import com.lorrorex.courser.network.GsonRequest;

public class StudyCenterModel extends DetailBaseModel<StudyCenterData> {

    private StudyCenterModel() {
    }

    public static StudyCenterModel getInstance() {
        return StudyCenterModelHolder.instance;
    }

    public static void reset() {
        StudyCenterModelHolder.reset();

    }

    /**
     * Returns null while signed out; otherwise the session id is formatted into campusDetailV2Url.
     */
    protected String getAPIUrl() {
        return SignInUser.getInstance().isSignIn() ?
                String.format(ApiUrls.campusDetailV2Url, SignInUser.getInstance().getSessionId())
                : null;
    }

    @Override
    protected GsonRequest<StudyCenterData> getDataRequest(String id,
                                                          Response.Listener<StudyCenterData> listener,
                                                          Response.ErrorListener errorListener) {
        return new GsonRequest<>(Request.Method.GET, getAPIUrl(), StudyCenterData.class,
                null, listener, errorListener);
    }

    public StudyCenterData getLearningCenterData(String id) {
        return getData(id);
    }

    @Override
    protected void onLoadDataFromCacheCompleted(String id) {
    }

    private static class StudyCenterModelHolder {
        public static StudyCenterModel instance = new StudyCenterModel();

        /**
         * Callers that kept the old instance still hold the cancelled, cleared object; only later
         * getInstance calls see the new one.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new StudyCenterModel();
            }
        }
    }
}
