/*
 * Pages through the live-course list ten items per request and merges each non-empty page into one
 * LiveCoursesData result held by a shared instance. The curr_page counter ties the steps together:
 * getAPIUrl reads it and sets it back to 1 on refresh, and each refresh or load-more completion
 * advances it by one. The URL form depends on whether the user is signed in, and an optional
 * filter key can be added to it. clear, and so reset, return the counter to 1.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.LiveCoursesData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class LiveCoursesModel extends RefreshLoadMoreModel<LiveCoursesData> {
    private LiveCoursesModel() {
        curr_page = 1;
    }

    private static class LiveCoursesModelHolder {
        public static LiveCoursesModel instance = new LiveCoursesModel();

        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new LiveCoursesModel();
            }
        }

    }

    public static LiveCoursesModel getInstance() {
        return LiveCoursesModel.LiveCoursesModelHolder.instance;
    }

    public static void reset() {
        LiveCoursesModel.LiveCoursesModelHolder.reset();
    }

    /**
     * Extra query text set through setFilterKey; when it is non-empty it is added after an '&' to
     * every list URL, refresh and load-more alike.
     */
    private String currentFilterKey;
    private int curr_page = 1;

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
        curr_page = 1;
    }

    @Override
    protected void commitAddMore(LiveCoursesData result) {
        // Null results and pages with no lives are dropped, so an empty page neither replaces nor
        // extends the data collected so far. The first non-empty page becomes the result and later
        // ones go through addMore.
        if (result != null) {
            if (result.getLives() != null && result.getLives().size() != 0) {
                if (this.result == null) {
                    this.result = result;
                } else {
                    this.result.addMore(result);
                }
            }
        }
    }

    /**
     * Worked through, a refresh builds its URL with page 1 and its completion leaves curr_page at
     * 2. getAPIUrl(false) for a signed-in user then formats the session id, page size 10 and page
     * 2, and that completion moves the counter to 3. The session id is read in every case but used
     * only in the signed-in branch.
     */
    protected String getAPIUrl(boolean isRefresh) {
        StringBuffer builder = new StringBuffer();
        String sid = SignInUser.getInstance().getSessionId();
        if (isRefresh) {
            curr_page = 1;
        }
        if (SignInUser.getInstance().isSignIn()) {
            builder.append(String.format(ApiUrls.liveListSidUrl, sid, 10, curr_page));
        } else {
            builder.append(String.format(ApiUrls.liveListUrl, 10, curr_page));
        }
        if (!TextUtils.isEmpty(currentFilterKey)) {
            builder.append("&").append(currentFilterKey);
        }
        return builder.toString();
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    protected GsonRequest<LiveCoursesData> getLoadMoreRequest(int loadCount, Map<String, String> headerMaps, Response.Listener<LiveCoursesData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<LiveCoursesData>(Request.Method.GET, getAPIUrl(false),
                LiveCoursesData.class, headerMaps, listener, errorListener);
    }

    @Override
    protected GsonRequest<LiveCoursesData> getRefreshRequest(Map<String, String> headerMaps, Response.Listener<LiveCoursesData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<LiveCoursesData>(Request.Method.GET, getAPIUrl(true),
                LiveCoursesData.class, headerMaps, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    /**
     * More pages remain while the server's total exceeds the number of items held. With no result,
     * both values are 0 and this returns false.
     */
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

    @Override
    protected void onLoadDataMoreCompleted(LiveCoursesData result) {
        // Advancing after each completion is what makes the next load-more URL ask for the
        // following page; a failed request leaves the counter where it was.
        curr_page++;
        super.onLoadDataMoreCompleted(result);
    }

    @Override
    protected void onLoadDataRefreshCompleted(LiveCoursesData result) {
        curr_page++;
        super.onLoadDataRefreshCompleted(result);
    }

    public void setFilterKey(String key) {
        this.currentFilterKey = key;
    }
}
