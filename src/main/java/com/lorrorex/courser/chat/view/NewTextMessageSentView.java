/*
 * Renders an outgoing text message row. initViews caches the child views and wires the status
 * container so that a tap swaps it for the sending progress bar. updateContent handles only
 * TextMessage content; any other content leaves the views as they were. When the extra JSON holds
 * a user profile, the avatar is loaded and the text turns white.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import io.rong.message.TextMessage;

public class NewTextMessageSentView extends NewMessageView {
    private TextView contentText;
    private View statusContainer;
    private ProgressBar sendingProgress;

    private View privateChatAvatarContainer;
    private CircularImage avatarView;
    private TextView nameText;

    public NewTextMessageSentView(Context context) {
        super(context);
    }

    public NewTextMessageSentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.tv_chatcontent);
        statusContainer = findViewById(R.id.msg_status_container);
        sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);

        nameText = (TextView) findViewById(R.id.tv_chat_avator);
        avatarView = (CircularImage) findViewById(R.id.messageitemview_avatar);
        privateChatAvatarContainer = findViewById(R.id.private_chat_avator_container);
        // statusClickListener is an instance field set during construction, so it is already
        // non-null when onFinishInflate reaches this line.
        statusContainer.setOnClickListener(statusClickListener);
        avatarView.setEnableTouch(false);
    }

    @Override
    protected void updateContent() {
        if (message == null) {
            return;
        }
        if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            String content = textMessage.getContent();
            String extra = textMessage.getExtra();
            Gson gson = new Gson();
            // Malformed extra JSON throws JsonSyntaxException out through setMessage. A null extra
            // makes fromJson return null, so only the text is set.
            ChatExtraMsg msgExtra = gson.fromJson(extra, ChatExtraMsg.class);
            ChatUserProfileInfo curInfo = msgExtra == null ? null : msgExtra.user;
            if (curInfo != null) {
                String avatar = curInfo.icon == null ? "" : curInfo.icon.url;
                ImageLoaderHelper.getInstance().displayImage(avatarView, avatar,
                        CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(curInfo.sex));
                privateChatAvatarContainer.setVisibility(View.GONE);
                // The text is white only when a profile is present; otherwise it keeps its
                // previous color.
                contentText.setTextColor(getResources().getColor(R.color.white));
            }
            contentText.setText(content);
            avatarView.setEnableTouch(false);
        }
    }

    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored until a message has been bound.
            if (message == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.msg_status_container:
                    // Only visibility changes here: the progress bar appears and the status
                    // indicator is hidden.
                    sendingProgress.setVisibility(View.VISIBLE);
                    statusContainer.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
