/*
 * Holds the signed-in user's unread chat list as a single request with no paging. Only the refresh
 * path builds a request, and its URL carries just the session id. Load-more builds no request,
 * commits nothing, and hasMore is fixed at false, so the list is never extended. The shared
 * instance is reached through getInstance, and reset replaces it.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyMessagesData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyMessagesModel extends RefreshLoadMoreModel<MyMessagesData> {
    /**
     * Public key whose value is this class's simple name, "MyMessagesModel".
     */
    public static final String MY_MESSAGE_EVENT_KEY = MyMessagesModel.class.getSimpleName();

    private MyMessagesModel() {
    }

    /**
     * Empties the held data in place. Does nothing before the first result has arrived.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    private static class MyMessagesModelHolder {
        public static MyMessagesModel instance = new MyMessagesModel();

        /**
         * Swaps in a fresh instance without calling clear on the old one. Later getInstance calls
         * see an empty model.
         */
        public static void reset() {
            if (instance != null) {
                instance = new MyMessagesModel();
            }
        }
    }

    ;

    public static MyMessagesModel getInstance() {
        return MyMessagesModelHolder.instance;
    }

    public static void reset() {
        MyMessagesModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    /**
     * Does nothing, so a load-more never changes `result`.
     */
    @Override
    protected void commitAddMore(MyMessagesData addData) {

    }

    /**
     * Returns null: this model has no second page to request.
     */
    @Override
    protected GsonRequest<MyMessagesData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<MyMessagesData> listener, Response.ErrorListener errorListener) {
        return null;
    }

    @Override
    protected GsonRequest<MyMessagesData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<MyMessagesData> listener, Response.ErrorListener errorListener) {
        // The page argument passed to getAPIUrl has no effect on the URL.
        loadDataRefreshRequest = new GsonRequest<MyMessagesData>(Request.Method.GET, getAPIUrl(0), MyMessagesData.class, extraHeaders, listener, errorListener);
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

    /**
     * Always false, so the whole list is treated as one page.
     */
    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }


    /**
     * Only the session id is formatted in. The page number plays no part.
     */
    protected String getAPIUrl(int curr_page) {
        String url = String.format(ApiUrls.unreadChatListUrl, SignInUser.getInstance().getSessionId());
        return url;
    }


}
