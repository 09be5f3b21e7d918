/*
 * Keeps one shared, paged list of the signed-in user's lessons and builds the GET requests that
 * fill it. A refresh always asks for page 1 and rewinds the page counter to 2. A load-more asks
 * for the page in `pages`, and commitAddMore merges each non-empty batch into `result` and only
 * then advances the counter. An optional raw filter fragment from setFilterKey is added to every
 * URL. Callers reach the model through getInstance, and reset swaps in a new instance after
 * clearing the old one.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyLessonsData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class MyLessonsModel extends RefreshLoadMoreModel<MyLessonsData> {
    /**
     * Page number the next load-more asks for. It starts at 2 because a refresh always fetches
     * page 1 itself.
     */
    private int pages = 2; // 请求下一页数据页号

    /**
     * Raw query fragment put after "&" in every request URL. Null or empty adds nothing.
     */
    private String currentFilterKey;

    private MyLessonsModel() {
    }

    /**
     * Empties the held data in place and leaves the page counter alone. Does nothing before the
     * first result has arrived.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    /**
     * Holder-class singleton: the JVM loads this class, and so creates the instance, on the first
     * getInstance call.
     */
    private static class MyLessonsModelHolder {
        public static MyLessonsModel instance = new MyLessonsModel();

        /**
         * Clears the old instance's result before replacing it, so code that still holds the old
         * reference sees an emptied list.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyLessonsModel();
            }
        }
    }

    ;

    public static MyLessonsModel getInstance() {
        return MyLessonsModelHolder.instance;
    }

    public static void reset() {
        MyLessonsModelHolder.reset();
    }

    protected void loadDataFromDB() {

    }

    /**
     * Takes effect on the next URL built. Nothing already loaded is refetched or filtered.
     */
    public void setFilterKey(String currentFilterKey) {
        this.currentFilterKey = currentFilterKey;
    }

    /**
     * Null data, null lessons or zero lessons return early, so neither the list nor the page
     * counter changes. The next load-more then asks for the same page again.
     */
    @Override
    protected void commitAddMore(MyLessonsData addData) {
        if (addData == null || addData.my_lessons == null || addData.my_lessons.size() == 0) {
            return;
        }
        // The counter moves only after a page has really arrived. For example, a load-more for
        // page 2 that brings lessons moves pages to 3.
        pages++;
        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
    }

    /**
     * The page comes from the `pages` field through getAPIUrl(false).
     */
    @Override
    protected GsonRequest<MyLessonsData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<MyLessonsData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MyLessonsData>(Request.Method.GET, getAPIUrl(false), MyLessonsData.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<MyLessonsData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<MyLessonsData> listener, Response.ErrorListener errorListener) {
        // Rewinds the counter here so that the first load-more after this refresh asks for page 2.
        pages = 2;
        loadDataRefreshRequest = new GsonRequest<MyLessonsData>(Request.Method.GET, getAPIUrl(true), MyLessonsData.class, extraHeaders, listener, errorListener);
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
     * Both counts are 0 before any data, so this is false until a result reports a larger total.
     */
    @Override
    public boolean hasMore() {
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    /**
     * Format arguments are, in order: session id, page size 10, then page 1 on refresh or `pages`
     * otherwise.
     */
    protected String getAPIUrl(boolean isRefresh) {
        StringBuffer url = new StringBuffer();
        url.append(String.format(ApiUrls.campusMyLessonsV2Url, SignInUser.getInstance().getSessionId(), 10, (isRefresh ? 1 : pages)));
        if (!TextUtils.isEmpty(currentFilterKey)) {
            url.append("&").append(currentFilterKey);
        }
        return url.toString();
    }
}
