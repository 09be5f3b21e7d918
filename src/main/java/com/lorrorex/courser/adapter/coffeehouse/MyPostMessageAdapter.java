/*
 * Backs a list of MyPostMessageData rows held in its messages field and renders each as a
 * MyPostMessageItemView. Entries are added and looked up by post_id but removed by msg_id. The
 * per-row delete callback calls removeMessage, which posts a SetClearEvent with hasNoMessage set
 * once the list is empty. Other code can empty the list by sending message 1001 to the Handler
 * returned by getHandler.
 */
package com.lorrorex.courser.adapter.coffeehouse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.bean.SetClearEvent;
import com.lorrorex.courser.model.contact.MyPostMessageData;
import com.lorrorex.courser.view.coffeehouse.MyPostMessageItemView;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表
 */
public class MyPostMessageAdapter extends DataAdapter<MyPostMessageData> {

    private Context context;
    private List<MyPostMessageData> messages;

    public MyPostMessageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it runs on the Looper
     * of the thread that creates the adapter, and that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only what == 1001 clears the list; every message then goes on to the default
            // handling.
            if (msg.what == 1001) {
                clear();
            }

            super.handleMessage(msg);
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * 根据帖子id查找消息
     *
     * @param postId
     *            帖子id
     * @return 消息实体
     */
    public MyPostMessageData findMessageById(int postId) {
        if (messages != null) {
            for (MyPostMessageData message : messages) {
                // Matches on post_id and returns the first hit, or null.
                if (message.post_id == postId) {
                    return message;
                }
            }
        }
        return null;
    }

    public void addMessage(MyPostMessageData model) {
        if (messages == null) {
            messages = new ArrayList<MyPostMessageData>();
        }
        // An entry with the same post_id is replaced in place; otherwise the message is appended.
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (model.post_id == messages.get(i).post_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            messages.remove(index);
            messages.add(index, model);
        } else {
            messages.add(model);
        }
        notifyDataSetChanged();
    }

    public void setMessages(List<MyPostMessageData> messages) {
        // Keeps the caller's list itself, so clear and removeMessage also change it.
        this.messages = messages;

        notifyDataSetChanged();
    }

    public MyPostMessageData getMessage(int index) {
        return messages != null && messages.size() > index ? messages.get(index) : null;
    }

    public void clear() {
        if (messages != null) {
            // Empties the list in place and posts no SetClearEvent, unlike removing the last
            // message through removeMessage.
            messages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * @param model
     *            消息实体
     */
    public void removeMessage(MyPostMessageData model) {

        if (messages == null) {
            messages = new ArrayList<MyPostMessageData>();
        }
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            // Matched on msg_id, whereas addMessage and findMessageById use post_id.
            if (model.msg_id == messages.get(i).msg_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            messages.remove(index);
        }
        notifyDataSetChanged();
        // 消息全部删除时发出通知
        if (messages.size() == 0) {
            // Posted even when no entry matched, as long as the list ends up empty.
            SetClearEvent setClearEvent = new SetClearEvent();
            setClearEvent.setHasNoMessage(true);
            EventBus.getDefault().post(setClearEvent);
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final MyPostMessageData message = getMessage(position);
        MyPostMessageItemView postItemView = null;
        if (view != null) {
            postItemView = (MyPostMessageItemView) view;
        } else {
            postItemView = (MyPostMessageItemView) View.inflate(context,
                    R.layout.view_coffeehouse_mypostmessageitemview, null);
        }
        if (message != null) {
            postItemView.setData(message);
            // Every row shares the same deleteListener instance.
            postItemView.setOnDeleteMyMessageListener(deleteListener);

        }
        return postItemView;
    }

    private PostHeaderView.DeleteMessageListener deleteListener = new PostHeaderView.DeleteMessageListener() {

        @Override
        public void onDeleteMessage(MyPostMessageData message) {

            // Removes the message from this adapter's list only; the sole event that can follow is
            // the SetClearEvent in removeMessage.
            removeMessage(message);
        }
    };

}
