/*
 * Renders an incoming voice message row. onFinishInflate caches the child views and gives the
 * voice bubble and status view a listener whose body is empty. updateContent has an empty body, so
 * setMessage only stores the message and requests layout. setVoiceWidth replaces the base sizing
 * with a 63–188 dp range aligned to the parent's left edge. playVoice stops any clip already
 * playing, starts the given path and then notifies the voice listener.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.fragment.chatroom.ChatroomFragment;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class NewVoiceMessageReceivedView extends NewMessageView {

    private View statusView;
    private View voiceContainer;
    private ImageView voiceIcon;
    private TextView durationText;
    private View unreadView;

    private View privateChatAvatarContainer;
    private CircularImage avatarView;
    private TextView nameText;
    private View teacherRoleView, adminRoleView;

    public NewVoiceMessageReceivedView(Context context) {
        super(context);
    }

    public NewVoiceMessageReceivedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        voiceContainer = findViewById(R.id.voice_container);
        statusView = findViewById(R.id.msg_status);

        nameText = (TextView) findViewById(R.id.tv_chat_avator);
        avatarView = (CircularImage) findViewById(R.id.messageitemview_avatar);
        privateChatAvatarContainer = findViewById(R.id.private_chat_avator_container);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationText = (TextView) findViewById(R.id.tv_length);
        unreadView = findViewById(R.id.msg_not_read);
        adminRoleView = findViewById(R.id.tv_chat_role_admin);
        teacherRoleView = findViewById(R.id.tv_chat_role_teacher);
        // Setting a click listener also makes these views clickable, so taps on them are handled
        // here instead of reaching the parent.
        voiceContainer.setOnClickListener(emptyClickListener);
        statusView.setOnClickListener(emptyClickListener);
        avatarView.setEnableTouch(false);
    }

    @Override
    protected void updateContent() {

    }

    private void playVoice(String path) {
        // The check skips building the log string when debug logging is off.
        if (LogUtils.debugEnabled) {
            LogUtils.debug("voice", "path " + path);
        }
        // A null or empty path does nothing, and the listener is not called.
        if (!TextUtils.isEmpty(path)) {
            // Any running clip is stopped first and a DownloadEvent tagged with the
            // ChatroomFragment class name is posted before the new clip starts.
            if (AudioPlayerHelper.getInstance().isPlaying()) {
                AudioPlayerHelper.getInstance()
                        .stopPlayback();
                EventBus.getDefault().post(
                        DownloadEvent.build(ChatroomFragment.class.getSimpleName(),
                                1, 0, ""));
            }
            AudioPlayerHelper.getInstance()
                    .play(path);
            // The listener is notified only after play has been called.
            if (voiceDataChangeListener != null) {
                voiceDataChangeListener.onVoiceDataChanged();
            }
        }
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    protected void setVoiceWidth(View v, int duration) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        final int minWidth = DensityUtil.dpToPx(getContext(), 63);
        final int maxWidth = DensityUtil.dpToPx(getContext(), 188);
        // At density 1 the range is 125 px. 30 s gives 125*30/60 + 63 = 62 + 63 = 125, 0 s gives
        // 63, and 90 s gives 250, which is clamped to 188.
        int width = (maxWidth - minWidth) * duration / 60 + minWidth;
        if (width < minWidth) {
            width = minWidth;
        } else if (width > maxWidth) {
            width = maxWidth;
        }
        params.width = width;
        // The rule is added to the existing params, pinning the bubble to the parent's left edge
        // for a received message.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        v.requestLayout();
    }

    /**
     * Named as an EventBus handler for DownloadEvent; the body is empty, so a received event
     * changes nothing.
     */
    public void onEvent(DownloadEvent event) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
