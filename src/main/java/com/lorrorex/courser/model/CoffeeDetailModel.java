/*
 * Loads a post's comments 10 at a time into one shared instance and merges the pages into result.
 * A normal refresh fetches the first page. Load-more fetches the page after lastCommentId, which
 * the two completion hooks update from the last non-null comment received. setData can instead
 * start with a one-time refresh that uses the replied-comment URL built from a given comment id;
 * getRefreshRequest clears that flag while building the request, so later refreshes use the normal
 * URL. The total count comes from the post's commented field.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.PostCommentData;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class CoffeeDetailModel extends RefreshLoadMoreModel<PostCommentData> {

    private int postId;
    
    /**
     * Cursor for load-more and for the replied-comment URL. It is set by setData and by
     * getLastItemPostId.
     */
    private int lastCommentId;
    
    /**
     * 是否从我的发帖消息中心跳转进来
     */
    private boolean skipFromMyPostMessage;

    private static class CoffeeDetailModelHolder {
        public static CoffeeDetailModel instance = new CoffeeDetailModel();

        public static void reset() {
            if (instance != null) {
                // Cancels and clears the old instance before replacing it.
                instance.cancel();
                instance.clear();
                instance = new CoffeeDetailModel();
            }
        }
    }

    private CoffeeDetailModel() {
    }

    /**
     * With true, the URL asks for the first 10 comments. With false, lastCommentId is added before
     * the page size of 10.
     */
    private String getAPIUrl(boolean isRefresh){
        StringBuffer sb = new StringBuffer();
        if(isRefresh){
            sb.append(String.format(ApiUrls.postDetailUrl, SignInUser.getInstance().getSessionId(), postId, 10));
        }else{
            sb.append(String.format(ApiUrls.postDetailLastCommentUrl,SignInUser.getInstance().getSessionId(), postId, lastCommentId, 10));
        }
        return sb.toString();
    }
    
    private String getCommentUrl(){
    	// Uses the lastCommentId given to setData, because this URL is built only on the one-time
    	// refresh.
    	return String.format(ApiUrls.postDetailRepliedCommentUrl, SignInUser.getInstance().getSessionId(), postId,lastCommentId);
    }
    
    public static CoffeeDetailModel getInstance() {
        return CoffeeDetailModelHolder.instance;
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(PostCommentData other) {
        // Null or empty pages are ignored. The first non-empty page becomes result itself, and
        // later ones are appended through addMore.
        if (other != null && other.comments != null && other.comments.size() != 0) {
            if (result == null) {
                result = other;
            } else {
                result.addMore(other);
            }
        }
    }

    @Override
    public int getCurrentSize() {
        // Counts only the comments held, so it can stay below getTotalCount.
        return result == null || result.comments == null ? 0 : result.comments.size();
    }

    /**
     * Also stores the found id in lastCommentId. For comments with ids [5, 9] it returns 9 and
     * sets the cursor to 9. A null, empty or all-null list returns 0 and leaves lastCommentId
     * unchanged.
     */
    protected int getLastItemPostId(PostCommentData pd) {
        if (pd != null && pd.comments != null && pd.comments.size() > 0) {
            for (int i = pd.comments.size() - 1; i >= 0; i--) {
                PostCommentInfo m = pd.comments.get(i);
                if(m != null){
                    lastCommentId = m.comment_id;
                    return lastCommentId;
                }
            }
        }
        return 0;
    }
    
    @Override
    protected GsonRequest<PostCommentData> getLoadMoreRequest(int pageIndex, Map<String, String> params, Response.Listener<PostCommentData> listener, Response.ErrorListener errorListener) {
        // Load-more requests are also stored in loadDataRefreshRequest and replace any refresh
        // request held there.
        loadDataRefreshRequest = new GsonRequest<PostCommentData>(Request.Method.GET, getAPIUrl(false), PostCommentData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }
    
    @Override
    protected GsonRequest<PostCommentData> getRefreshRequest(Map<String, String> params, Response.Listener<PostCommentData> listener, Response.ErrorListener errorListener) {
    	// The one-time flag is cleared as soon as the replied-comment request is built.
    	if(skipFromMyPostMessage){
    		loadDataRefreshRequest = new GsonRequest<PostCommentData>(Request.Method.GET, getCommentUrl(), PostCommentData.class, params, listener, errorListener);
    		skipFromMyPostMessage = false;
    	}else{
    		loadDataRefreshRequest = new GsonRequest<PostCommentData>(Request.Method.GET, getAPIUrl(true), PostCommentData.class, params, listener, errorListener);
    	}
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        // Taken from the post's commented count, not from the comments held.
        return result == null ? 0 : result.post.commented;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
        // no need
    }
    
    @Override
    protected void onLoadDataMoreCompleted(PostCommentData response) {
        // The cursor is moved from the raw response before super handles it.
        getLastItemPostId(response);
        super.onLoadDataMoreCompleted(response);
    }
    
    @Override
    protected void onLoadDataRefreshCompleted(PostCommentData response) {
        // The cursor update is skipped only while skipFromMyPostMessage is still set, and
        // getRefreshRequest clears that flag when it builds the replied-comment request.
        if(!skipFromMyPostMessage){
            getLastItemPostId(response);
        }
        super.onLoadDataRefreshCompleted(response);
    }

    public void reset() {
        // Replaces the shared instance through the holder. The object this is called on is
        // cancelled and cleared but still exists.
        CoffeeDetailModelHolder.reset();
    }

    public void setData(int postId,int commentId,boolean skipFromMyPostMessage) {
        this.postId = postId;
        this.lastCommentId = commentId;
        this.skipFromMyPostMessage = skipFromMyPostMessage;
    }
    
    /**
     * Changes only the post id. lastCommentId and the one-time flag keep their values.
     */
    public void setPostId(int postId) {
        this.postId = postId;
    }
}
