/*
 * Fetches the detail of one live course with a POST request and keeps one shared instance, which
 * reset cancels, clears and replaces. The live id must be set through setLiveId before a load.
 * getDataRequest builds the request from that field, not from the id argument it receives.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.LiveDetailData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class LiveDetailModel extends DetailBaseModel<LiveDetailData> {


    private LiveDetailModel() {
    }

    private static class LiveDetailModelHolder {
        public static LiveDetailModel instance = new LiveDetailModel();

        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new LiveDetailModel();
            }
        }

    }

    public static LiveDetailModel getInstance() {
        return LiveDetailModelHolder.instance;
    }

    public static void reset() {
        LiveDetailModelHolder.reset();
    }

    /**
     * Delegates to the base class's getData with the given id.
     */
    public LiveDetailData getLiveDetailData(String id) {
        return getData(id);
    }

    protected String getAPIUrl() {
        return ApiUrls.liveDetailUrl;
    }

    /**
     * The map carries the session id only when the user is signed in, plus live_id as text. liveId
     * is 0 until setLiveId is called, and that 0 is sent as is.
     */
    @Override
    protected GsonRequest<LiveDetailData> getDataRequest(String id, Response.Listener<LiveDetailData> listener, Response.ErrorListener errorListener) {
        Map headerMap = new HashMap();
        if (SignInUser.getInstance().isSignIn()) {
            headerMap.put("sid", SignInUser.getInstance().getSessionId());
        }
        headerMap.put("live_id", String.valueOf(liveId));
        return new GsonRequest<LiveDetailData>(Request.Method.POST, getAPIUrl(),
                LiveDetailData.class, headerMap, listener, errorListener);
    }

    private int liveId;

    public void setLiveId(int liveId) {
        this.liveId = liveId;

    }
}
