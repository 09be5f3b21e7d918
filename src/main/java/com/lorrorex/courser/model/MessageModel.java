/*
 * Holds the chat messages of one video and fetches them in two directions using two cursor ids. A
 * refresh calls the history URL with preMessageId, and a load-more calls the latest-messages URL
 * with lastMessageId; both URLs carry the session id and videoId. setMessages seeds both cursors
 * from an initial list, and each completion callback moves them as new data is merged. This model
 * has a public constructor and no shared instance.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Message;
import com.lorrorex.courser.model.contact.MessagesData;
import com.lorrorex.courser.network.GsonRequest;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class MessageModel extends RefreshLoadMoreModel<MessagesData> {
    /**
     * Id of the first non-null message held; it is sent with the refresh request.
     */
    private int preMessageId;
    /**
     * Id of the last non-null message seen; it is sent with the load-more request.
     */
    private int lastMessageId;
    private int videoId;

    public MessageModel() {
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(MessagesData result) {
        if (result != null) {
            if (result.getMessages() != null && result.getMessages().size() != 0) {
                if (this.result == null) {
                    this.result = result;
                } else {
                    this.result.addNewMessages(result);
                }
            }
        }
    }

    protected String getAPIUrl(boolean isRefresh) {
        if (isRefresh) {
            return String.format(ApiUrls.studentHistoryMsgsUrl, SignInUser.getInstance().getSessionId(), videoId, preMessageId);
        }
        return String.format(ApiUrls.studentLatestMsgsUrl, SignInUser.getInstance().getSessionId(), videoId, lastMessageId);
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    /**
     * Scans backwards so trailing null entries are skipped. A null or empty list, or one holding
     * only nulls, leaves lastMessageId at its old value.
     */
    protected void getLastItemMessageId(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message item = messages.get(i);
                if (item != null) {
                    lastMessageId = item.msg_id;
                    break;
                }
            }
        }
    }

    @Override
    protected GsonRequest<MessagesData> getLoadMoreRequest(int loadCount, Map<String, String> headerMaps, Response.Listener<MessagesData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<MessagesData>(Request.Method.GET, getAPIUrl(false),
                MessagesData.class, headerMaps, listener, errorListener);
    }

    public List<Message> getMessages() {
        return result == null ? null : result.getMessages();
    }

    /**
     * Scans from the front for the first non-null entry. A null, empty or all-null list leaves
     * preMessageId unchanged.
     */
    protected void getPreItemMessageId(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                Message item = messages.get(i);
                if (item != null) {
                    preMessageId = item.msg_id;
                    break;
                }
            }
        }
    }

    @Override
    protected GsonRequest<MessagesData> getRefreshRequest(Map<String, String> headerMaps, Response.Listener<MessagesData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<MessagesData>(Request.Method.GET, getAPIUrl(true),
                MessagesData.class, headerMaps, listener, errorListener);
        return loadDataRefreshRequest;
    }

    /**
     * There is no known total, so once any data exists the total is Integer.MAX_VALUE. hasMore
     * below returns true outright in every case.
     */
    @Override
    public int getTotalCount() {
        return result == null ? 0 : Integer.MAX_VALUE;
    }

    public int getVideoId() {
        return videoId;
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return this.getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
        //not read from db.
    }

    /**
     * lastMessageId is taken from the incoming batch before the merge, so the next load-more
     * continues from the newest message received. preMessageId is then recomputed from the merged
     * list.
     */
    @Override
    protected void onLoadDataMoreCompleted(MessagesData result) {
        if (result != null) {
            getLastItemMessageId(result.getMessages());
        }
        super.onLoadDataMoreCompleted(result);
        if (this.result != null && this.result.getCurrentSize() > 0) {
            getPreItemMessageId(this.result.getMessages());
        }
    }

    /**
     * Does not call the base refresh handler. It merges the batch itself through addLastMessages
     * and moves preMessageId to the first held message for the next refresh. It then sets
     * RefreshCompleted and posts the Refresh event directly; lastMessageId is not touched.
     */
    @Override
    protected void onLoadDataRefreshCompleted(MessagesData result) {
        if (this.result == null) {
            this.result = result;
        } else {
            this.result.addLastMessages(result);
        }
        if (this.result != null && this.result.getCurrentSize() > 0) {
            getPreItemMessageId(this.result.getMessages());
        }
        modelState = ModelBase.ModelState.RefreshCompleted;
        EventBus.getDefault().post(LoadDataCompletedEvent.build(eventKey, LoadDataType.Refresh));
    }

    /**
     * A null or empty list leaves the current result and both cursors untouched. Otherwise it
     * replaces the result outright and sets both cursors from the list.
     */
    public void setMessages(List<Message> messages) {
        if (messages != null && messages.size() != 0) {
            result = new MessagesData();
            result.setMessages(messages);
            getLastItemMessageId(messages);
            getPreItemMessageId(messages);
        }
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
