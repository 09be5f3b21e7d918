/*
 * Shows one audio clip as a tappable bubble whose width grows with the clip's length, and plays it
 * through the shared AudioPlayerHelper. The layout must be inflated first, because onFinishInflate
 * binds the child views that setData and refreshView use. A tap toggles playback when the file is
 * already on disk. Otherwise it shows the loading view, registers on EventBus and starts
 * MyDownloadService, and onEvent(DownloadEvent) later stores the downloaded path and plays it. The
 * playing image's tag holds the local path, which is the key for isPlayingPath checks and for
 * matching VoicePlayCompletedEvent.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.bean.VoicePlayCompletedEvent;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.model.contact.PostAudioInfo;
import com.lorrorex.courser.service.MyDownloadService;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.widget.ImageProgressBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class PostVoiceView extends RelativeLayout {
    /**
     * Clip being shown; null hides the view. Its localFilePath is filled in once a download for
     * its URL succeeds.
     */
    private PostAudioInfo audioInfo;

    private View container;
    private ImageView playingImage;
    private TextView lengthText;
    /**
     * Told when this view starts or stops playback; cleared on detach.
     */
    private VoicePlayListener voicePlayListener;
    /**
     * Visible only while a download is pending, and onAttachedToWindow reads that visibility to
     * decide whether to listen again.
     */
    private ImageProgressBar loadingView;

    public PostVoiceView(Context context) {
        super(context);
    }

    public PostVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        container = findViewById(R.id.post_voice_container);
        playingImage = (ImageView) findViewById(R.id.post_voice_playing);
        lengthText = (TextView) findViewById(R.id.post_voice_length);
        loadingView = (ImageProgressBar) findViewById(R.id.post_voice_loading_view);

        // Only the container gets the listener, so the click handler's switch sees just that id.
        container.setOnClickListener(clickListener);
    }

    public void setData(PostAudioInfo info) {
        audioInfo = info;
        refreshView();
    }

    /**
     * Handles a finished download. Only a successful event with a path and a key counts, and the
     * key must equal this clip's URL, so downloads started by other bubbles are ignored. The view
     * work is posted to the main handler so it runs on the UI thread whatever thread delivered the
     * event.
     */
    public void onEvent(DownloadEvent event) {

        if (event != null && event
                .getStatus() == DownloadManager.STATUS_SUCCESSFUL && !TextUtils.isEmpty(event.getFilePath())
                && !TextUtils.isEmpty(event.getEventKey())) {
            String localPath = event.getFilePath();
            if (audioInfo != null && audioInfo.url != null && event.getEventKey() != null && event.getEventKey()
                    .equals(audioInfo.url)) {
                audioInfo.localFilePath = localPath;
                CourserApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is refreshed to the new path so isPlayingPath and the completion
                        // event match this clip.
                        playingImage.setTag(audioInfo.localFilePath);
                        loadingView.setVisibility(GONE);
                        playAudio(audioInfo.localFilePath);
                    }
                });
            }

        }

    }

    /**
     * Playback finished for the file this view holds, so the animation is stopped and the idle
     * icon shown. The event key is compared with the local path, not the URL.
     */
    public void onEvent(VoicePlayCompletedEvent event) {
        if (event != null && event.getEventKey() != null && audioInfo != null && audioInfo
                .localFilePath != null && event.getEventKey().equals(audioInfo.localFilePath)) {
            if (playingImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) playingImage.getDrawable()).stop();
            }
            playingImage.setImageResource(R.drawable.voicenode_icon_nomal);
        }
    }

    public void setOnVoicePlayListener(VoicePlayListener listener) {
        this.voicePlayListener = listener;
    }

    /**
     * Rebuilds the bubble from audioInfo. The tag must be set before the isPlayingPath check
     * because that check reads it. A clip that is already playing, for example when the same data
     * is set again, shows the running animation instead of the idle icon.
     */
    private void refreshView() {
        if (audioInfo == null) {
            setVisibility(View.GONE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        playingImage.setTag(audioInfo.localFilePath);
        if (AudioPlayerHelper.getInstance().isPlayingPath(playingImage.getTag())) {
            playingImage.setImageResource(R.drawable.voice_from_icon);
            ((AnimationDrawable) playingImage.getDrawable()).start();
        } else {
            if (playingImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) playingImage.getDrawable()).stop();
            }
            playingImage.setImageResource(R.drawable.voicenode_icon_nomal);
        }
        setVisibility(View.VISIBLE);
        lengthText.setText(formatDuration((int) audioInfo.audio_length));
        setBubbleWidth(container, (int) audioInfo.audio_length);
    }

    /**
     * Returns an empty string when the formatter throws, so the length label is blank instead of
     * the call failing.
     */
    protected String formatDuration(int duration) {
        String format = "";
        try {
            format = DateUtils.formatSecondsQuote(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * Width runs linearly from 66dp at zero seconds to 205dp at 60 seconds and is clamped outside
     * that range. At density 2 (shortest 132px, longest 410px), a 30-second clip gets 132 + 278 *
     * 30 / 60 = 271px, while 90 seconds gives 549 and is clamped to 410.
     */
    private void setBubbleWidth(View v, int duration) {
        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        int shortest = DensityUtil.dpToPx(getContext(), 66);
        int longest = DensityUtil.dpToPx(getContext(), 205);
        int width = shortest + (longest - shortest) * duration / 60;
        if (width < shortest) {
            width = shortest;
        }
        if (width > longest) {
            width = longest;
        }
        layoutParams.width = width;
        // Left alignment keeps the bubble anchored on one side as its width changes.
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        v.requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Stops whatever AudioPlayerHelper is playing, not only this clip, then drops the listener and
     * the EventBus subscription so no event reaches a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (AudioPlayerHelper.getInstance().isPlaying()) {
            AudioPlayerHelper.getInstance().stopPlayback();
        }
        voicePlayListener = null;
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A download still pending at detach is listened for again.
        if (loadingView != null && loadingView.getVisibility() == VISIBLE
                && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Empty paths are ignored. Any current playback is stopped first so one clip sounds at a time,
     * and then the listener is told playback started.
     */
    private void playAudio(String path) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("voice", "path " + path);
        }
        if (!TextUtils.isEmpty(path)) {
            if (AudioPlayerHelper.getInstance().isPlaying()) {
                AudioPlayerHelper.getInstance().stopPlayback();
            }

            AudioPlayerHelper.getInstance().play(path);

            if (voicePlayListener != null) {
                voicePlayListener.onPlayingChanged(true);
            }
        }
    }

    /**
     * The analytics event is logged before the null check, so it fires even for a view without a
     * clip.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CourserApplication.getAppDelegate().onEvent("KeyboardVoice");
            if (audioInfo == null || audioInfo.url == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.post_voice_container:
                    // Tapping the clip that is playing stops it. Any other tap starts this clip,
                    // from disk when the file exists, or else after a download.
                    if (AudioPlayerHelper.getInstance().isPlayingPath(playingImage.getTag())) {
                        AudioPlayerHelper.getInstance().stopPlayback();
                        if (voicePlayListener != null) {
                            voicePlayListener.onPlayingChanged(false);
                        }
                    } else {
                        if (CourserUtils.isFileExists(audioInfo.localFilePath)) {
                            String path = "file://" + audioInfo.localFilePath;
                            playAudio(audioInfo.localFilePath);
                        } else {
                            String audioUrl = audioInfo.url;
                            if (!TextUtils.isEmpty(audioUrl)) {
                                loadingView.setVisibility(VISIBLE);
                                // Unregistering before registering keeps repeated taps during a
                                // download from registering twice, which EventBus rejects.
                                EventBus.getDefault().unregister(PostVoiceView.this);
                                EventBus.getDefault().register(PostVoiceView.this);
                                // The service downloads the URL into the download directory;
                                // onEvent(DownloadEvent) matches its result by this same URL.
                                Intent intent = new Intent(getContext(), MyDownloadService.class);
                                intent.putExtra("downUrl", audioUrl);
                                intent.putExtra("BUNDLE_KEY_SAVAPATH", StoragePaths.getDownloadDir());
                                getContext().startService(intent);
                            }

                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives true when this view starts playback and false when a tap stops it.
     */
    public interface VoicePlayListener {
        void onPlayingChanged(boolean isPlaying);
    }

}
