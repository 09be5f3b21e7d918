/*
 * Runs a video search by keyword through the shared refresh and load-more flow, in one
 * process-wide instance. Both request kinds use the same URL, which includes the session id when a
 * user is signed in; no page number is sent. Load-more responses are not merged here, and the
 * total count is reported as 0.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.SearchResultData;
import com.lorrorex.courser.network.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SearchResultListModel extends RefreshLoadMoreModel<SearchResultData> {

    private String keyword; //搜索关键字

    private SearchResultListModel() {

    }

    public static SearchResultListModel getInstance() {
        return SearchResultListModelHolder.instance;
    }

    private static class SearchResultListModelHolder {
        public static SearchResultListModel instance = new SearchResultListModel();

        /**
         * Replaces the instance without cancelling or clearing the old one, and the keyword starts
         * as null again.
         */
        public static void reset() {
            if (instance != null) {
                instance = new SearchResultListModel();
            }
        }

    }

    private String getUrl(){
        String url = null;
        try{
            // setKeyword must have been called first. URLEncoder.encode rejects a null keyword
            // with an exception that is not caught here.
            url = SignInUser.getInstance().isSignIn() ? String.format(ApiUrls.videoSearchSidUrl,
                    SignInUser.getInstance().getSessionId(), URLEncoder.encode(keyword, "UTF-8"))
                    : String.format(ApiUrls.videoSearchUrl,URLEncoder.encode(keyword, "UTF-8"));
        }catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this branch is not expected to run. If
            // it did, url would stay null.
            e.printStackTrace();
        }
        return url;
    }

    public static void reset() {
        SearchResultListModelHolder.reset();
    }

    @Override
    public void clear() {
        // Only the result contents are emptied. The keyword is kept, so a later refresh repeats
        // the same search.
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void loadDataFromDB() {

    }

    @Override
    protected void commitAddMore(SearchResultData addData) {

    }

    @Override
    protected GsonRequest<SearchResultData> getRefreshRequest(Map<String, String> mHeaders,
                                                      Response.Listener<SearchResultData> refreshListener, Response.ErrorListener refreshErrorListener) {
        loadDataRefreshRequest = new GsonRequest<SearchResultData>(Request.Method.GET, getUrl(),
                SearchResultData.class,  mHeaders, refreshListener, refreshErrorListener);
        return loadDataRefreshRequest;
    }

    @Override
    protected GsonRequest<SearchResultData> getLoadMoreRequest(int pageIndex, Map<String, String> mHeaders,
                                                       Response.Listener<SearchResultData> loadMoreListener,
                                                       Response.ErrorListener loadMoreErrorListener) {
        // pageIndex is not used, so this asks the server for the same URL as a refresh.
        return new GsonRequest<SearchResultData>(Request.Method.GET, getUrl(),
                SearchResultData.class, mHeaders,
                loadMoreListener, loadMoreErrorListener);
    }

    @Override
    public int getTotalCount() {
        // Always 0, whatever result holds.
        return 0;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        // True when there is no result yet, or when the result holds no items.
        return getCurrentSize() == 0;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
