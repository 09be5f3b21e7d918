/*
 * Pages through a chat room's message history 20 at a time, held in a single shared instance.
 * Unlike the plain history model, its paging cursor is lastPostTime, which is set only through
 * setLastPostTime. While lastPostTime is 0 the first-page URL is used. Otherwise the time is sent
 * as it stands, with no unit conversion. An empty reply or a call to clear resets both
 * lastPostTime and serverMessageSize to 0, so the next request starts again at the first page and
 * hasMore turns false.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.chat.data.ChatBodyInfo;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.HistoryMessageData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.List;
import java.util.Map;

public class ChatRoomTeacherHistoryMessageModel extends RefreshLoadMoreModel<HistoryMessageData> {

    private int serverMessageSize = 0;// 服务器返回的消息数量
    private int chatRoomId;
    /**
     * Cursor for the time URL, where 0 means no cursor. Nothing here derives it from received
     * messages, so if the caller does not update it, each load-more repeats the same URL.
     */
    private long lastPostTime;
    private static final int MAX_MSG_COUNT = 1000; // 最大消息条数
    private static final int PAGE_SIZE = 20; // 分页条数
    private int filterRole = 0;

    private static class ChatRoomTeacherHistoryMessageModelHolder {
        public static ChatRoomTeacherHistoryMessageModel instance = new ChatRoomTeacherHistoryMessageModel();

        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new ChatRoomTeacherHistoryMessageModel();
            }
        }
    }

    /**
     * Appends messages that arrive outside paging and creates result on first use. It records the
     * batch size for hasMore, and a null or empty list records 0.
     */
    public void addData(List<ChatBodyInfo> messages) {
        if (messages != null && messages.size() != 0) {
            if (result == null) {
                result = new HistoryMessageData();
                result.addMore(messages);
            } else {
                result.addMore(messages);
            }
            serverMessageSize = messages.size();
        } else {
            serverMessageSize = 0;
        }
    }

    @Override
    public void loadDataCompleted(HistoryMessageData other) {
        // A non-empty reply records its size and is handed to super. An empty reply also sets
        // lastPostTime to 0, so the next request uses the first-page URL.
        if (other != null && other.getResult() != null && other.getResult().size() != 0) {
            serverMessageSize = other.getResult().size();
            super.loadDataCompleted(other);
        } else {
            serverMessageSize = 0;
            lastPostTime = 0;
        }
    }

    private ChatRoomTeacherHistoryMessageModel() {
    }

    @Override
    protected void loadDataFromDB() {
        // no need
    }

    @Override
    public void clear() {
        // Resetting both fields makes the next request use the first-page URL and makes hasMore
        // false.
        serverMessageSize = 0;
        lastPostTime = 0;
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(HistoryMessageData other) {
        // The first non-empty page becomes result itself, and later pages are appended. An empty
        // page resets the count and the cursor and leaves result as it is.
        if (other != null && other.getResult() != null && other.getResult().size() != 0) {
            if (result == null) {
                result = other;
            } else {
                result.addMore(other);
            }
            serverMessageSize = other.getResult().size();
        } else {
            serverMessageSize = 0;
            lastPostTime = 0;
        }
    }

    protected String getAPIUrl() {
        String url;
        // A lastPostTime of 0 selects the four-argument first-page format. Any other value, for
        // example one passed to setLastPostTime, is inserted before the page size.
        if(lastPostTime == 0){
        	url = String.format(ApiUrls.chatHistoryUrl, SignInUser.getInstance().getSessionId(), chatRoomId,
        			PAGE_SIZE,filterRole);
        }else{
        	url = String.format(ApiUrls.chatHistoryTimeUrl, SignInUser.getInstance().getSessionId(), chatRoomId,
					lastPostTime,PAGE_SIZE,filterRole);
        }
        return url;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    protected GsonRequest<HistoryMessageData> getLoadMoreRequest(int pageIndex, Map<String, String> params, Response.Listener<HistoryMessageData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<HistoryMessageData>(Request.Method.GET, getAPIUrl(), HistoryMessageData.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<HistoryMessageData> getRefreshRequest(Map<String, String> params, Response.Listener<HistoryMessageData> listener, Response.ErrorListener errorListener) {
        // Refresh and load-more build the same URL, so a refresh with a cursor set still sends
        // lastPostTime.
        loadDataRefreshRequest = new GsonRequest<HistoryMessageData>(Request.Method.GET, getAPIUrl(), HistoryMessageData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // All three conditions must hold: a non-empty last batch, a held count that is a multiple
        // of 20, and a total under 1000. For example, 60 held after a full page gives true, and 45
        // held gives false.
        return serverMessageSize != 0 && getCurrentSize() % PAGE_SIZE == 0 && getTotalCount() < MAX_MSG_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    public static ChatRoomTeacherHistoryMessageModel getInstance() {
        return ChatRoomTeacherHistoryMessageModelHolder.instance;
    }

    public static void reset() {
        ChatRoomTeacherHistoryMessageModelHolder.reset();
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setFilterRole(int role) {
        this.filterRole = role;
    }
    
    /**
     * Sets the cursor for the next request. Empty replies and clear reset it to 0.
     */
    public void setLastPostTime(long time){
    	this.lastPostTime = time;
    }
}
