/*
 * Holds the signed-in user's ticket balance data from one URL that carries only the session id.
 * The refresh and load-more paths build the same request, because no page number exists.
 * commitAddMore merges any non-empty ticket list into `result`. getTotalCount is fixed at 0, while
 * getCurrentSize and isEmpty reflect the held data. The instance is a singleton, and reset clears
 * and replaces it.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.TicketBalanceData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyTicketModel extends RefreshLoadMoreModel<TicketBalanceData> {

    private MyTicketModel() {
    }

    /**
     * Empties the held data in place. Does nothing before the first result has arrived.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    private static class MyTicketModelHolder {
        public static MyTicketModel instance = new MyTicketModel();

        /**
         * Clears the old instance before swapping in a new one.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyTicketModel();
            }
        }
    }

    ;

    public static MyTicketModel getInstance() {
        return MyTicketModelHolder.instance;
    }

    public static void reset() {
        MyTicketModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    @Override
    protected void commitAddMore(TicketBalanceData addData) {
        if (addData == null || addData.getTickets() == null || addData.getTickets().size() == 0) {
            return;
        }
        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
    }

    @Override
    protected GsonRequest<TicketBalanceData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<TicketBalanceData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<TicketBalanceData>(Request.Method.GET, getAPIUrl(), TicketBalanceData.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<TicketBalanceData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<TicketBalanceData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<TicketBalanceData>(Request.Method.GET, getAPIUrl(), TicketBalanceData.class, extraHeaders, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    /**
     * Only the session id is formatted into the balance URL.
     */
    protected String getAPIUrl() {
        String url = ApiUrls.payTicketBalanceUrl;
        return String.format(url, SignInUser.getInstance().getSessionId());
    }

}
