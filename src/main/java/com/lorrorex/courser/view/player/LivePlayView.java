/*
 * Presents a live video stream inside a RelativeLayout: an ijkplayer IMediaPlayer draws into a
 * SurfaceView, and title and control bars, a scrolling comment layer, a moving watermark and mark
 * grid, a stream picker and an answer panel sit on top of it. The host supplies streams through
 * setLiveUrls. openPlayer binds the listeners and prepares asynchronously, preparedListener marks
 * the player ready and starts it through adjustVideoLayout when playWanted is set, and
 * infoListener moves between Loading and Playing or switches to the next stream. The flags
 * playWanted, prepared, surfaceReady and isFullScreen are read and written across the class, and
 * setPlayState turns a PlayState into control visibility. The host forwards onResume, onPause and
 * onDestroy, and applies full-screen changes through setFullScreen after toggleFullScreen reports
 * them.
 */
package com.lorrorex.courser.view.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.LiveUrl;
import com.lorrorex.courser.model.contact.PlayerConfig;
import com.lorrorex.courser.model.contact.QuestionStartData;
import com.lorrorex.courser.guide.PlayerFactory;
import com.lorrorex.courser.util.AnimationUtil;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.OnlineConfigHelper;
import com.lorrorex.courser.util.ThreadPool;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.videolive.AnswerView;
import com.lorrorex.courser.view.videolive.AutoMoveTextView;
import com.lorrorex.courser.view.videolive.MarkGridView;
import com.lorrorex.courser.view.videolive.MediaInfoPanel;
import com.lorrorex.courser.view.videolive.QuestionResultListener;
import com.lorrorex.courser.view.videolive.VideoHaltFeedbackView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LivePlayView extends RelativeLayout {
    /**
     * 默认的osd显示间隔
     */
    private static final int DEFAULT_OSD_INTERVAL = 1 * 60 * 1000;
    /**
     * 每行弹幕的最大字符数
     */
    private static final int MARK_LINE_LENGTH = 20;

    /**
     * setPlayState maps each state to a set of bar, progress and error-view visibilities; Finished
     * and Error produce the same visibilities and differ only in how they are reached.
     */
    public enum PlayState {
        Init, Loading, Playing, Pause, Finished, Error
    }

    /**
     * Despite the name, this is height divided by width (0.5625), so a height is obtained as width
     * times this value; a 1080-pixel-wide view gets a video area about 607 pixels tall.
     */
    private static final double ASPECT_RATIO_16_9 = 9.0 / 16.0;
    private static final String TAG = LivePlayView.class.getSimpleName();
    /**
     * Minimum finger travel, in pixels, before a scroll counts as horizontal or vertical. It is
     * set in initViews from 10dp; being static, every instance shares the value written by the
     * last one inflated.
     */
    private static int scrollThreshold;

    /**
     * Height-to-width ratio used by onMeasure, computeLayoutParams and adjustVolume. When
     * positive, the small-screen height is derived from the width; otherwise the
     * coursemain_videoplay_height dimension is used.
     */
    private double aspectRatio = ASPECT_RATIO_16_9;
    /**
     * Screen size captured once in initViews. Later code takes min and max of the two, so the
     * values work whatever the orientation was when they were read.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The stream currently loaded or about to be loaded. switchToNextUrl finds its position by
     * comparing it with each LiveUrl, and setDataSourceAndLoad replaces it.
     */
    private String url;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private View titleBar, backBtnContainer, controlBar, playBtnContainer,
            fullScreenContainer, progressBar, gestureContainer,
            fullScreenRightContainer, filterMsgContainer, noNetView;
    private TextView titleView, gestureTip;
    private ImageButton backButton, playButton, fullScreenButton;
    private ImageView gestureIcon, errorAnimView, danmakuImage, filterMsgImage;
    private DanmakuView danmakuView;

    /**
     * True while the title and control bars are treated as shown; toggleControls reads it to
     * decide between hiding and showing.
     */
    private boolean controlsVisible = true;
    /**
     * playWanted holds the wish to play, separate from what the player is doing; prepared is true
     * only between onPrepared and the next reset or release; surfaceReady follows the surface
     * callbacks; resumeOnStart records that onPause interrupted real playback; reloading blocks a
     * second reload until prepare or an error; haltFeedbackShown limits the halt panel to one
     * showing; answering blocks the host bar during a question.
     */
    private boolean isFullScreen, resumeOnStart = false, surfaceReady = false,
            playWanted = false, autoFullScreenDone = false, completed,
            reloading, haltFeedbackShown, answering, onlyTeacherFilter,
            danmakuEnabled = true, danmakuStarted, prepared, osdShown = true,
            liveRectify = true;

    private AudioManager audioManager;
    /**
     * Stream volume read in onDown at the start of each gesture; adjustVolume adds or subtracts
     * from this baseline, so a long swipe does not compound on itself.
     */
    private int initialVolume;

    /**
     * Created lazily by acquireWakeLock and set to not be reference counted, so a single release
     * undoes any number of acquire calls.
     */
    private PowerManager.WakeLock wakeLock;
    private IMediaPlayer player;
    /**
     * The last player handed to a background release. The worker clears it only if no later
     * release has replaced it in the meantime.
     */
    private IMediaPlayer releasingPlayer;

    private Button changeDataSourceButton;

    /**
     * Candidate streams in fallback order. setLiveUrls stores the caller's list itself, and
     * switchToNextUrl moves the selected flag from one entry to the next.
     */
    private List<LiveUrl> liveUrls = new LinkedList<>();

    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext;

    private ScreenChangedListener screenChangedListener;
    private MsgFilterListener msgFilterListener;

    private BackPressedListener backPressedListener;

    private BarChangedListener barChangedListener;

    private LiveCompletedListener liveCompletedListener;

    private AnswerView answerView;
    /**
     * Passed to answerView each time a question is shown in full screen, so a listener set later
     * takes effect from the next question.
     */
    QuestionResultListener answerFinishListener;

    /**
     * Wraps the host's TableLayout. openPlayer hands it a player only when it creates a new one,
     * and onDetachedFromWindow detaches and drops it.
     */
    private MediaInfoPanel hudView;
    /**
     * Host listener called by errorListener after this view has already released the player and
     * shown the Error state.
     */
    private IMediaPlayer.OnErrorListener userErrorListener;
    /**
     * Picker the user opens from the change-source button to choose a stream.
     */
    private ChangeUrlPopup changeUrlPopup;
    /**
     * Notice popup anchored to the change-source button, shown in full screen after an automatic
     * switch and dismissed by hideChangeUrlTask after three seconds.
     */
    private PopupWindow changeUrlWindow;

    private VideoHaltFeedbackView haltFeedbackView;
    private MarkGridView markGridView;
    private AutoMoveTextView waterMark;

    /**
     * Every constructor only defers to the superclass; child lookups and setup happen in
     * onFinishInflate, so the view must be inflated from a layout that contains the ids initViews
     * looks up.
     */
    public LivePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LivePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayView(Context context) {
        super(context);
    }

    /**
     * 切换到下一个流
     */
    private void switchToNextUrl() {
        // Finds the entry matching the current url, clears its selected flag and moves to the
        // following entry, wrapping to the first after the last; with three entries and the
        // current one at index 2, index 0 is loaded next. If the url matches no entry, nothing is
        // loaded.
        for (int i = 0; i < liveUrls.size(); i++) {
            LiveUrl liveUrl = liveUrls.get(i);

            if (url.equals(liveUrl.getUrl())) {
                liveUrl.setSelected(false);
                String nextUrl;

                if (i < liveUrls.size() - 1) {
                    nextUrl = liveUrls.get(i + 1).getUrl();
                    liveUrls.get(i + 1).setSelected(true);

                } else {
                    nextUrl = liveUrls.get(0).getUrl();
                    liveUrls.get(0).setSelected(true);
                }

                // setDataSourceAndLoad sets url to nextUrl, so without the break the loop would
                // match entry i + 1 on the next pass and advance again.
                setDataSourceAndLoad(nextUrl);

                break;
            }
        }

        // Only in full screen is the notice popup shown; in the small layout the switch happens
        // without one.
        if (isFullScreen) {
            showChangeUrlPopup();
        }
    }

    /**
     * 展示切换流
     */
    private void showChangeUrlPopup() {
        // Offsets the popup horizontally by the button's measured x minus the popup's measured x
        // less 33dp; with 200 for the button, 300 for the popup and 33dp equal to 99 pixels, the
        // offset is 200 - (300 - 99) = -1.
        Point point = AnimationUtil.measureView(changeUrlWindow.getContentView());
        int xOffset = AnimationUtil.measureView(changeDataSourceButton).x
                - (point.x - DensityUtil.dip2px(getContext(), 33.0F));

        changeUrlWindow.showAsDropDown(changeDataSourceButton, xOffset, 0);
        // Removing the pending hide first restarts the three-second timer on every show, so an
        // earlier timer cannot dismiss a popup that was just shown again.
        removeCallbacks(hideChangeUrlTask);
        postDelayed(hideChangeUrlTask, 3000);
    }

    /**
     * 隐藏切换流
     */
    private void hideChangeUrlPopup() {
        // The pending hide task is removed only when a showing popup is dismissed here; otherwise
        // it is left to run and finds nothing to dismiss.
        if (changeUrlWindow != null && changeUrlWindow.isShowing()) {
            changeUrlWindow.dismiss();
            removeCallbacks(hideChangeUrlTask);
        }
    }

    /**
     * Detaches every callback from the current player so a player that is being reset or released
     * cannot call back into this view with stale events.
     */
    private void removePlayerListeners() {
        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
        }
    }

    /**
     * Toggles on playWanted rather than on the player's own state, so pressing play during loading
     * records the wish and pressing again cancels it even before onPrepared.
     */
    private void togglePlayPause() {
        if (playWanted) {
            playWanted = false;
            pausePlayback();

        } else {
            playWanted = true;
            playOrResume();
        }
    }

    private void exitFullScreen() {
        if (isFullScreen) {
            toggleFullScreen();
        }
    }

    /**
     * The listener is called before the flag flips, so isFullScreen() still returns the old value
     * inside onScreenChanged. No layout changes here; they are made by setFullScreen.
     */
    private void toggleFullScreen() {
        if (screenChangedListener != null) {
            screenChangedListener.onScreenChanged(!isFullScreen);
        }
        isFullScreen = !isFullScreen;
    }

    /**
     * Called once the video size is known, from onPrepared or a size change. Playback starts only
     * when playWanted is set, and the surface is then resized to fit and centred.
     */
    private void adjustVideoLayout() {
        if (playWanted) {
            startPlayer();
            setPlayState(PlayState.Playing);
        }
        LayoutParams layoutParams = computeLayoutParams(1, isFullScreen);
        layoutParams.addRule(CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
    }

    private void hideGestureContainer() {
        if (gestureContainer != null
                && gestureContainer.getVisibility() == View.VISIBLE) {
            gestureContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In full screen, showing uses the full-screen variant, which keeps this view's control bar
     * hidden and lets the host show its own bar.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hideControls();

        } else {
            if (isFullScreen) {
                showControlsInFullScreen();

            } else {
                showControls();
            }
        }
    }

    /**
     * 显示各种控制组件
     */
    private void showControls() {
        // Used for the small layout, where both bars belong to this view and no BarChangedListener
        // call is made.
        titleBar.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }


    /**
     * In full screen the bottom control bar stays hidden and the host's bar is shown through the
     * listener, except during a question, when the listener is told GONE.
     */
    private void showControlsInFullScreen() {
        titleBar.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.GONE);

        if (barChangedListener != null) {
            if (answering) {
                barChangedListener.onBarVisibilityChanged(View.GONE);
            } else {
                barChangedListener.onBarVisibilityChanged(View.VISIBLE);
            }
        }

        controlsVisible = true;
    }

    /**
     * The host bar is hidden only in full screen, since in the small layout the listener's bar is
     * not shown by showControls.
     */
    private void hideControls() {
        titleBar.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);

        if (barChangedListener != null && isFullScreen) {
            barChangedListener.onBarVisibilityChanged(View.GONE);
        }

        controlsVisible = false;
    }

    private void initViews() {
        // Looks up every child and wires listeners; all later code assumes these fields are
        // non-null, so it must run before any other method, which onFinishInflate ensures.
        surfaceView = (SurfaceView) findViewById(R.id.video_player_surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        // setType is deprecated and ignored on newer platforms; only the older ones below Jelly
        // Bean get push buffers requested for video output.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        titleBar = findViewById(R.id.video_player_title_bar);
        backBtnContainer = findViewById(R.id.video_player_back_btn_container);
        backButton = (ImageButton) findViewById(R.id.video_player_back_btn);
        titleView = (TextView) findViewById(R.id.video_player_title);

        controlBar = findViewById(R.id.video_player_controll_bar);
        playBtnContainer = findViewById(R.id.video_player_controll_play_container);

        playButton = (ImageButton) findViewById(R.id.video_player_controll_play_btn);
        fullScreenContainer = findViewById(R.id.video_player_controll_full_screen_container);
        fullScreenButton = (ImageButton) findViewById(R.id.video_player_controll_full_screen);

        progressBar = findViewById(R.id.video_player_progressbar);
        gestureContainer = findViewById(R.id.video_player_gesture_container);
        gestureIcon = (ImageView) findViewById(R.id.video_player_gesture_type_icon);
        gestureTip = (TextView) findViewById(R.id.video_player_gesture_type_tip);

        noNetView = findViewById(R.id.video_player_no_net);
        errorAnimView = (ImageView) findViewById(R.id.video_player_play_btn_mark);

        fullScreenRightContainer = findViewById(R.id.video_player_full_screen_right_container);
        danmakuImage = (ImageView) findViewById(R.id.video_player_dammun_image);

        filterMsgContainer = findViewById(R.id.video_player_filter_msg_container);
        filterMsgImage = (ImageView) findViewById(R.id.video_player_filter_msg_image);

        danmakuView = (DanmakuView) findViewById(R.id.video_player_live_danmaku);

        haltFeedbackView = (VideoHaltFeedbackView) findViewById(R.id.vfv_video_halt_feedback_view);

        // The halt feedback panel is raised above the control bar by the bar height plus 10dp; a
        // 96-pixel bar at density 2 gives a bottom margin of 96 + 20 = 116 pixels.
        LayoutParams layoutParams = (LayoutParams) haltFeedbackView.getLayoutParams();
        Context context = getContext();
        Resources res = context.getResources();
        int bottomMargin = (int) (res
                .getDimension(R.dimen.video_play_controll_bar_height) + DensityUtil
                .dip2px(context, 10.0F));
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                bottomMargin);

        backBtnContainer.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // The touch listener passes every event to gestureDetector. Marking the surface clickable
        // makes its own onTouchEvent return true when the detector does not consume ACTION_DOWN,
        // so the surface keeps receiving the rest of the gesture.
        surfaceView.setOnTouchListener(touchListener);
        surfaceView.setClickable(true);

        playBtnContainer.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);

        fullScreenContainer.setOnClickListener(clickListener);
        fullScreenButton.setOnClickListener(clickListener);

        filterMsgContainer.setOnClickListener(clickListener);

        findViewById(R.id.video_player_dammun_container).setOnClickListener(
                clickListener);
        findViewById(R.id.video_player_small_screen_container)
                .setOnClickListener(clickListener);
        findViewById(R.id.video_player_play_btn_mark).setOnClickListener(
                clickListener);
        findViewById(R.id.video_player_filter_msg_image).setOnClickListener(
                clickListener);
        findViewById(R.id.video_player_refresh_button_container).setOnClickListener(
                clickListener);

        changeDataSourceButton = (Button) findViewById(R.id.btn_change_data_source);
        changeDataSourceButton.setOnClickListener(clickListener);

        // Init hides both bars and the error view, so the player starts with only the surface
        // visible.
        setPlayState(PlayState.Init);
        scrollThreshold = DensityUtil.dip2px(getContext(), 10);

        // Screen size must be known before initDanmaku runs, since the danmaku displayer is sized
        // from these fields.
        Point point = DeviceUtils.getScreenSize(context);
        screenWidth = point.x;
        screenHeight = point.y;

        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        initDanmaku();

        answerView = (AnswerView) findViewById(R.id.video_answer_bar);
        // The empty listener makes the answer panel clickable, so taps on it are consumed there
        // instead of reaching the surface and toggling the controls.
        answerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Notice popup for automatic stream switches; the transparent background drawable leaves
        // only the inflated content visible.
        View view = inflate(getContext(), R.layout.video_play_auto_change_url_view, null);
        changeUrlWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        changeUrlWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initDanmaku() {
        // Right-to-left scrolling comments are limited to 8 rows, and overlap prevention is turned
        // on for that type and for type 5.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(5, true);
        // The cache proxy has empty hooks, so no per-item resources are prepared or released by
        // this view.
        master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy parser = new master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy() {

            @Override
            public void releaseResource(master.flame.danmaku.danmaku.model.BaseDanmaku danmakuItem) {
            }

            @Override
            public void prepareDrawing(master.flame.danmaku.danmaku.model.BaseDanmaku danmakuItem, boolean fromWorkerThread) {
            }

        };
        danmakuContext = master.flame.danmaku.danmaku.model.android.DanmakuContext.create();
        danmakuContext
                .setDanmakuStyle(1, new float[]{1 * DensityUtil.dip2px(getContext(), 1) * 2})
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(3f).setScaleTextSize(1.2f).setCacheStuffer(new SpannedCacheStuffer(), parser)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        danmakuContext.getDisplayer().setSize(screenWidth, screenHeight);

        danmakuView.showFPS(false);
        danmakuView.enableDanmakuDrawingCache(true);
        // The parser returns an empty collection, so the danmaku view starts with no items and
        // only receives live ones through addDanmaku.
        danmakuView.prepare(new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {

            protected master.flame.danmaku.danmaku.model.android.Danmakus createDanmakus() {
                return new master.flame.danmaku.danmaku.model.android.Danmakus();
            }

            @Override
            protected IDanmakus parse() {
                return createDanmakus();
            }

        }, danmakuContext);
    }

    private SpannableStringBuilder buildImageText(String prefixText,
                                                  Drawable districtLevelIcon, String postText) {
        // The placeholder "[bitmap]" is appended after prefixText and the ImageSpan covers it, so
        // the image replaces that text; with prefix "Ann: " the span runs from 5 to 13. A null
        // prefix becomes the text "null" through concatenation, and the span then starts at 0 and
        // covers it as well.
        String bitmapPlaceholderText = prefixText + "[bitmap]";
        SpannableStringBuilder builder = new SpannableStringBuilder(
                bitmapPlaceholderText);
        ImageSpan districtLevelImageSpan = new ImageSpan(districtLevelIcon);
        builder.setSpan(districtLevelImageSpan,
                prefixText == null ? 0 : prefixText.length(),
                bitmapPlaceholderText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(postText);
        return builder;
    }

    /**
     * Starts from the target box: in full screen the long side by the short side, otherwise the
     * short side by its 16:9 height. Once prepared, the video is fitted into that box keeping its
     * own proportions. On any exception the unscaled box is returned.
     */
    private LayoutParams computeLayoutParams(int mode, boolean isFullScreen) {
        int wid, hei;

        if (isFullScreen) {
            wid = Math.max(screenWidth, screenHeight);
        } else {
            wid = Math.min(screenWidth, screenHeight);
        }

        if (isFullScreen) {
            hei = Math.min(screenWidth, screenHeight);
        } else if (aspectRatio > 0) {
            hei = (int) (wid * aspectRatio);
        } else {
            hei = getContext().getResources().getDimensionPixelSize(
                    R.dimen.coursemain_videoplay_height);
        }

        try {
            if (player != null && prepared && wid > 0 && hei > 0) {
                int vW = player.getVideoWidth();
                int vH = player.getVideoHeight();

                if (LogUtils.debugEnabled) {
                    LogUtils.debug(TAG, "video width=" + vW + "; height=" + vH);
                }

                float sW = wid, sH = hei;

                // A video larger than the box in either dimension is shrunk by the larger of the
                // two ratios; a 2160x1080 video into a 1080x607 box has ratios 2.0 and about 1.78,
                // so it becomes 1080x540.
                if (vW > wid || vH > hei) {
                    float scaledRatioW = vW / sW, scaledRatioH = vH / sH, scaledRatio;

                    scaledRatio = Math.max(scaledRatioW, scaledRatioH);
                    if (scaledRatio > 0) {
                        wid = (int) Math.ceil(vW / scaledRatio);
                        hei = (int) Math.ceil(vH / scaledRatio);
                    }

                } else if (vW > 0 && vH > 0) {
                    float scaledRatioW = sW / vW, scaledRatioH = sH / vH, scaledRatio;

                    scaledRatio = Math.min(scaledRatioW, scaledRatioH);
                    wid = (int) Math.ceil(vW * scaledRatio);
                    hei = (int) Math.ceil(vH * scaledRatio);
                }
            }

        } catch (Exception e) {
        }

        return new LayoutParams(wid, hei);
    }

    /**
     * A swipe over the full video height changes the volume by the full range. With max 15, height
     * 607 and an upward swipe of 200 pixels, deltaY is (int)(15 * -200 / 607) = -4, so a starting
     * volume of 5 becomes 9, shown as 60 %. The result is clamped to 0 and the maximum.
     */
    private void adjustVolume(float verticalDistance) {
        int maxY;

        if (isFullScreen) {
            maxY = screenWidth;
        } else if (aspectRatio > 0) {
            maxY = (int) (screenWidth * aspectRatio);
        } else {
            maxY = getContext().getResources().getDimensionPixelSize(
                    R.dimen.coursemain_videoplay_height);
        }

        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (maxY > 0 && maxVolume > 0) {
            gestureContainer.setVisibility(View.VISIBLE);

            // verticalDistance is end minus start, so moving the finger down gives a positive
            // value and lowers the volume.
            int deltaY = (int) (maxVolume * verticalDistance / maxY);
            float v = initialVolume - deltaY;

            if (v < 0) {
                v = 0;

            } else if (v > maxVolume) {
                v = maxVolume;
            }

            int progress = (int) (100 * v / maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) v, 0);
            gestureTip.setText(progress + " %");
            if (v > 0) {
                gestureIcon.setImageResource(R.drawable.play_gesture_voice);
            } else {
                gestureIcon.setImageResource(R.drawable.play_gesture_quiet);
            }
        }
    }

    /**
     * 显示各种控制组件，playBtnVisibility 与 loadingVisibility 目前未被使用
     */
    private void updateControls(int topBarVisibility, int playBtnVisibility,
                                int progressVisibility, int loadingVisibility) {
        // The play button icon and the host's playing state both follow playWanted, not whether
        // the player is actually running.
        playButton.setImageResource(playWanted ?
                R.drawable.sliderbar_pause_btn_selector :
                R.drawable.sliderbar_play_btn_selector);
        if (barChangedListener != null) {
            barChangedListener.onPlayingChanged(playWanted);
        }
        // Any value other than VISIBLE hides the bars; in full screen showing goes through the
        // full-screen variant so the host bar is handled.
        if (topBarVisibility == View.VISIBLE) {
            if (isFullScreen) {
                showControlsInFullScreen();
            } else {
                showControls();
            }
        } else {
            hideControls();
        }
        setBufferProgressVisisibility(progressVisibility);
    }

    private void setPlayState(PlayState state) {
        // Each state sets control visibility and the error view; no playback is started or stopped
        // here.
        switch (state) {
            case Init:
                updateControls(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setErrorViewVisisibility(View.GONE);
                break;
            case Loading:
                // Loading passes the title bar's current visibility through, so buffering leaves
                // the bars as the user last had them.
                updateControls(titleBar.getVisibility(), View.GONE,
                        View.VISIBLE, View.GONE);
                setErrorViewVisisibility(View.GONE);
                break;
            case Playing:
                updateControls(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                setErrorViewVisisibility(View.GONE);
                break;
            case Pause:
                updateControls(View.VISIBLE, View.GONE, View.GONE, prepared ?
                        View.GONE : View.VISIBLE);
                setErrorViewVisisibility(View.GONE);
                break;
            case Finished:
                // Finished and Error hide the bars and show the error view with its animation,
                // whose click calls playOrResume.
                updateControls(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                setErrorViewVisisibility(View.VISIBLE);
                break;
            case Error:
                updateControls(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                setErrorViewVisisibility(View.VISIBLE);
                break;
        }
    }

    private void setDataSourceAndLoad(String url) {
        // A null url is ignored. Releasing first clears player, prepared and playWanted, so
        // playOrResume opens a fresh player for the new url; playWanted is set back afterwards so
        // onPrepared starts playback.
        if (url != null) {
            releasePlayer();
            this.url = url;
            removePlayerListeners();

            playOrResume();
            if (player != null) {
                playWanted = true;
                setPlayState(PlayState.Loading);
            }
        }
    }

    private void showBitmapDanmaku(String prefixText, Bitmap bitmap,
                                   String postText, boolean isSelf) {
        // Items are dropped when the danmaku view has been released by onDestroy or the bitmap is
        // null.
        if (danmakuContext != null && danmakuView != null && bitmap != null) {
            master.flame.danmaku.danmaku.model.BaseDanmaku danmakuItem = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            if (danmakuItem != null) {
                // The image is drawn as a 100 by 100 pixel square regardless of the bitmap's size.
                int size = 100;
                Drawable drawable = new BitmapDrawable(getContext()
                        .getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);

                danmakuItem.text = buildImageText(prefixText, drawable, postText);

                danmakuItem.padding = 10;
                danmakuItem.priority = 1;
                danmakuItem.isLive = true;
                // The item is timed 500 ms after the danmaku clock's current time. Messages of the
                // viewer's own are red, others white, each with a shadow of black at alpha 0xCC.
                danmakuItem.time = danmakuView.getCurrentTime() + 500;
                danmakuItem.textSize = DensityUtil.dip2px(getContext(), 16);
                danmakuItem.textColor = isSelf ? Color.RED : Color.WHITE;
                danmakuItem.textShadowColor = 0xCC000000;
                danmakuView.addDanmaku(danmakuItem);
            }
        }
    }

    private void showHaltFeedback(String cdnIp) {
        // haltFeedbackShown is only ever set to true, so the panel appears at most once for the
        // life of this view. It reports the user id, the current time, the url, the CDN address
        // and the network type, and hides itself after 10 seconds.
        if (haltFeedbackView != null
                && haltFeedbackView.getVisibility() == View.GONE
                && !haltFeedbackShown) {
            haltFeedbackShown = true;
            haltFeedbackView.setVisibility(View.VISIBLE);
            haltFeedbackView.setRequestParams(SignInUser.getInstance()
                    .getDisplayUid(), DateUtils.formatDateTime(System
                    .currentTimeMillis()), String.valueOf(url), cdnIp, true,
                    NetworkUtil.getNetworkType(getContext()));
            // Any earlier hide timer is removed before the 10-second one is posted.
            removeCallbacks(hideHaltFeedbackTask);
            postDelayed(hideHaltFeedbackTask, 10 * 1000);
        }
    }

    private void hideHaltFeedback() {
        // Cancels the pending auto-hide together with hiding, so a later showing is not cut short
        // by an old timer.
        if (haltFeedbackView != null && haltFeedbackView.getVisibility() == View.VISIBLE) {
            removeCallbacks(hideHaltFeedbackTask);
            haltFeedbackView.setVisibility(View.GONE);
        }
    }

    /**
     * Measured size of the watermark text from initOSD. The motion range is the video area minus
     * this size, so the text stays inside; a 1080-pixel-wide area and a 200-pixel mark leave a
     * range of 880.
     */
    private Point watermarkOrigin;

    private void updateWatermarkSmall() {
        // Requires initOSD to have run, since waterMark and watermarkOrigin are set only there.
        // The height comes from the coursemain_videoplay_height dimension rather than from
        // aspectRatio.
        Point point = DeviceUtils.getScreenSize(getContext());
        int width = Math.min(point.x, point.y) - watermarkOrigin.x;
        int height = getResources().getDimensionPixelSize(
                R.dimen.coursemain_videoplay_height)
                - watermarkOrigin.y;

        waterMark.setMotionRange(0, 0, width, height);
    }

    private void updateWatermarkFull() {
        // Full-screen range is the long screen side by the short side, each reduced by the mark's
        // measured size.
        Point point = DeviceUtils.getScreenSize(getContext());
        int width = Math.max(point.x, point.y) - watermarkOrigin.x;
        int height = Math.min(point.x, point.y) - watermarkOrigin.y;

        waterMark.setMotionRange(0, 0, width, height);
    }

    private void initChangeUrlPopup() {
        // The picker gets the same list reference as this view. Dismissing it resets the button
        // arrow to the folded image.
        changeUrlPopup = new ChangeUrlPopup(getContext(), liveUrls);
        changeUrlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setChangeUrlBtnDrawableRight(false);
            }
        });
        changeUrlPopup.setOnChangeUrlListener(new ChangeUrlPopup.ChangeUrlListener() {
            @Override
            public void onUrlSelected(final LiveUrl liveUrl) {
                // Loading is shown at once, while the actual switch is posted to the view's
                // handler and runs after this callback returns; the url is taken from the chosen
                // entry.
                setPlayState(PlayState.Loading);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        playWanted = true;
                        setDataSourceAndLoad(liveUrl.getUrl());
                    }
                });

            }
        });
    }

    private void startDanmaku() {
        // The danmaku view is started only on the first call; later calls only show it again,
        // since pauseDanmaku merely hides it.
        if (!danmakuStarted) {
            danmakuView.start();
            danmakuStarted = true;

        } else {
            danmakuView.show();
        }
    }

    private void pauseDanmaku() {
        danmakuView.hide();
    }

    private void releasePlayer() {
        // Pauses on the calling thread, strips listeners, then releases on a ThreadPool worker.
        // prepared, playWanted and player are cleared even when there was no player, so callers
        // that still want playback must set playWanted again afterwards.
        if (player != null) {
            try {
                if (prepared && player.isPlaying()) {
                    player.pause();
                }
            } catch (Exception e) {
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }

            removePlayerListeners();
            // The local copy keeps the worker tied to this instance, since the player field is set
            // to null right after.
            final IMediaPlayer toRelease = player;
            releasingPlayer = player;
            ThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (toRelease != null) {
                            toRelease.release();
                        }
                    } catch (Exception e) {
                        if (LogUtils.debugEnabled) {
                            e.printStackTrace();
                        }
                    }

                    // Cleared only if no later release has replaced releasingPlayer, so a slow
                    // worker does not erase a newer entry.
                    if (releasingPlayer == toRelease) {
                        releasingPlayer = null;
                    }
                }
            });
        }

        prepared = false;
        playWanted = false;
        player = null;
    }

    private void setBufferProgressVisisibility(int show) {
        progressBar.setVisibility(show);
    }

    private void setChangeUrlBtnDrawableRight(boolean isExpand) {
        // The arrow image shows whether the stream picker is expanded or folded.
        Drawable rightDrawable;
        if (isExpand) {
            rightDrawable = getContext().getResources().getDrawable(R.drawable.videolive_routesexpand_normal);

        } else {
            rightDrawable = getContext().getResources().getDrawable(R.drawable.videolive_routesfold_normal);

        }
        changeDataSourceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    private void setErrorViewVisisibility(int show) {
        // The error view's background must be an AnimationDrawable or null, since it is cast
        // directly; the animation runs only while the view is visible.
        noNetView.setVisibility(show);
        AnimationDrawable animDrawable = (AnimationDrawable) errorAnimView
                .getBackground();
        if (animDrawable != null) {
            if (show == View.VISIBLE) {
                animDrawable.start();
            } else {
                animDrawable.stop();
            }
        }
    }

    /**
     * An existing player is reset and reconfigured rather than replaced. A new one is created only
     * when none exists, and only a new one is handed to the HUD. Listeners are bound before
     * setDataSource and prepareAsync, so that onPrepared and errors reach this view. A thrown
     * exception is handled through onPlayerError.
     */
    private void openPlayer() {
        try {
            if (player != null) {
                // stop is called only on a prepared, playing player; reset follows in every case
                // and returns the player to a state where a new data source can be set.
                if (prepared && player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                if (player instanceof IjkMediaPlayer) {
                    // The reset player is configured again with the current liveRectify value, so
                    // a changed PlayerConfig takes effect on the next open.
                    PlayerFactory.configure((IjkMediaPlayer) player, liveRectify);
                }

            } else {
                player = PlayerFactory.create(liveRectify);
                if (hudView != null) {
                    hudView.setMediaPlayer(player);
                }
            }
            // Cleared before preparing so no code treats the player as ready until
            // preparedListener fires for the new source.
            prepared = false;

            bindPlayerListeners();
            player.setDataSource(url);
            player.prepareAsync();

            if (playWanted) {
                setPlayState(PlayState.Loading);
            }

            // Shown after preparing starts; it appears at most once while GlobalData's flag stays
            // set.
            showNonWifiTip();

        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
            onPlayerError();
        }
    }

    private boolean checkNetwork() {
        // With no network, a pending wish to play is turned into the Error state; without such a
        // wish, only false is returned.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            if (playWanted) {
                playWanted = false;
                setPlayState(PlayState.Error);
            }
            return false;
        }

        return true;
    }

    private void playOrResume() {
        // Four cases: no player but a url opens one and shows Loading; an empty url only checks
        // the network; a prepared player is started and marked Playing; an unprepared existing
        // player is reset and prepared again through openPlayer.
        if (player == null || TextUtils.isEmpty(url)) {// 当player为空或者url为空
            if (!TextUtils.isEmpty(url)) {// url不为空则重新打开播放器

                openPlayer();
                if (player != null) {
                    setPlayState(PlayState.Loading);
                }

            } else if (!checkNetwork()) {

            }

        } else {
            if (prepared) {
                startPlayer();
                // Clearing completed lets a double tap resume again after a stream has ended.
                completed = false;
                setPlayState(PlayState.Playing);

            } else {
                try {
                    openPlayer();

                } catch (Exception e) {
                    if (LogUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                    onPlayerError();
                }
            }
        }
    }

    private void pausePlayback() {
        // playWanted is cleared even if the player was not actually playing, so the icon and later
        // toggles reflect the pause.
        pausePlayer();
        playWanted = false;
        setPlayState(PlayState.Pause);
    }

    private void onPlayerError() {
        // Clearing reloading lets the refresh button work again. The Error view appears only while
        // the surface exists; releasePlayer also clears playWanted and prepared.
        reloading = false;

        if (surfaceReady) {
            setPlayState(PlayState.Error);
        }

        releasePlayer();
    }

    private void startPlayer() {
        try {
            // Starts only a prepared, stopped player, and takes the wake lock only when it
            // actually starts.
            if (player != null && prepared && !player.isPlaying()) {
                player.start();
                acquireWakeLock();
            }

        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    private void pausePlayer() {
        try {
            // The wake lock is released only after a real pause; if pausing throws, the player is
            // released entirely.
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
                releaseWakeLock();
            }

        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }

            releasePlayer();
            releaseWakeLock();
        }
    }

    private void bindPlayerListeners() {
        // The error listener is bound first so that an exception from setDisplay or the later
        // calls still leaves errors reported; a failing setDisplay is ignored.
        if (player != null) {
            player.setOnErrorListener(errorListener);
            try {
                player.setDisplay(surfaceHolder);
            } catch (Exception e) {
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            player.setOnInfoListener(infoListener);
        }
    }

    private void acquireWakeLock() {
        // The lock is created once with the tag VideoPlayer and reused by later calls.
        if (wakeLock == null) {
            PowerManager pManager = (PowerManager) getContext().getSystemService(
                    Context.POWER_SERVICE);

            wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "VideoPlayer");
            wakeLock.setReferenceCounted(false);
        }

        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so initViews runs here.
        super.onFinishInflate();

        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In the small layout the height is forced to width times aspectRatio, so a 1080 width
        // measures 607 tall; in full screen the parent's specs pass through unchanged.
        if (aspectRatio > 0) {
            if (!isFullScreen) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = (int) (w * aspectRatio);
                super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void playOrPause() {
        togglePlayPause();
    }

    public void switchPlayState() {
        togglePlayPause();
    }

    public void pause() {
        pausePlayback();
    }

    public void play() {
        // Records the wish before calling playOrResume, so the player starts once onPrepared fires
        // even if it is not ready yet.
        playWanted = true;
        playOrResume();
    }

    /**
     * 全屏时隐藏标题栏，mode 不为 0 时同时隐藏控制栏
     */
    public void hideBarsInFullScreen(int mode) {
        if (isFullScreen) {
            // With mode 0, controlsVisible stays true, so the next single tap calls hideControls
            // instead of showing the bars.
            if (mode == 0) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.GONE);
                controlBar.setVisibility(View.GONE);
                controlsVisible = false;
            }
        }
    }

    public void initOSD(PlayerConfig config) {
        // Defaults apply when config is null: a 10-character sign, a 60-second interval, watermark
        // alpha 0.2 and grid alpha 0.01. The grid alpha comes from online config, not from
        // PlayerConfig.
        int signLength = 10;
        int interval = 60;
        float waterMarkAlFa = 0.2f;
        float markGridAlpha = 0.01f;
        if (config != null) {
            osdShown = config.isOSDShown();
            signLength = config.getOsdMaxLength();
            interval = config.getOsdRefreshInterval();
            waterMarkAlFa = config.getOsdAlpha();
            markGridAlpha = OnlineConfigHelper.getInstance().getFloatConfig(getContext(),
                    OnlineConfigHelper.getInstance().osdAlphaNewKey, 0.01f);
            // liveRectify only affects players created or configured after this call.
            liveRectify = config.isLiveRectify();
        }

        if (osdShown) {
            String signText;
            // A signed-in user is marked with the display uid; otherwise the last signLength
            // characters of the device id are used.
            if (SignInUser.getInstance().isSignIn()) {
                signText = String.valueOf(SignInUser.getInstance().getDisplayUid());

            } else {
                String deviceId = DeviceUtils.getDeviceId(getContext());
                signText = deviceId.substring(deviceId.length() - signLength, deviceId
                        .length());
            }

            markGridView = (MarkGridView) findViewById(R.id.mgv_mark);
            markGridView.setVisibility(VISIBLE);
            // The grid starts at 3 by 3 for the small layout; setFullScreen switches it to 3 by 4
            // and back.
            markGridView.setGridSize(3, 3);
            markGridView.setMarkSign(signText);
            markGridView.setAlpha(markGridAlpha);
            markGridView.refresh();

            waterMark = (AutoMoveTextView) findViewById(R.id.tv_student_sign);
            waterMark.setVisibility(VISIBLE);
            waterMark.setText(signText);
            // Measured after the text is set, so the size used for the motion range matches the
            // displayed text.
            watermarkOrigin = AnimationUtil.measureView(waterMark);
            waterMark.setFirstDelay(0);
            waterMark.setAlpha(waterMarkAlFa);
            // The configured interval is in seconds; 30 gives 30,000 ms, and zero or less falls
            // back to 60,000 ms.
            waterMark.setInterval(interval <= 0 ? (long) DEFAULT_OSD_INTERVAL :
                    interval * 1000);

            // The small-screen range is applied first, and scheduleMove begins the periodic
            // movement.
            updateWatermarkSmall();
            waterMark.scheduleMove();
        }
    }

    public void showQuestion(QuestionStartData data) {
        if (data != null) {
            // In full screen the panel is shown, danmaku is turned off and its toggle made
            // unclickable until onAnswerFinished; in the small layout the panel is hidden, but
            // setData still receives the question.
            if (isFullScreen) {
                CourserApplication.getAppDelegate().onEvent("CrossAnswerBox");
                answerView.setVisibility(View.VISIBLE);

                answerView.setOnAnswerFinishListener(answerFinishListener);

                answering = true;
                danmakuImage.setImageResource(R.drawable.videolive_barrageclosed_seletor);
                findViewById(R.id.video_player_dammun_container).setClickable(
                        false);
                disableDanmaku();

            } else {
                answerView.setVisibility(View.GONE);
            }

            answerView.setData(data);
        }
    }

    public void setTitleAndSource(String urlSource, String title) {
        // urlSource is only checked for emptiness; the stream itself comes from setLiveUrls. A
        // non-empty source resets the controls to Init only when nothing is currently playing.
        if (TextUtils.isEmpty(urlSource)) {
            setPlayState(PlayState.Init);

        } else {
            try {
                if (player == null || !prepared || !player.isPlaying()) {
                    setPlayState(PlayState.Init);
                }
            } catch (Exception e) {
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }

        titleView.setText(title);
    }

    public void loadImageDanmaku(final String prefixText, String url,
            final String postText, final boolean isSelf) {
        // Nothing is loaded unless both the image url and postText are non-empty; load failures
        // and cancellations are ignored, and only a completed load adds the item.
        if (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(postText)) {
            ImageLoader.getInstance().loadImage(url,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            showBitmapDanmaku(prefixText, loadedImage,
                                    postText, isSelf);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {

                        }
                    });
        }
    }

    public void showTextDanmaku(String content, boolean isSelf) {
        if (danmakuContext != null && danmakuView != null &&
                !TextUtils.isEmpty(content)) {
            master.flame.danmaku.danmaku.model.BaseDanmaku danmakuItem = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            if (danmakuItem != null) {
                // Messages longer than MARK_LINE_LENGTH go into lines instead of text. 40
                // characters divide evenly into 2 lines; 45 give 45 / 20 + 1 = 3 lines, and the
                // last line takes the remainder from index 40.
                if (content.length() > MARK_LINE_LENGTH) {
                    int lineCount;
                    if (content.length() % MARK_LINE_LENGTH == 0) {
                        lineCount = content.length() / MARK_LINE_LENGTH;
                    } else {
                        lineCount = content.length() / MARK_LINE_LENGTH + 1;
                    }
                    String[] sub = new String[lineCount];
                    for (int i = 0; i < lineCount; i++) {
                        if (i == lineCount - 1) {
                            sub[i] = content.substring(i * MARK_LINE_LENGTH);
                        } else {
                            sub[i] = content.substring(i * MARK_LINE_LENGTH, (i + 1) * MARK_LINE_LENGTH);
                        }
                    }
                    danmakuItem.lines = sub;

                } else {
                    danmakuItem.text = content;
                }

                danmakuItem.padding = 10;
                danmakuItem.priority = 1;
                danmakuItem.isLive = true;
                // Timed 500 ms after the danmaku clock, with the same styling as image items: 16dp
                // text, red for the viewer's own message and white otherwise.
                danmakuItem.time = danmakuView.getCurrentTime() + 500;
                danmakuItem.textSize = DensityUtil.dip2px(getContext(), 16);
                danmakuItem.textColor = isSelf ? Color.RED : Color.WHITE;
                danmakuItem.textShadowColor = 0xCC000000;

                danmakuView.addDanmaku(danmakuItem);
            }
        }
    }

    public void setLiveUrls(List<LiveUrl> liveUrls) {
        // A non-empty list sets playWanted and takes the first entry as the stream. If the surface
        // is not ready yet, surfaceCreated opens the player later. A null or empty list shows
        // Error.
        if (liveUrls != null && liveUrls.size() != 0) {
            playWanted = true;
            this.liveUrls = liveUrls;
            url = this.liveUrls.get(0).getUrl();
            // The picker is rebuilt on each call, bound to the new list.
            initChangeUrlPopup();
            if (surfaceReady) {
                openPlayer();
            }
        } else {
            setPlayState(PlayState.Error);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        // Requires initOSD to have run when osdShown is true, its default, since waterMark and
        // markGridView are looked up only there.
        this.isFullScreen = isFullScreen;
        LayoutParams layoutParams = computeLayoutParams(1, this.isFullScreen);
        layoutParams.addRule(CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);

        if (!this.isFullScreen) {
            CourserApplication.getAppDelegate().onEvent("VideoSmall");
        }

        fullScreenButton.setVisibility(this.isFullScreen ?
                View.GONE : View.VISIBLE);
        if (this.isFullScreen) {
            showControlsInFullScreen();
        } else {
            showControls();
        }

        filterMsgContainer.setVisibility(this.isFullScreen ?
                View.GONE : View.VISIBLE);
        fullScreenRightContainer.setVisibility(this.isFullScreen ?
                View.VISIBLE : View.GONE);

        // Danmaku shows only in full screen and only if enabled; the small layout always hides it.
        if (this.isFullScreen) {
            if (danmakuEnabled) {
                startDanmaku();
            }
        } else {
            pauseDanmaku();
        }

        if (osdShown) {
            if (this.isFullScreen) {
                updateWatermarkFull();
            } else {
                updateWatermarkSmall();
            }
            waterMark.moveNow();
        }

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView
                .getLayoutParams();
        if (this.isFullScreen) {
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // addRule with the same verb replaces the earlier anchor, so the title sits left of
            // whichever right-side container is visible in the current mode.
            titleParams.addRule(RelativeLayout.LEFT_OF,
                    R.id.video_player_full_screen_right_container);
        } else {
            titleView.setGravity(Gravity.CENTER);
            titleParams.addRule(RelativeLayout.LEFT_OF,
                    R.id.video_player_filter_msg_container);
        }
        titleView.setLayoutParams(titleParams);

        // The picker is dismissed on every mode change; the notice popup is hidden only when
        // leaving full screen.
        if (changeUrlPopup != null) {
            changeUrlPopup.dismiss();
        }

        if (osdShown) {
            if (isFullScreen) {
                markGridView.setGridSize(3, 4);
            } else {
                markGridView.setGridSize(3, 3);
            }
            markGridView.refresh();
        }
        if (!this.isFullScreen) {
            hideChangeUrlPopup();
        }
    }

    /**
     * 刷新，重新播放流
     */
    public void reload() {
        // Blocked while a reload is in progress or no url is set; reloading stays set until
        // onPrepared or onPlayerError clears it.
        if (!reloading && url != null) {
            reloading = true;
            setPlayState(PlayState.Loading);
            // The release and reopen run later on the handler. playWanted is set now for the UI,
            // cleared by releasePlayer inside setDataSourceAndLoad and restored there once a new
            // player exists.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setDataSourceAndLoad(url);
                }
            });

            playWanted = true;
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void enableDanmaku() {
        danmakuEnabled = true;
        if (isFullScreen()) {
            startDanmaku();
        }
    }

    public void disableDanmaku() {
        danmakuEnabled = false;
        if (isFullScreen()) {
            pauseDanmaku();
        }
    }

    public void onResume() {
        // resumeOnStart is set by onPause only when playback was really running; the stream is
        // then reloaded from scratch, or resumed from surfaceCreated if the surface is not ready
        // yet.
        if (isFullScreen) {
            showControlsInFullScreen();
        }
        if (resumeOnStart) {
            playWanted = true;
            setPlayState(PlayState.Playing);
            if (surfaceReady) {
                reload();
            }
        } else {
            if (player == null) {
                setPlayState(PlayState.Init);
            }
        }
        // The danmaku clock paused in onPause is resumed here.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public AutoMoveTextView getWaterMark() {
        return waterMark;
    }

    public void onPause() {
        // The wish to play is cleared first; resumeOnStart is set only when a prepared player was
        // actually playing.
        playWanted = false;
        resumeOnStart = false;

        try {
            if (player != null && prepared && player.isPlaying()) {
                resumeOnStart = true;
                setPlayState(PlayState.Pause);
                pausePlayer();
            }
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }

        releaseWakeLock();

        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void onDestroy() {
        // After this the danmaku view is null; later danmaku calls that check for null do nothing.
        releaseWakeLock();
        releasePlayer();
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        hideHaltFeedback();
    }

    public void autoEnterFullScreen() {
        // Enters full screen at most once per view, and only when not already full screen.
        if (!autoFullScreenDone && !isFullScreen) {
            autoFullScreenDone = true;
            toggleFullScreen();
        }
    }

    public void onAnswerFinished() {
        // Danmaku is turned back on regardless of its state before the question, and its toggle
        // becomes clickable again.
        answering = false;
        answerView.setVisibility(View.GONE);
        danmakuImage.setImageResource(R.drawable.videolive_barrage_seletor);
        findViewById(R.id.video_player_dammun_container).setClickable(true);
        enableDanmaku();
    }

    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start and end switch between Loading and Playing; code 704 shows the halt
            // feedback panel with the player's video address; code 705 switches streams only while
            // the player is not yet prepared. Every code returns true.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LogUtils.debug("ijkmedia", String.format(Locale.getDefault(), "%s (%d , %d)", "MEDIA_INFO_BUFFERING_START", what, extra));
                    setPlayState(PlayState.Loading);
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    LogUtils.debug("ijkmedia", String.format(Locale.getDefault(), "%s (%d , %d)", "MEDIA_INFO_BUFFERING_END", what, extra));
                    setPlayState(PlayState.Playing);
                    break;

                case 704: // 缓冲卡顿
                    LogUtils.debug("ijkmedia", String.format(Locale.getDefault(), "%s (%d , %d)", "MEDIA_INFO_BUFFERING_HALT", what, extra));

                    // The video address is only available from IjkMediaPlayer, so other player
                    // types skip the panel.
                    if (player instanceof IjkMediaPlayer) {
                        String videoIpAddress = ((IjkMediaPlayer) player).getVideoIpAddress();
                        showHaltFeedback(videoIpAddress);
                    }

                    break;
                case 705: // 未准备好时自动切换到下一个流
                    if (!prepared) {
                        switchToNextUrl();

                    } else {
                        LogUtils.debug(TAG, "player is prepare , do not auto change live url.");
                    }

                    break;
            }

            return true;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // The HUD loses its player and is dropped, so setHudView must be called again if the view
        // is reattached.
        super.onDetachedFromWindow();

        if (hudView != null) {
            hudView.setMediaPlayer(null);
            hudView = null;
        }
    }

    public void setHudView(TableLayout hudView) {
        // Should be called before the first openPlayer, since the HUD receives the player only
        // when a new one is created.
        this.hudView = new MediaInfoPanel(getContext(), hudView);
    }

    public void setOnAnswerFinishListener(
            QuestionResultListener answerFinishListener) {
        this.answerFinishListener = answerFinishListener;
    }

    public void setOnBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    public void setOnBarChangedListener(BarChangedListener listener) {
        barChangedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        userErrorListener = listener;
    }

    public void setOnLiveCompletedListener(LiveCompletedListener listener) {
        liveCompletedListener = listener;
    }

    public void setOnMsgFilterChangedListener(MsgFilterListener listener) {
        msgFilterListener = listener;
    }

    public void setOnScreenChangedListener(ScreenChangedListener listener) {
        screenChangedListener = listener;
    }

    public interface BackPressedListener {
        void onBackPressed();
    }

    public interface MsgFilterListener {
        /**
         * 消息过滤变化
         *
         * @param onlyTeacher true表示只显示老师的消息
         */
        void onMsgFilterChanged(boolean onlyTeacher);
    }

    public interface BarChangedListener {
        void onBarVisibilityChanged(int visibility);

        void onPlayingChanged(boolean isPlaying);

    }

    public interface ScreenChangedListener {
        void onScreenChanged(boolean isFullScreen);

    }

    public interface LiveCompletedListener {
        void onLiveCompleted();
    }

    private Runnable hideHaltFeedbackTask = new Runnable() {

        @Override
        public void run() {
            // Only hides the panel; haltFeedbackShown stays set, so the panel does not come back.
            if (haltFeedbackView != null) {
                haltFeedbackView.setVisibility(View.GONE);
            }
        }
    };

    private Runnable hideChangeUrlTask = new Runnable() {
        @Override
        public void run() {
            if (changeUrlWindow != null && changeUrlWindow.isShowing()) {
                changeUrlWindow.dismiss();
            }
        }
    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Internal handling runs first: playWanted is cleared, the Error state shown and the
            // player released, before the host listener sees the error. false is returned.
            LogUtils.debug("ijkmedia", String.format(Locale.getDefault(), "%s (%d , %d)", "error", what, extra));
            playWanted = false;
            onPlayerError();
            if (userErrorListener != null) {
                userErrorListener.onError(mp, what, extra);
            }
            return false;
        }
    };
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back exits full screen when in it; only in the small layout is the host asked to
                // handle back.
                case R.id.video_player_back_btn_container:
                case R.id.video_player_back_btn:
                    if (isFullScreen) {
                        exitFullScreen();

                    } else if (backPressedListener != null) {
                        backPressedListener.onBackPressed();
                    }
                    break;
                // Clicking the error view asks for playback, which reopens the player if it was
                // released.
                case R.id.video_player_play_btn_mark:
                    playWanted = true;
                    playOrResume();
                    break;
                case R.id.video_player_controll_play_container:
                case R.id.video_player_controll_play_btn:
                    togglePlayPause();
                    break;
                case R.id.video_player_controll_full_screen:
                case R.id.video_player_controll_full_screen_container:
                    // The button is hidden in full screen, so its container ignores clicks there.
                    if (fullScreenButton.getVisibility() == View.VISIBLE) {
                        toggleFullScreen();
                    }
                    break;
                case R.id.video_player_small_screen_container:
                    exitFullScreen();
                    break;
                case R.id.video_player_dammun_container:
                    if (danmakuEnabled) {
                        danmakuImage.setImageResource(R.drawable.videolive_barrageclosed_seletor);
                        disableDanmaku();

                    } else {
                        danmakuImage.setImageResource(R.drawable.videolive_barrage_seletor);
                        enableDanmaku();
                    }

                    break;
                case R.id.video_player_filter_msg_container:
                case R.id.video_player_filter_msg_image:
                    // The listener receives the new filter value before the flag flips, and the
                    // icon then follows the flipped flag.
                    if (msgFilterListener != null) {
                        msgFilterListener.onMsgFilterChanged(!onlyTeacherFilter);
                    }

                    onlyTeacherFilter = !onlyTeacherFilter;
                    filterMsgImage
                            .setImageResource(onlyTeacherFilter ? R.drawable.chatroom_onlyteacher_see
                                    : R.drawable.chatroom_onlyteacher_no);
                    break;
                case R.id.btn_change_data_source:
                    // The picker toggles; the arrow is set to expanded on show and reset by the
                    // picker's dismiss listener.
                    if (changeUrlPopup != null) {
                        if (changeUrlPopup.isShowing()) {
                            changeUrlPopup.dismiss();
                        } else {
                            setChangeUrlBtnDrawableRight(true);
                            changeUrlPopup.show(changeDataSourceButton);
                        }
                    }
                    break;
                case R.id.video_player_refresh_button_container:
                    reload();
                    break;
            }
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // The surface buffer is fixed at the size just reported.
            holder.setFixedSize(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The new holder replaces the stored one so later setDisplay calls use a live surface.
            surfaceReady = true;

            surfaceHolder = holder;
            if (player != null) {
                player.setDisplay(holder);
            }

            try {
                if (player != null) {
                    // A prepared player that onPause interrupted resumes directly; any other
                    // existing player only has its listeners and display bound again. With no
                    // player, a known url opens one.
                    if (playWanted && prepared && resumeOnStart) {
                        playOrResume();

                    } else {
                        bindPlayerListeners();
                    }

                } else if (!TextUtils.isEmpty(url)) {
                    openPlayer();
                }

            } catch (Exception e) {
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is paused and detached from the surface but kept, so a new surface can
            // resume it; playWanted is cleared, and onResume must set it again.
            surfaceReady = false;

            if (player != null) {
                setPlayState(PlayState.Pause);
                pausePlayer();
                playWanted = false;

                if (player != null) {
                    player.setDisplay(null);
                }

            } else {
                setPlayState(PlayState.Init);
            }
        }
    };
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Marks readiness and allows reloading again, then hides the buffering indicator.
            prepared = true;
            reloading = false;

            setBufferProgressVisisibility(View.GONE);

            // With a known video size, playback starts only through adjustVideoLayout and only if
            // playWanted is set. With no size reported, the player is started directly, without
            // checking playWanted and without the wake lock or a state change.
            if (mp != null && mp.getVideoWidth() > 0
                    && mp.getVideoHeight() > 0) {
                adjustVideoLayout();

            } else {
                try {
                    player.start();
                } catch (Exception e) {
                    if (LogUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // completed blocks double-tap resume until playOrResume clears it. The view leaves
            // full screen, tells the host and stops moving the watermark.
            completed = true;
            playWanted = false;
            setPlayState(PlayState.Finished);
            exitFullScreen();

            if (liveCompletedListener != null) {
                liveCompletedListener.onLiveCompleted();
            }

            if (osdShown) {
                waterMark.cancelMoveTask();
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNum, int sarDen) {
            try {
                // Relayout happens only when the player is prepared and not playing; size changes
                // during playback leave the layout as is.
                if (width > 0 && height > 0 && prepared && player != null
                        && !player.isPlaying()) {
                    adjustVideoLayout();
                }

            } catch (Exception e) {
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events always go to the detector first; the gesture overlay is hidden when the
            // finger lifts or the gesture is cancelled.
            int action = event.getAction();
            boolean consumed = gestureDetector.onTouchEvent(event);

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hideGestureContainer();
                    break;

                default:
                    break;
            }

            return consumed;
        }
    };
    /**
     * 给出主要手势
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {

                // -1 means no axis chosen yet, 0 horizontal and 1 vertical; once chosen, the other
                // axis is ignored until the next onDown. The enclosing detector is built in a
                // field initializer, which runs after the View constructor, so getContext() is
                // already set.
                private int scrollAxis = -1;

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A confirmed single tap toggles the bars and hides the halt panel; it waits
                    // until a double tap is ruled out.
                    toggleControls();
                    hideHaltFeedback();

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        // Only a prepared player responds: playing pauses, and a stopped stream
                        // that has not completed resumes.
                        if (player != null && prepared) {
                            if (player.isPlaying()) {
                                pausePlayback();

                            } else if (prepared && !completed) {
                                playWanted = true;
                                playOrResume();
                            }
                        }
                    } catch (Exception ex) {
                        if (LogUtils.debugEnabled) {
                            ex.printStackTrace();
                        }
                    }

                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {
                    // Distances are measured from the gesture's start, not per event, so the
                    // volume is always relative to initialVolume from onDown.
                    float distanceYL = e2.getY() - e1.getY();//竖直移动距离
                    float distanceXL = e2.getX() - e1.getX();//水平移动距离

                    if (Math.abs(distanceXL) > Math.abs(distanceYL)) {// 水平移动
                        // Horizontal movement only locks the axis, which then blocks volume
                        // changes for the rest of the gesture.
                        if (Math.abs(distanceXL) > scrollThreshold && scrollAxis != 1) {
                            scrollAxis = 0;
                        }

                    } else {// 竖直移动调节音量
                        if (Math.abs(distanceYL) > scrollThreshold && scrollAxis != 0) {
                            adjustVolume(distanceYL);
                            scrollAxis = 1;
                        }
                    }

                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    scrollAxis = -1;
                    // Each new gesture unlocks the axis and takes a fresh volume baseline.
                    initialVolume = audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);

                    return super.onDown(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });

    private void showNonWifiTip() {
        // Shown once, only on a non-Wi-Fi connection that is available; the flag in GlobalData
        // stops it from appearing again.
        if (!GlobalData.getInstance().isShowedLiveNonWifiTip()
                && !NetworkUtil.isWifi(getContext())
                && NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil
                    .getInstance()
                    .showToast(getContext(),
                            getContext().getResources().getString(R.string.non_wifi_tip),
                            ToastUtil.ToastType.ATTENTION);
            GlobalData.getInstance().setShowedLiveNonWifiTip(true);
        }
    }
}
