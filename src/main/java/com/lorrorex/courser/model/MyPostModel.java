/*
 * Keeps a paged list of the signed-in user's own posts, 10 per page. getAPIUrl moves the counter
 * on a refresh, and commitAddMore advances it after each non-empty load-more batch. The argument
 * order differs from the sibling message model: page size comes before the page number. clear and
 * reset empty the data and rewind paging to 1.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyPostData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyPostModel extends RefreshLoadMoreModel<MyPostData> {

    /**
     * The next page to request. It advances when a refresh URL is built or a load-more page is committed.
     */
    private int curr_page = 1;

    private MyPostModel() {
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

    private static class MyPostModelHolder {
        public static MyPostModel instance = new MyPostModel();

        /**
         * Clears the old instance before replacing it.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyPostModel();
            }
        }
    }

    ;

    public static MyPostModel getInstance() {
        return MyPostModelHolder.instance;
    }

    public static void reset() {
        MyPostModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    @Override
    protected void commitAddMore(MyPostData addData) {
        // Returns early on missing or empty posts, so neither the page nor the data changes.
        if (addData == null || addData.getPosts() == null || addData.getPosts().size() == 0) {
            return;
        }
        // The counter advances before the merge, but only once a non-empty batch is known to be
        // present.
        curr_page++;
        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
    }

    @Override
    protected GsonRequest<MyPostData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<MyPostData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MyPostData>(Request.Method.GET, getAPIUrl(false), MyPostData.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<MyPostData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<MyPostData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<MyPostData>(Request.Method.GET, getAPIUrl(true), MyPostData.class, extraHeaders, listener, errorListener);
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
        // False while no data is held, since both counts are then 0.
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    /**
     * Format arguments are session id, page size 10, then page.
     */
    protected String getAPIUrl(boolean isRefresh) {
        String url = ApiUrls.postMyPostUrl;
        if (isRefresh) {
            curr_page = 1;
        }
        // Refresh asks for page 1 and leaves 2. A load-more request keeps the page number until
        // its data is committed, so a failed request is retried with the same page.
        return String.format(url, SignInUser.getInstance().getSessionId(), 10, isRefresh ? curr_page++ : curr_page);
    }


}
