/*
 * Shows chat rooms from a ChatRoomData in an Android list, one ChatRoomItemView per room, with
 * setData replacing the data and redrawing.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.ChatRoomData;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.view.teacher.ChatRoomItemView;
import com.lorrorex.xshchkt.R;

public class ChatRoomAdapter extends DataAdapter<ChatRoomData> {
    private Context context;
    private ChatRoomData chatRoomData;

    public ChatRoomAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public ChatRoomInfo getRoom(int position) {
        // Bounds-checked against the room count, so a position past the end or an absent data
        // object yields null instead of a lookup.
        return chatRoomData != null && chatRoomData.getRoomSize() > position
                ? chatRoomData.getRoom(position) : null;
    }

    @Override
    public void setData(ChatRoomData data) {
        this.chatRoomData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatRoomData == null ? 0 : chatRoomData.getRoomSize();
    }

    @Override
    public Object getItem(int position) {
        return getRoom(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatRoomItemView roomView;
        if (convertView != null) {
            // The cast holds because getView returns only ChatRoomItemViews, so any recycled view
            // is one.
            roomView = (ChatRoomItemView) convertView;
        } else {
            roomView = (ChatRoomItemView) View.inflate(context,
                    R.layout.view_teacher_chatroomitemview, null);
        }

        ChatRoomInfo roomInfo = getRoom(position);
        // The second argument marks the last row: with 5 rooms, only position 4 gives 5 - 4 == 1.
        roomView.setData(roomInfo, getCount() - position == 1);

        return roomView;
    }
}
