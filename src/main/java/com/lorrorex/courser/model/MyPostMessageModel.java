/*
 * Keeps a paged list of messages about the signed-in user's posts, 10 per page. getAPIUrl both
 * builds the URL and moves the page counter on a refresh, and commitAddMore advances it after each
 * non-empty load-more batch. Together they give the sequence page 1, 2, 3 across a refresh and two
 * successful load-mores. clear and reset rewind paging to 1 along with emptying the data.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyPostMessageInfo;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

// 关于我的消息
public class MyPostMessageModel extends RefreshLoadMoreModel<MyPostMessageInfo> {
    /**
     * The next page to request. A refresh URL moves it past page 1; a successful load-more advances it.
     */
    private int curr_page = 1;

    /**
     * Private so that instances come only from the holder below.
     */
    private MyPostMessageModel() {

    }

    private static class MyPostMessageModelHolder {
        public static MyPostMessageModel instance = new MyPostMessageModel();

        /**
         * Clears the old instance, which also rewinds its page counter, before swapping in a new
         * one.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyPostMessageModel();
            }
        }
    }

    ;

    public static MyPostMessageModel getInstance() {
        return MyPostMessageModelHolder.instance;
    }

    public static void reset() {
        MyPostMessageModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    /**
     * Makes the next load-more ask for page 1 until a refresh runs.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
        curr_page = 1;
    }

    @Override
    protected void commitAddMore(MyPostMessageInfo addData) {
        // An empty batch returns before the counter moves, so the same page is asked for again
        // next time.
        if (addData == null || addData.msgs == null || addData.msgs.size() == 0) {
            return;
        }
        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
        // Runs only after the data has been merged, for example moving page 2 to 3.
        curr_page++;
    }

    /**
     * The page comes from the field through getAPIUrl(false).
     */
    @Override
    protected GsonRequest<MyPostMessageInfo> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<MyPostMessageInfo> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MyPostMessageInfo>(Request.Method.GET, getAPIUrl(false), MyPostMessageInfo.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<MyPostMessageInfo> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<MyPostMessageInfo> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<MyPostMessageInfo>(Request.Method.GET, getAPIUrl(true), MyPostMessageInfo.class, extraHeaders, listener, errorListener);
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
     * Format arguments are session id, page, then page size 10.
     */
    protected String getAPIUrl(boolean isRefresh) {
        String url = ApiUrls.postMyMsgUrl;
        if (isRefresh) {
            curr_page = 1;
        }
        // Refresh asks for page 1, leaving 2. A load-more asks for the current page and leaves the
        // counter as it is; commitAddMore advances it only once that page has arrived.
        return String.format(url, SignInUser.getInstance().getSessionId(),
                isRefresh ? curr_page++ : curr_page, 10);
    }


}
