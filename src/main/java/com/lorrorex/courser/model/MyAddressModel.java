/*
 * Fetches the signed-in user's saved address list with a GET request built from the session id,
 * and keeps one shared instance that reset clears and replaces. Refresh and load-more use the same
 * URL, with no page or cursor. getTotalCount is fixed at 0, so hasMore is always false and data
 * arrives through refresh alone.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyAddressData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyAddressModel extends RefreshLoadMoreModel<MyAddressData> {


    private MyAddressModel() {
    }

    private static class MyAddressModelHolder {
        public static MyAddressModel instance = new MyAddressModel();

        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyAddressModel();
            }
        }
    }

    public static MyAddressModel getInstance() {

        return MyAddressModelHolder.instance;
    }

    public static void reset() {
        MyAddressModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }

    }

    /**
     * A null batch, or one reporting zero items, is ignored. Otherwise the first batch becomes the
     * result and later ones are added through addMore.
     */
    @Override
    protected void commitAddMore(MyAddressData result) {
        if (result != null) {
            if (result.getCurrentSize()== 0) {
                return;
            }
            if (this.result == null) {
                this.result = result;
            } else {
                this.result.addMore(result);
            }
        }
    }

    /**
     * The session id is the only value formatted into the URL.
     */
    protected String getAPIUrl() {
        String key = SignInUser.getInstance().getSessionId();
        String result = String.format(ApiUrls.payOrderAddressListUrl, key);
        return result;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    /**
     * loadCount is not used; the request built here is identical to the refresh request.
     */
    @Override
    protected GsonRequest<MyAddressData> getLoadMoreRequest(int loadCount, Map<String, String> headerMaps, Response.Listener<MyAddressData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MyAddressData>(Request.Method.GET, getAPIUrl(),
                MyAddressData.class, headerMaps, listener, errorListener);

    }

    @Override
    protected GsonRequest<MyAddressData> getRefreshRequest(Map<String, String> headerMaps, Response.Listener<MyAddressData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<MyAddressData>(Request.Method.GET, getAPIUrl(),
                MyAddressData.class, headerMaps, listener, errorListener);
        return loadDataRefreshRequest;
    }

    /**
     * With the total fixed at 0, hasMore compares 0 with a size that is never negative and returns
     * false.
     */
    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public boolean hasMore() {
        return this.getTotalCount() > this.getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return this.getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
        //not read from db.
    }
}
