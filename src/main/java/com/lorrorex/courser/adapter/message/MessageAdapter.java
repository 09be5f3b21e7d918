/*
 * Lists chat conversations from the inherited data, one MessageWrapper per row. getItem returns
 * the wrapper's first message rather than the wrapper itself. getView binds the first message,
 * new-message count, title, vid and teacher avatar URL into a MessageItemView, and gives only the
 * last row a divider.
 */
package com.lorrorex.courser.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Message;
import com.lorrorex.courser.model.contact.MessageWrapper;
import com.lorrorex.courser.view.message.MessageItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 消息列表(A)
 * <p/>
 */
public class MessageAdapter extends DataAdapter<List<MessageWrapper>> {
    public MessageAdapter(Context context) {
        super(context);
    }

    public Message getMessage(int position) {
        // Checks the entry as well as the list, returning null for a null wrapper.
        if (data != null && data.get(position) != null) {
            return data.get(position).getFirstMessage();
        }
        return null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemView view;
        if (convertView != null) {
            view = (MessageItemView) convertView;
        } else {
            view = (MessageItemView) View.inflate(context, R.layout.view_chat_messageitemview, null);
        }
        MessageWrapper messageWrapper = data.get(position);
        // A null entry skips binding, but the divider is still set below.
        if (messageWrapper != null) {
            // The avatar URL is passed as null when the wrapper has no avatar object.
            view.bind(messageWrapper.getFirstMessage(), messageWrapper.getNewMessagesCount(), messageWrapper.title,
                    messageWrapper.vid, messageWrapper.teacher_avatar_url == null ? null : messageWrapper
                            .teacher_avatar_url.url);
        }
        view.setDivider(getCount() == position + 1);
        return view;
    }
}
