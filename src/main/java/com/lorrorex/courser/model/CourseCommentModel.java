/*
 * Keeps one shared, page-numbered list of comments for a video, filtered by a comment type.
 * setVideoId and setCommentType choose what the URL asks for. When a user is signed in, the
 * session id is added to the URL. curr_page is the next page to request: refresh and clear set it
 * back to 1, and each completed load moves it on by one. hasMore keeps paging going while the
 * server's total is above the number of comments held.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.CommentInfoData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

/**
 * 数据类
 */
public class CourseCommentModel extends RefreshLoadMoreModel<CommentInfoData> {

    private String commentType;
    private int videoId;
    /**
     * Next page number to request, starting from 1.
     */
    private int curr_page = 1;

    private CourseCommentModel() {
    }

    private static class CourseCommentModelHolder {
        public static CourseCommentModel instance = new CourseCommentModel();

        /**
         * Clears the data and swaps in a new instance without cancelling requests in flight.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new CourseCommentModel();
            }
        }
    }

    public static CourseCommentModel getInstance() {
        return CourseCommentModelHolder.instance;
    }

    public static void reset() {
        CourseCommentModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
        // Setting the page back to 1 means the next load starts from the first page again.
        curr_page = 1;
    }

    @Override
    protected void commitAddMore(CommentInfoData result) {
        // Empty pages are ignored; the first non-empty page becomes the result, and later pages
        // are merged in with addMore.
        if (result == null || result.getComments() == null || result.getComments().size() == 0) {
            return;
        }
        if (this.result == null) {
            this.result = result;
        } else {
            this.result.addMore(result);
        }
    }

    protected String getAPIUrl(boolean refresh) {
        // Example: a refresh asks for page 1, and its completion moves curr_page to 2, so the next
        // load-more asks for page 2.
        if (refresh) {
            curr_page = 1;
        }
        // The signed-in format has the session id as its first argument; both formats end with the
        // page number and the fixed value 10.
        return SignInUser.getInstance().isSignIn()
                ? String.format(ApiUrls.videoCommentListSidUrl,SignInUser.getInstance().getSessionId(), videoId, commentType, curr_page, 10)
                : String.format(ApiUrls.videoCommentListUrl, videoId, commentType, curr_page, 10);
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setCommentType(String type) {
        commentType = type;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    protected GsonRequest<CommentInfoData> getLoadMoreRequest(int page, Map<String, String> params, Listener<CommentInfoData> listener,
                                                              ErrorListener errorListener) {
        return new GsonRequest<CommentInfoData>(Request.Method.GET,
                getAPIUrl(false), CommentInfoData.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<CommentInfoData> getRefreshRequest(Map<String, String> params, Listener<CommentInfoData> listener,
                                                             ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<CommentInfoData>(Request.Method.GET,
                getAPIUrl(true), CommentInfoData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // Example: a total of 25 with 20 held gives true, so another page is requested.
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
    }

    @Override
    protected void onLoadDataMoreCompleted(CommentInfoData data) {
        // The page only advances here, when a response has been delivered, not when the request is
        // built.
        curr_page++;
        super.onLoadDataMoreCompleted(data);
    }

    @Override
    protected void onLoadDataRefreshCompleted(CommentInfoData data) {
        curr_page++;
        super.onLoadDataRefreshCompleted(data);
    }
}
