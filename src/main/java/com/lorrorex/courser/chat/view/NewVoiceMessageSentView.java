/*
 * Renders an outgoing voice message row, mirroring the received voice view. onFinishInflate caches
 * the child views, including an error/loading view, and gives the voice bubble and status view a
 * listener whose body is empty. updateContent has an empty body, so setMessage only stores the
 * message and requests layout. setVoiceWidth uses a 63–188 dp range aligned to the parent's right
 * edge. playVoice tags the voice icon with the path before it starts playback and notifies the
 * listener.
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

public class NewVoiceMessageSentView extends NewMessageView {

    private View statusView;
    private View voiceContainer;
    private View privateChatAvatarContainer;
    private CircularImage avatarView;
    private TextView nameText;
    private View errorLoadingView;
    private ImageView voiceIcon;
    private TextView durationText;
    public NewVoiceMessageSentView(Context context) {
        super(context);
    }

    public NewVoiceMessageSentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        voiceContainer = findViewById(R.id.voice_container);
        statusView = findViewById(R.id.msg_status);

        nameText = (TextView) findViewById(R.id.tv_chat_avator);
        avatarView = (CircularImage) findViewById(R.id.messageitemview_avatar);
        privateChatAvatarContainer = findViewById(R.id.private_chat_avator_container);
        errorLoadingView = findViewById(R.id.errorview_loading_view);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        durationText = (TextView) findViewById(R.id.tv_length);
        avatarView.setEnableTouch(false);
        // Setting a click listener also makes these views clickable, so taps on them are handled
        // here instead of reaching the parent.
        voiceContainer.setOnClickListener(emptyClickListener);
        statusView.setOnClickListener(emptyClickListener);
    }

    @Override
    protected void updateContent() {

    }

    @Override
    protected void setVoiceWidth(View v, int duration) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        final int minWidth = DensityUtil.dpToPx(getContext(), 63);
        final int maxWidth = DensityUtil.dpToPx(getContext(), 188);
        // At density 1, 45 s gives 125*45/60 + 63 = 93 + 63 = 156 (5625/60 truncates to 93). 60 s
        // gives exactly 188, and anything longer is clamped there.
        int width = (maxWidth - minWidth) * duration / 60 + minWidth;
        if (width < minWidth) {
            width = minWidth;
        } else if (width > maxWidth) {
            width = maxWidth;
        }
        params.width = width;
        // The rule pins the bubble to the parent's right edge for a sent message.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.requestLayout();
    }


    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private void playVoice(String path) {
        // The check skips building the log string when debug logging is off.
        if (LogUtils.debugEnabled) {
            LogUtils.debug("voice", "path " + path);
        }
        // A null or empty path does nothing: no tag is set, nothing plays and the listener is not
        // called.
        if (!TextUtils.isEmpty(path)) {
            // Any running clip is stopped first and a DownloadEvent tagged with the
            // ChatroomFragment class name is posted before the new clip starts.
            if (AudioPlayerHelper.getInstance()
                    .isPlaying()) {
                AudioPlayerHelper.getInstance()
                        .stopPlayback();
                EventBus.getDefault().post(
                        DownloadEvent.build(ChatroomFragment.class.getSimpleName(),
                                1, 0, ""));
            }
            // The voice icon keeps the path of the clip this row started, set before playback
            // begins.
            voiceIcon.setTag(path);
            AudioPlayerHelper.getInstance()
                    .play(path);
            // The listener is notified only after play has been called.
            if (voiceDataChangeListener != null) {
                voiceDataChangeListener.onVoiceDataChanged();
            }
        }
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
