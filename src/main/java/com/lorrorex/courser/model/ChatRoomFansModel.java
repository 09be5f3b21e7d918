/*
 * Pages through the online fans of one chat room, held in a single shared instance. A refresh asks
 * for the first 20 fans. Each load-more asks for 20 more and passes lastLoginTime, the login time
 * of the last fan received, which loadDataCompleted and commitAddMore record. Pages are merged
 * into result, and hasMore ends paging at the server total or at 500 held fans. setChatRoomId must
 * be called before loading, because both URLs use it.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.OnlineFansData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;

import java.util.List;
import java.util.Map;

public class ChatRoomFansModel extends RefreshLoadMoreModel<OnlineFansData> {

    /**
     * Paging cursor: the login_time of the last non-null fan in the latest non-empty page. An
     * empty page leaves it unchanged.
     */
    private long lastLoginTime;
    private int chatRoomId;

    private static class ChatRoomFansModelHolder {
        public static ChatRoomFansModel instance = new ChatRoomFansModel();

        /**
         * Clears the old instance's result but cancels no request, then replaces the instance.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new ChatRoomFansModel();
            }
        }
    }

    private ChatRoomFansModel() {
    }

    @Override
    public void clear() {
        // Empties result in place rather than setting it to null, and keeps lastLoginTime.
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(OnlineFansData other) {
        // Null or empty pages are ignored, so result and the cursor keep their values. The first
        // non-empty page becomes result itself, and later pages are appended through addMore.
        if (other != null && other.getAllResult() != null && other.getAllResult().size() != 0) {
            if (result == null) {
                result = other;
            } else {
                result.addMore(other);
            }
            lastLoginTime = getLastItemFanLoginTime(other.result);
        }
    }

    protected String getAPIUrl(boolean checkNewOne) {
        // With true, the URL has no cursor. With false, lastLoginTime is added after the page size
        // of 20.
        return checkNewOne ? String.format(ApiUrls.chatOnlineUsersUrl, SignInUser.getInstance().getSessionId(), chatRoomId, 20) : 
            String.format(ApiUrls.chatOnlineUsersTimeUrl, SignInUser.getInstance().getSessionId(), chatRoomId, 20, lastLoginTime);
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    protected long getLastItemFanLoginTime(List<UserProfile> items) {
        // Scans from the end so that the last non-null entry wins. For [A, B, null] it returns B's
        // login_time. It returns 0 for a null, empty or all-null list.
        if (items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                UserProfile m = items.get(i);
                if (m != null) {
                    return m.login_time;
                }
            }
        }
        return 0;
    }

    @Override
    protected GsonRequest<OnlineFansData> getLoadMoreRequest(int pageIndex, Map<String, String> params, Response.Listener<OnlineFansData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<OnlineFansData>(Request.Method.GET, getAPIUrl(false), OnlineFansData.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<OnlineFansData> getRefreshRequest(Map<String, String> params, Response.Listener<OnlineFansData> listener, Response.ErrorListener errorListener) {
        // The request is stored in loadDataRefreshRequest and also returned. Load-more requests
        // are not stored.
        loadDataRefreshRequest = new GsonRequest<OnlineFansData>(Request.Method.GET, getAPIUrl(true), OnlineFansData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // Once 500 or more fans are loaded this reports no more, even when the total count has not
        // been reached.
        return getTotalCount() > getCurrentSize() && getCurrentSize() < 500;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    public void loadDataCompleted(OnlineFansData other) {
        // Only moves the cursor from a non-empty page. It does not call super.loadDataCompleted.
        if (other != null && other.getAllResult() != null && other.getAllResult().size() != 0) {
            lastLoginTime = getLastItemFanLoginTime(other.result);
        }
    }

    @Override
    protected void loadDataFromDB() {
        // no need
    }

    public static ChatRoomFansModel getInstance() {
        return ChatRoomFansModelHolder.instance;
    }

    public static void reset() {
        ChatRoomFansModelHolder.reset();
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }
}
