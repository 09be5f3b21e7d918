/*
 * Pages through the user's completed lessons ten per request and merges non-empty video batches
 * into one MyLessonsData held by a shared instance. A refresh always asks for page 1 and resets
 * the pages counter to 2. A load-more asks for the counter's current page, and commitAddMore
 * advances the counter for each non-empty batch it accepts. hasMore and isEmpty count the result's
 * videos, and an optional filter key is appended to every URL.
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

public class MyCompletedLessonsModel extends RefreshLoadMoreModel<MyLessonsData> {

    private MyCompletedLessonsModel() {
        pages = 2;
    }

    private static class MyCompletedLessonsModelHolder {
        public static MyCompletedLessonsModel instance = new MyCompletedLessonsModel();

        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyCompletedLessonsModel();
            }
        }

    }

    public static MyCompletedLessonsModel getInstance() {
        return MyCompletedLessonsModelHolder.instance;
    }

    public static void reset() {
        MyCompletedLessonsModelHolder.reset();
    }

    private String currentFilterKey;
    /**
     * Page requested by the next load-more; it starts at 2 because a refresh fetches page 1.
     */
    private int pages = 2;

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(MyLessonsData result) {
        // Only non-empty batches move the counter, so after an empty reply the next load-more asks
        // for the same page again. For example, with pages at 2, a batch of 10 videos is merged
        // and pages becomes 3.
        if (result != null) {
            if (result.videos == null || result.videos.size() == 0) {
                return;
            }
            pages++;
            if (this.result == null) {
                this.result = result;
            } else {
                this.result.addMore(result);
            }
        }
    }

    protected String getAPIUrl(boolean isRefresh) {
        StringBuffer builder = new StringBuffer();
        String key = SignInUser.getInstance().getSessionId();
        if (isRefresh) {
            String code = String.format(ApiUrls.campusMyCompletesUrl, key, 10, 1);
            builder.append(code);
        } else {
            String code = String.format(ApiUrls.campusMyCompletesUrl, key, 10, pages);
            builder.append(code);
        }

        // When a filter key is set through setFilterKey, it is added after an '&' to both the
        // refresh and the load-more URL.
        if (!TextUtils.isEmpty(currentFilterKey)) {
            builder.append("&").append(currentFilterKey);
        }
        return builder.toString();
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getVideosCurrentSize();
    }

    @Override
    protected GsonRequest<MyLessonsData> getLoadMoreRequest(int loadCount, Map<String, String> headerMaps, Response.Listener<MyLessonsData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MyLessonsData>(Request.Method.GET, getAPIUrl(false),
                MyLessonsData.class, headerMaps, listener, errorListener);
    }

    /**
     * pages is reset before the request is built, so the next load-more starts again from page 2
     * however far earlier loads had gone.
     */
    @Override
    protected GsonRequest<MyLessonsData> getRefreshRequest(Map<String, String> headerMaps, Response.Listener<MyLessonsData> listener, Response.ErrorListener errorListener) {
        pages = 2;
        loadDataRefreshRequest = new GsonRequest<MyLessonsData>(Request.Method.GET, getAPIUrl(true),
                MyLessonsData.class, headerMaps, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getVideosTotalCount();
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

    public void setFilterKey(String key) {
        this.currentFilterKey = key;
    }
}
