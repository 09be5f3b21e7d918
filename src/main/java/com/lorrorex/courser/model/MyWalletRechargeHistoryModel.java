/*
 * Keeps a paged list of the signed-in user's wallet recharge records, 10 per page. Paging follows
 * the same order as the order-list model. Building a refresh URL sets the page to 1, and each
 * completed refresh or load-more moves it on by one. commitAddMore merges non-empty batches and
 * ignores empty ones, but an empty completed page still moves the counter. The shared instance
 * comes from getInstance, and reset clears and replaces it.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyWalletRechargeHistoryData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyWalletRechargeHistoryModel extends RefreshLoadMoreModel<MyWalletRechargeHistoryData> {
    /**
     * Page number for the next request. Forced to 1 by a refresh, and advanced after every
     * completed load.
     */
    private int curr_page = 1;

    private MyWalletRechargeHistoryModel() {
    }

    /**
     * Empties the records and rewinds paging, so the next load-more would fetch page 1.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
        curr_page = 1;
    }

    private static class MyWalletRechargeHistoryModelHolder {
        public static MyWalletRechargeHistoryModel instance = new MyWalletRechargeHistoryModel();

        /**
         * Clears the old instance, records and counter, before replacing it.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyWalletRechargeHistoryModel();
            }
        }
    }

    ;

    public static MyWalletRechargeHistoryModel getInstance() {
        return MyWalletRechargeHistoryModelHolder.instance;
    }

    public static void reset() {
        MyWalletRechargeHistoryModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    @Override
    protected void commitAddMore(MyWalletRechargeHistoryData addData) {
        if (addData == null || addData.getHistoryRecords() == null || addData.getHistoryRecords().size() == 0) {
            return;
        }
        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
    }

    @Override
    protected GsonRequest<MyWalletRechargeHistoryData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<MyWalletRechargeHistoryData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MyWalletRechargeHistoryData>(Request.Method.GET, getAPIUrl(false), MyWalletRechargeHistoryData.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<MyWalletRechargeHistoryData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<MyWalletRechargeHistoryData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<MyWalletRechargeHistoryData>(Request.Method.GET, getAPIUrl(true), MyWalletRechargeHistoryData.class, extraHeaders, listener, errorListener);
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
        String url = ApiUrls.payRechargeHistoryUrl;
        if (isRefresh) {
            curr_page = 1;
        }
        return String.format(url, SignInUser.getInstance().getSessionId(),
                curr_page, 10);
    }

    @Override
    protected void onLoadDataRefreshCompleted(MyWalletRechargeHistoryData result) {
        curr_page++;
        super.onLoadDataRefreshCompleted(result);
    }

    @Override
    protected void onLoadDataMoreCompleted(MyWalletRechargeHistoryData result) {
        curr_page++;
        super.onLoadDataMoreCompleted(result);
    }


}
