/*
 * Backs the chat-room message list: addMessage appends every incoming Message to an all-messages
 * list and also to a gift list when its text extra parses to a user with role 1. The adapter's
 * data field points at one of those two live lists, so setShowGiftsOnly switches between them
 * without copying. For each row, getItemViewType classifies the message from its content and
 * direction, createMessageView inflates or reuses the matching row view, and bindTimestamp decides
 * from the row above whether a time header shows. Redraws come from notifyDataSetChanged, either
 * directly or through a main-handler runnable that merges repeated voice-data callbacks into one
 * refresh.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.chat.data.ChatExtraMsgGift;
import com.lorrorex.courser.chat.view.GiftMessageReceivedView;
import com.lorrorex.courser.chat.view.GiftMessageSentView;
import com.lorrorex.courser.chat.view.JoinStatusMessageView;
import com.lorrorex.courser.chat.view.NewMessageView;
import com.lorrorex.courser.chat.view.NewTextMessageReceivedView;
import com.lorrorex.courser.chat.view.NewTextMessageSentView;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论区消息适配器
 */
public class ChatMessageAdapter extends DataAdapter<List<Message>> implements
        NewMessageView.VoiceDataChangeListener {

    /**
     * 发出去的文字消息
     */
    private static final int VIEW_TYPE_SENT_TEXT = 0;
    /**
     * 收到的文字消息
     */
    private static final int VIEW_TYPE_RECEIVED_TEXT = 1;
    /**
     * No message is classified as 2 through 5; getItemViewType only yields 0, 1, 6, 7, 8 or -1.
     */
    private static final int VIEW_TYPE_RESERVED_2 = 2;
    private static final int VIEW_TYPE_RESERVED_3 = 3;
    private static final int VIEW_TYPE_RESERVED_4 = 4;
    private static final int VIEW_TYPE_RESERVED_5 = 5;
    /**
     * 发出去礼物消息
     */
    private static final int VIEW_TYPE_SENT_GIFT = 6;
    /**
     * 接收到礼物消息
     */
    private static final int VIEW_TYPE_RECEIVED_GIFT = 7;
    /**
     * 用户加入状态
     */
    private static final int VIEW_TYPE_JOIN_STATUS = 8;
    private static final String LOG_TAG = ChatMessageAdapter.class.getSimpleName();
    /**
     * 是否只显示包含礼物的消息
     */
    private boolean showGiftsOnly = false;
    /**
     * 附加信息中用户role为1的消息
     */
    private List<Message> giftMessages = new LinkedList<Message>();
    /**
     * 所有的消息
     */
    private List<Message> allMessages = new LinkedList<Message>();
    /**
     * 刷新消息的runnable
     */
    private Runnable refreshRunnable = new Runnable() {

        // Posted only by onVoiceDataChanged through the main handler, so the refresh runs on that
        // handler's looper.
        @Override
        public void run() {
            notifyDataSetChanged();
        }

    };
    private LayoutInflater inflater;

    /**
     * data is pointed at one of the two live lists; showGiftsOnly starts false, so a new adapter
     * shows all messages until setShowGiftsOnly(true) is called.
     */
    public ChatMessageAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        data = new ArrayList<Message>();
        if (showGiftsOnly) {
            data = giftMessages;
        } else {
            data = allMessages;
        }
    }

    /**
     * convertView is reused only when it is already an instance of the row class the type needs;
     * otherwise that layout is inflated against parent without attaching it, and each branch then
     * binds the message. Type -1 falls into the default branch and renders as a received text row.
     * The moderator flag is recomputed on every bind.
     */
    private View createMessageView(View convertView, ViewGroup parent,
                                   Message msg, int type) {
        View curView = convertView;
        if (msg != null) {
            switch (type) {
                case VIEW_TYPE_SENT_TEXT:
                    if (convertView == null || !(convertView instanceof NewTextMessageSentView)) {
                        curView = inflater.inflate(
                                R.layout.view_chat_new_message_row_sent_text, parent,
                                false);
                    }
                    ((NewTextMessageSentView) curView).setMessage(msg, isModerator());
                    break;
                case VIEW_TYPE_RECEIVED_TEXT:
                    if (convertView == null || !(convertView instanceof NewTextMessageReceivedView)) {
                        curView = inflater.inflate(
                                R.layout.view_chat_new_message_row_received_text, parent,
                                false);
                    }
                    ((NewTextMessageReceivedView) curView).setMessage(msg, isModerator());
                    break;
                case VIEW_TYPE_SENT_GIFT:
                    if (convertView == null || !(convertView instanceof GiftMessageSentView)) {
                        curView = inflater.inflate(
                                R.layout.view_chat_message_sent_gift, parent,
                                false);
                    }
                    ((GiftMessageSentView) curView).setMessage(msg,
                            isModerator());
                    break;
                case VIEW_TYPE_RECEIVED_GIFT:
                    if (convertView == null || !(convertView instanceof GiftMessageReceivedView)) {
                        curView = inflater.inflate(
                                R.layout.view_chat_message_received_gift, parent,
                                false);
                    }
                    ((GiftMessageReceivedView) curView).setMessage(msg, isModerator());
                    break;
                case VIEW_TYPE_JOIN_STATUS:// 用户加入状态
                    if (convertView == null || !(convertView instanceof JoinStatusMessageView)) {
                        curView = inflater
                                .inflate(R.layout.view_chat_message_join_status_text,
                                        parent, false);
                    }
                    ((JoinStatusMessageView) curView).setData(msg);
                    break;
                default:
                    // 默认显示接收到文本消息
                    if (convertView == null || !(convertView instanceof NewTextMessageReceivedView)) {
                        curView = inflater.inflate(
                                R.layout.view_chat_new_message_row_received_text, parent,
                                false);
                    }
                    ((NewTextMessageReceivedView) curView).setMessage(msg, isModerator());
                    break;
            }
        } else {
            // 默认显示接收到文本消息
            if (convertView == null || !(convertView instanceof NewTextMessageReceivedView)) {
                // A null message still gets a received-text row, and null is passed on to
                // setMessage.
                curView = inflater.inflate(
                        R.layout.view_chat_new_message_row_received_text, parent,
                        false);
            }
            ((NewTextMessageReceivedView) curView).setMessage(msg, isModerator());
        }
        return curView;
    }

    // 绑定时间戳
    private void bindTimestamp(int position, View itemView, Message message) {
        // Rows that are not NewMessageView get no timestamp handling.
        if (itemView instanceof NewMessageView) {
            long msgTime = message.getSentTime();
            // The first row has no predecessor, so it always shows its time, and only it gets the
            // top-margin flag below.
            if (position >= 1) {
                // The previous row is read from the list currently shown, so in gift-only mode the
                // gap is measured against the previous gift message.
                long preMsgTime = getMessage(position - 1).getSentTime();
                // 900000 ms is 15 minutes. A message sent at 10:16:00 after one at 10:00:00
                // (960000 ms gap) shows its time, while one at 10:15:00 (exactly 900000) passes 0
                // and shows none.
                if (msgTime - preMsgTime > 900000L) {
                    // 间隔15分钟以上 显示
                    ((NewMessageView) itemView).setTimestamp(msgTime);
                } else {
                    ((NewMessageView) itemView).setTimestamp(0);
                }
            } else {
                ((NewMessageView) itemView).setTimestamp(msgTime);
            }
            // 设置是否显示间隔
            ((NewMessageView) itemView).setTimestampTopMargin(position == 0);
        }
    }

    /**
     * True only when the signed-in user is a teacher or admin and their teacher id is in the chat
     * room's teacher list; evaluated per bind, so a change to that list appears on the next
     * redraw.
     */
    private boolean isModerator() {
        return (SignInUser.getInstance().isTeacher() || SignInUser
                .getInstance().isAdmin())
                && CourserUtils.containsTeacher(GlobalData.getInstance().getChatroomTeacherList(), SignInUser.getInstance().getTeacherId());
    }

    /**
     * 根据索引值拿消息
     */
    public Message getMessage(int position) {
        // Indexes whichever list data currently references, so the same position maps to different
        // messages after setShowGiftsOnly.
        return data.get(position);
    }

    /**
     * 清空消息
     */
    public void clear() {
        // Both lists are cleared, so neither view keeps old messages.
        giftMessages.clear();
        allMessages.clear();
        notifyDataSetChanged();
    }

    /**
     * 增加消息
     */
    public void addMessage(Message msg) {
        MessageContent content = msg.getContent();
        // Only TextMessage extras are inspected; gift-list membership depends on the extra's user
        // role, while the row type depends on gift_image_url, so the two tests are independent.
        if (content instanceof TextMessage) {
            String extra = ((TextMessage) content).getExtra();
            try {
                Gson gson = new Gson();
                ChatExtraMsgGift msgGift = gson.fromJson(extra, ChatExtraMsgGift.class);
                // A missing extra, a missing user or any role other than 1 keeps the message out
                // of the gift list.
                if (msgGift != null && msgGift.user != null && msgGift.user.role == 1) {
                    giftMessages.add(msg);
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged, and the message still goes into the all-messages
                // list below.
                LogUtils.debug(LOG_TAG, e.getMessage());
            }
        }
        // Every message lands here and each call notifies, so loading many messages redraws once
        // per message.
        allMessages.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Empty body; user state changes do not alter this list.
     */
    public void onUserStateChanged(String user, int state) {
    }

    /**
     * Empty body; role changes do not alter this list.
     */
    public void onUserRoleChanged(String user, int teacherId, String teacherName, int role) {
    }

    /**
     * 设置是显示礼物排行还是聊天记录排行
     *
     * @param showGiftsOnly true 是显示礼物排行;false 是显示聊天记录排行
     */
    public void setShowGiftsOnly(boolean showGiftsOnly) {
        // Both lists are kept current by addMessage, so switching back and forth loses no
        // messages.
        if (showGiftsOnly) {
            data = giftMessages;
        } else {
            data = allMessages;
        }
        notifyDataSetChanged();

    }

    @Override
    public void onVoiceDataChanged() {
        // Removing the pending runnable before posting means several calls made before the main
        // loop runs produce a single notifyDataSetChanged.
        CourserApplication.getMainHandler().removeCallbacks(refreshRunnable);
        CourserApplication.getMainHandler().post(refreshRunnable);

    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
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
    public int getViewTypeCount() {
        // Must exceed the largest type returned (8). The -1 type equals
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 remains for a null message, malformed extra JSON, content that is neither TextMessage
        // nor CommandMessage, or a command with another name.
        int type = -1;
        Message message = getMessage(position);
        if (message == null) {
            return type;
        }
        MessageContent content = message.getContent();
        Message.MessageDirection messageDirection = message
                .getMessageDirection();

        // Any direction other than RECEIVE counts as sent.
        boolean isReceivedMsg = messageDirection == Message.MessageDirection.RECEIVE;
        if (content instanceof TextMessage) {
            String extra = ((TextMessage) content).getExtra();
            try {
                // A null extra is parsed as "{}" and so yields a plain text type. Only a non-empty
                // gift_image_url makes a gift row: {"gift_image_url":"x"} gives 7 when received
                // and 6 when sent.
                JSONObject jsonObject = new JSONObject(extra == null ? "{}" : extra);
                String url = "";
                if (jsonObject.has("gift_image_url")) {
                    url = jsonObject.getString("gift_image_url");
                }

                if (TextUtils.isEmpty(url)) {
                    type = isReceivedMsg ? VIEW_TYPE_RECEIVED_TEXT
                            : VIEW_TYPE_SENT_TEXT;
                } else {
                    if (isReceivedMsg) {
                        type = VIEW_TYPE_RECEIVED_GIFT;
                    } else {
                        type = VIEW_TYPE_SENT_GIFT;
                    }
                }
            } catch (JSONException e) {
            }

        } else if (content instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) content;
            // JoinChatRoom and SystemTips commands share the join-status row.
            if (commandMessage.getName().equals("JoinChatRoom")) {
                type = VIEW_TYPE_JOIN_STATUS;
            } else if (commandMessage.getName().equals("SystemTips")) {
                type = VIEW_TYPE_JOIN_STATUS;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = getMessage(position);
        View finalView = createMessageView(convertView, parent, message,
                getItemViewType(position));
        // The background is set on every bind, for reused views as well as new ones.
        finalView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
        // This runs after the view is built, so the row's own class decides by instanceof whether
        // a timestamp applies.
        bindTimestamp(position, finalView, message);

        return finalView;
    }

}
