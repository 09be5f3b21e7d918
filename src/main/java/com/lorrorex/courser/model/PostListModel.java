/*
 * Shared base for post-list models whose subclasses supply the request URL through getAPIUrl.
 * After each completed refresh or load-more, it records the id of the last non-null post, updates
 * a page index and decides whether more may follow. It then hands the result to the base class. A
 * batch with fewer than 10 posts marks the list as finished. hasMore also requires the total
 * reported by the data to exceed the posts held.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostListData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public abstract class PostListModel extends RefreshLoadMoreModel<PostListData> {
    /**
     * Threshold for "a full page": a batch with at least this many items lets hasMore stay true.
     */
    protected final static int DEFAULT_PAGE_SIZE = 10;

    /**
     * Id of the last non-null post from the most recent batch. It keeps its old value when a batch
     * has no usable post.
     */
    protected int lastPostId;
    /**
     * Set from the latest batch's size and false until a load completes, so hasMore is false at
     * first.
     */
    protected boolean isHasMore;
    /**
     * Set to 1 by a refresh and increased by 1 by each completed load-more.
     */
    protected int currentPageIndex;

    /**
     * Empties the data only. lastPostId, isHasMore and currentPageIndex keep their values.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(PostListData addData) {
        // Batches with no posts are not merged, although the completion callbacks below still
        // update the paging fields.
        if (addData == null || addData.getPosts() == null || addData.getPosts().size() == 0) {
            return;
        }

        if (result == null) {
            result = addData;
        } else {
            result.addMore(addData);
        }
    }

    @Override
    protected GsonRequest<PostListData> getLoadMoreRequest(int curr_page, Map<String, String> extraHeaders, Response.Listener<PostListData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<PostListData>(Request.Method.GET, getAPIUrl(false), PostListData.class, extraHeaders, listener, errorListener);
    }

    @Override
    protected GsonRequest<PostListData> getRefreshRequest(Map<String, String> extraHeaders, Response.Listener<PostListData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<PostListData>(Request.Method.GET, getAPIUrl(true), PostListData.class, extraHeaders, listener, errorListener);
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
        // Both conditions must hold. For example, a total of 30 with 20 held is still false if the
        // last batch brought 8 posts.
        return isHasMore && getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    /**
     * Scans from the end, so trailing null entries are skipped. For example, posts [id 5, id 9,
     * null] yield 9. Returns 0 without touching lastPostId if no post is usable.
     */
    protected int getLastItemPostId(PostListData data) {
        if (data != null && data.getPosts() != null && data.getPosts().size() > 0) {
            for (int i = data.getPosts().size() - 1; i >= 0; i--) {
                Post post = data.getPosts().get(i);
                if (post != null) {
                    lastPostId = post.post_id;
                    return lastPostId;
                }
            }
        }
        return 0;
    }

    /**
     * Receives true for a refresh and false for a load-more, and may read the protected paging
     * fields.
     */
    abstract protected String getAPIUrl(boolean isRefresh);

    @Override
    protected void loadDataFromDB() {

    }

    @Override
    protected void onLoadDataMoreCompleted(PostListData result) {
        getLastItemPostId(result);
        currentPageIndex++;
        // A 10-post batch keeps paging open, and a 7-post or null batch closes it.
        isHasMore = result != null && result.getCurrentSize() >= DEFAULT_PAGE_SIZE;
        super.onLoadDataMoreCompleted(result);
    }

    @Override
    protected void onLoadDataRefreshCompleted(PostListData result) {
        getLastItemPostId(result);
        currentPageIndex = 1;
        isHasMore = result != null && result.getCurrentSize() >= DEFAULT_PAGE_SIZE;
        super.onLoadDataRefreshCompleted(result);
    }


}
