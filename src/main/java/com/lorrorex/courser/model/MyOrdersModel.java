/*
 * Keeps a paged list of the signed-in user's orders, 10 per page. The page counter is advanced in
 * the completion callbacks, not in commitAddMore. A refresh rewinds it to 1 when the URL is built,
 * and each completed load moves it on by one. The counter therefore advances even when a completed
 * page was empty. Singleton access is through getInstance, and reset clears and replaces the
 * instance.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyOrdersData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyOrdersModel extends RefreshLoadMoreModel<MyOrdersData> {

    /**
     * Page number the next request asks for. Refresh forces it to 1, and each completed load adds
     * 1.
     */
    private int curr_page = 1;

    private MyOrdersModel() {
    }

    /**
     * Empties the data and rewinds paging, so the next load-more would ask for page 1.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
        curr_page = 1;
    }

    private static class MyOrdersModelHolder {
        public static MyOrdersModel instance = new MyOrdersModel();

        /**
         * Clears the old instance first, so anyone still holding it sees emptied data.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyOrdersModel();
            }
        }
    }

    ;

    public static MyOrdersModel getInstance() {
        return MyOrdersModelHolder.instance;
    }

    public static void reset() {
        MyOrdersModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    @Override
    protected void commitAddMore(MyOrdersData addData) {
        if (addData == null || addData.getOrders() == null || addData.getOrders().size() == 0) {
            return;
        }
        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
    }

    @Override
    protected GsonRequest<MyOrdersData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<MyOrdersData> listener, Response.ErrorListener errorListener) {
        // The page comes from the field through getAPIUrl(false).
        return new GsonRequest<MyOrdersData>(Request.Method.GET, getAPIUrl(false), MyOrdersData.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<MyOrdersData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<MyOrdersData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<MyOrdersData>(Request.Method.GET, getAPIUrl(true), MyOrdersData.class, extraHeaders, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public boolean hasMore() {
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    /**
     * Side effect: a refresh URL resets the counter to 1. Format arguments are session id, page,
     * then page size 10.
     */
    protected String getAPIUrl(boolean isRefresh) {
        String url = ApiUrls.payOrderListUrl;
        if (isRefresh) {
            curr_page = 1;
        }
        return String.format(url, SignInUser.getInstance().getSessionId(),
                curr_page, 10);
    }

    @Override
    protected void onLoadDataRefreshCompleted(MyOrdersData result) {
        curr_page++;
        super.onLoadDataRefreshCompleted(result);
    }

    @Override
    protected void onLoadDataMoreCompleted(MyOrdersData result) {
        curr_page++;
        super.onLoadDataMoreCompleted(result);
    }


}
