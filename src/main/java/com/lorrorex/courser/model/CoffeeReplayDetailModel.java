/*
 * Keeps one shared, paged list of the replies under a single comment of a post, fetched over HTTP
 * with the signed-in session id. setData must be called first, because postId and commentId go
 * into every URL. A refresh normally loads the first batch of replies. Once, right after setData
 * sets the message flag, it loads from the replied-reply URL instead. Load-more passes
 * lastReplyId, which is moved to the last reply of each batch that arrives. reset cancels pending
 * requests, clears the list and swaps in a new instance.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.PostReplyData;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

/**
 * 数据类
 */
public class CoffeeReplayDetailModel extends RefreshLoadMoreModel<PostReplyData> {

    /**
     * Post and comment whose replies are loaded; only setData sets them.
     */
    private int postId;
    private int commentId;
    /**
     * Cursor for load-more, taken from setData or from the newest batch by getLastItemPostId.
     */
    private int lastReplyId;
    /**
     * One-shot flag: getRefreshRequest reads it and clears it while building the request.
     */
    private boolean skipFromMyPostMessage = false;

    private CoffeeReplayDetailModel() {
    }

    private static class CoffeeReplayDetailModelHolder {
        public static CoffeeReplayDetailModel instance = new CoffeeReplayDetailModel();

        /**
         * Callers that still hold the old instance keep the cancelled, cleared object; later
         * getInstance calls get the new one.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new CoffeeReplayDetailModel();
            }
        }
    }

    public static CoffeeReplayDetailModel getInstance() {
        return CoffeeReplayDetailModelHolder.instance;
    }

    /**
     * Delegates to the holder, so the object this is called on is replaced, not reset in place.
     */
    public void reset() {
        CoffeeReplayDetailModelHolder.reset();
    }

    /**
     * This form leaves lastReplyId and the message flag as they were.
     */
    public void setData(int postId, int commentId) {
        this.postId = postId;
        this.commentId = commentId;
    }

    public void setData(int postId, int commentId, int lastReplyId, boolean skipFromMyPostMessage) {
        this.postId = postId;
        this.commentId = commentId;
        this.lastReplyId = lastReplyId;
        this.skipFromMyPostMessage = skipFromMyPostMessage;
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(PostReplyData result) {
        // Empty or missing batches are dropped so the list already held stays as it is; the first
        // non-empty batch becomes the result object itself, and later ones are merged into it with
        // addMore.
        if (result == null || result.replys == null || result.replys.size() == 0) {
            return;
        }
        if (this.result == null) {
            this.result = result;
        } else {
            this.result.addMore(result);
        }
    }

    /**
     * Refresh formats session, postId, commentId and the fixed value 10; load-more also passes
     * lastReplyId, e.g. 57, before the 10.
     */
    private String getAPIUrl(boolean isReffresh) {
        StringBuffer sBuffer = new StringBuffer();
        if (isReffresh) {
            sBuffer.append(String.format(ApiUrls.postDetailCommentUrl, SignInUser.getInstance().getSessionId(),
                    postId, commentId, 10));
        } else {
            sBuffer.append(String.format(ApiUrls.postDetailLastReplyUrl, SignInUser.getInstance().getSessionId(),
                    postId, commentId, lastReplyId, 10));
        }
        return sBuffer.toString();
    }

    /**
     * Same ids as the refresh URL, plus lastReplyId and without the value 10.
     */
    private String getMsgDetailUrl() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(String.format(ApiUrls.postDetailRepliedReplyUrl, SignInUser.getInstance().getSessionId(),
                postId, commentId, lastReplyId));
        return sBuffer.toString();
    }

    @Override
    public int getCurrentSize() {

        // A missing result or a missing reply list both count as zero.
        return result == null ? 0 : result.replys == null ? 0 : result.replys.size();
    }

    @Override
    protected GsonRequest<PostReplyData> getLoadMoreRequest(int page, Map<String, String> params, Listener<PostReplyData> listener,
                                                            ErrorListener errorListener) {
        // The load-more request is also stored in loadDataRefreshRequest, so that field holds
        // whichever request was built last.
        loadDataRefreshRequest = new GsonRequest<PostReplyData>(Request.Method.GET,
                getAPIUrl(false), PostReplyData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    protected GsonRequest<PostReplyData> getRefreshRequest(Map<String, String> params, Listener<PostReplyData> listener,
                                                           ErrorListener errorListener) {
        if(skipFromMyPostMessage) {
            loadDataRefreshRequest = new GsonRequest<PostReplyData>(Request.Method.GET,
                    getMsgDetailUrl(), PostReplyData.class, params, listener, errorListener);
            // Clearing the flag here makes every later refresh use the normal first-batch URL.
            skipFromMyPostMessage = false;
        } else {
            loadDataRefreshRequest = new GsonRequest<PostReplyData>(Request.Method.GET,
                    getAPIUrl(true), PostReplyData.class, params, listener, errorListener);
        }
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.reply_total;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
    }

    @Override
    protected void onLoadDataMoreCompleted(PostReplyData data) {
        // The cursor is moved before the superclass handles the batch, so the next load-more
        // starts after this one.
        getLastItemPostId(data);
        super.onLoadDataMoreCompleted(data);
    }

    @Override
    protected void onLoadDataRefreshCompleted(PostReplyData data) {
        // getRefreshRequest has already cleared the flag, so this branch runs unless setData set
        // the flag again while the request was pending.
        if(!skipFromMyPostMessage) {
            getLastItemPostId(data);
        }
        super.onLoadDataRefreshCompleted(data);
    }

    /**
     * Walks the list from its end and keeps the first non-null entry; for replies [id 5, id 9,
     * null] lastReplyId becomes 9. Empty or all-null lists return 0 and leave lastReplyId
     * unchanged.
     */
    protected int getLastItemPostId(PostReplyData data) {
        if (data == null || data.replys == null || data.replys.size() <= 0) {
            return 0;
        }
        for (int i = data.replys.size() - 1; i >= 0; i--) {
            PostReplyInfo info = data.replys.get(i);
            if (info != null) {
                lastReplyId = info.reply_id;
                return lastReplyId;
            }
        }
        return 0;
    }
}
