/*
 * Pages through a chat room's message history 20 messages at a time, held in a single shared
 * instance. While nothing is held, the first-page URL is used. Once messages are held, each
 * request passes the timestamp of the last held message, converted to seconds. serverMessageSize
 * records how many messages the latest page or addData call brought in, and hasMore combines it
 * with the held count to decide whether another page may exist, up to 1000 messages. setChatRoomId
 * and setFilterRole feed the URL, so they must be set before loading.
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

public class ChatRoomHistoryMessageModel extends RefreshLoadMoreModel<HistoryMessageData> {

    private int serverMessageSize = 0;// 服务器返回的消息数量
    private int chatRoomId;
    private static final int MAX_MSG_COUNT = 1000;
    private static final int PAGE_SIZE = 20;

    /**
     * Passed as the last URL argument. It defaults to 0.
     */
    private int filterRole = 0;

    private static class ChatRoomHistoryMessageModelHolder {
        public static ChatRoomHistoryMessageModel instance = new ChatRoomHistoryMessageModel();

        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new ChatRoomHistoryMessageModel();
            }
        }
    }

    /**
     * Appends messages that arrive outside the paged requests and creates result on first use. It
     * also sets serverMessageSize, so hasMore treats the batch like a fetched page. A null or
     * empty list sets serverMessageSize to 0, which makes hasMore false.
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
        // An empty reply sets serverMessageSize to 0 and skips super, so the held messages stay
        // and hasMore turns false.
        if (other != null && other.getResult() != null && other.getResult().size() != 0) {
            serverMessageSize = other.getResult().size();
            super.loadDataCompleted(other);
        } else {
            serverMessageSize = 0;
        }
    }

    private ChatRoomHistoryMessageModel() {
    }

    @Override
    protected void loadDataFromDB() {
        // no need
    }

    @Override
    public void clear() {
        // Setting the count to 0 keeps hasMore false until new messages arrive.
        serverMessageSize = 0;
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(HistoryMessageData other) {
        // Empty pages leave result untouched but set serverMessageSize to 0. The first non-empty
        // page becomes result itself.
        if (other != null && other.getResult() != null && other.getResult().size() != 0) {
            if (result == null) {
                result = other;
            } else {
                result.addMore(other);
            }
            serverMessageSize = other.getResult().size();
        } else {
            serverMessageSize = 0;
        }
    }

    protected String getAPIUrl() {
        StringBuilder sb = new StringBuilder();
        // Whether the model is empty decides the URL. When it holds messages, the timestamp of the
        // last message in result's list becomes the cursor.
        if (isEmpty()) {
            sb.append(String.format(ApiUrls.chatHistoryUrl, SignInUser.getInstance().getSessionId(), chatRoomId, 
                    PAGE_SIZE,filterRole));
        } else {
            long lastMessageTimeStamp = result.getResult().get(result.getResult().size() - 1).timestamp;
            //将毫秒转换成秒
            lastMessageTimeStamp /= 1000; 
            sb.append(String.format(ApiUrls.chatHistoryTimeUrl, SignInUser.getInstance().getSessionId(), chatRoomId, 
                    lastMessageTimeStamp, PAGE_SIZE,filterRole));
        }
        return sb.toString();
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
        // Refresh and load-more share getAPIUrl. A refresh made while messages are held therefore
        // also sends the last message's timestamp.
        loadDataRefreshRequest = new GsonRequest<HistoryMessageData>(Request.Method.GET, getAPIUrl(), HistoryMessageData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // All three conditions must hold: the last batch was non-empty, the held count is a whole
        // number of 20-message pages, and the total is under 1000. For example, 40 held after a
        // full page gives true. 37 held means a short page came in, so the result is false.
        return serverMessageSize != 0 && getCurrentSize() % PAGE_SIZE == 0 && getTotalCount() < MAX_MSG_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    public static ChatRoomHistoryMessageModel getInstance() {
        return ChatRoomHistoryMessageModelHolder.instance;
    }

    public static void reset() {
        ChatRoomHistoryMessageModelHolder.reset();
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setFilterRole(int role) {
        this.filterRole = role;
    }
}
