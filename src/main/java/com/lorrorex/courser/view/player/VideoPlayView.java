package com.lorrorex.courser.view.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.RequestHelper;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.bean.MainActionEvent;
import com.lorrorex.courser.bean.VideoPlayChangeProgressEvent;
import com.lorrorex.courser.bean.VideoPlayProgressEvent;
import com.lorrorex.courser.bean.VisibleHideEvent;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.guide.PlayerFactory;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.CourseChapter;
import com.lorrorex.courser.model.contact.PlayerConfig;
import com.lorrorex.courser.util.AnimationUtil;
import com.lorrorex.courser.util.ConvertUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.OnlineConfigHelper;
import com.lorrorex.courser.util.ThreadPool;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.courser.view.videolive.AutoMoveTextView;
import com.lorrorex.courser.view.videolive.MarkGridView;
import com.lorrorex.courser.view.videolive.MediaInfoPanel;
import com.lorrorex.courser.view.videolive.VideoHaltFeedbackView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.TextUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * As a HotPointListener it receives chapter-anchor callbacks from the HotPointParent under the
 * seek bar: seekToChapter when an anchor is picked, and onChapterChanged, which only restarts the
 * auto-hide delay.
 */
public class VideoPlayView extends RelativeLayout implements
		HotPointParent.HotPointListener {
	/**
	 * Static, so it is shared by every instance. initViews sets it to 10dp in pixels, and a drag
	 * must move further than this along an axis before onScroll treats it as a seek or volume
	 * gesture.
	 */
	private static int gestureSlop;
	private static final long timeoutMillis = 60 * 1000;
	/**
	 * Serves two timings: how close to the end of the video the ending guide appears, and how long
	 * the halt-feedback panel stays before it hides itself.
	 */
	private static final int guideWindowMillis = 10 * 1000;

	private static final String EMPTY_TIME = "00:00";
	private static final String EMPTY_TIME_TOTAL = "00:00 / 00:00";
	private static final String PROGRESS_FORMAT = "%s / %s";
	/**
	 * The cast comes before the division, so the ratio is 0.5625 and not the integer result 0.
	 */
	private static final double DEFAULT_HEIGHT_RATIO = (double) 9 / 16;

	private static final String TAG = VideoPlayView.class.getSimpleName();
	/**
	 * When positive, the non-full-screen height is width times this ratio, in onMeasure,
	 * computeVideoLayout and adjustVolumeByScroll; when zero or negative, those spots use the
	 * coursemain_videoplay_height dimension instead.
	 */
	private double heightRatio = DEFAULT_HEIGHT_RATIO;

	/**
	 * These states only choose overlay visibility through setPlaybackState; whether the player is
	 * really prepared or running is tracked separately by the boolean flags below.
	 */
	public enum PlaybackState {
		Init, // 初始化状态
		Loading, // 正在加载
		Playing, // 正在播放
		Pause, // 播放暂停
		Finished, // 播放完成
		Error
	}

	private SurfaceView surfaceView;

	private ImageView coverView;
	
	private View titleBar;

	private View backBtnContainer;

	private ImageButton backBtn;

	private View shareBtnContainer;

	private ImageButton shareBtn;
	
	private TextView titleText;

	private View controlBar;

	private View controlPlayContainer;

	private ImageButton controlPlayBtn;

	private TextView playDurationText;

	private PlayerSeekBar seekBar;

	private View fullScreenContainer;

	private TextView fullDurationText;

	private ImageButton fullScreenBtn;

	private TextView playingProgressText;

	private ImageButton playBtn;

	private View bufferProgressBar;
	private HotPointParent hotPointView;

	private View gestureContainer;

	private ImageView gestureIcon;

	private TextView gestureTipText;

	private View noNetView;

	private View maskView;
	
	private MarkGridView markGrid;
	
	private AutoMoveTextView waterMark;
	private Point waterMarkOffset;
	private VideoHaltFeedbackView haltFeedbackView;
	/**
	 * Set the first time the panel appears and never cleared, so the halt-feedback panel shows at
	 * most once for each view instance.
	 */
	private boolean haltFeedbackShown;
	
	private View guideContainer;
	private TextView guideText;
	private View guideCloseContainer;
	private String guideContent;
	private String guideLink;
	
	private RecomendVideoView recommendView;

	private OnScreenChangedListener onScreenChangedListener;
	private OnForwardListener onForwardListener;
	private OnBarVisibleChangedListener barVisibleListener;

	private OnPlayCompletedListener playCompletedListener;

	private boolean isSurfaceReady = false;
	/**
	 * Whether playback has been asked for. Prepare, seek-complete and surface callbacks check it
	 * before they start the player, and pause, surface loss and releasePlayer clear it.
	 */
	private boolean wantPlay = false;
	/**
	 * True only between onPrepared and the next reset or release; it guards every query to the
	 * player, so getPlayerCurrentPosition and getPlayerDuration return 0 while it is false.
	 */
	private boolean isPrepared;
	/**
	 * True while the user drags the seek bar; it stops the auto-hide, the ending guide, and
	 * hot-point updates coming from the player position.
	 */
	private boolean isSeeking;
	private boolean isPlaybackFinished;
	private boolean isFullScreen;
	private boolean recommendDisabled;
	private boolean fullScreenEntryHidden = false;
	private boolean isOsdShown = true;
	private String videoUrl;
	private String coverUrl;
	private int videoId;
	/**
	 * Target of a horizontal drag gesture in milliseconds; -1 means no gesture seek. onDown resets
	 * it, seekByScroll sets it, and finishGestureSeek applies it.
	 */
	private int seekTarget = -1;
	private int duration;
	private int currentPosition;
	/**
	 * Furthest playback position seen, in milliseconds. The progress handler only raises it, and
	 * completion sets it to the full duration.
	 */
	private int maxProgress;
	/**
	 * Taken once from the real screen size in initViews and not swapped on rotation, so the layout
	 * code picks orientation with min and max of the two values.
	 */
	private int screenWidth;
	private int screenHeight;
	private boolean endingGuideShown = false;
	private boolean guideHidden;
	/**
	 * Set by the replay button so onPrepared restarts from zero and does not resume from the
	 * course's saved progress; onResume also reads and clears it.
	 */
	private boolean replayPending;

	Dialog shareDialog;
	private Course selectedCourse;
	private UMImage umedia;
	/**
	 * Watched time in milliseconds, summed by accumulatePlayTime; playStartTime is 0 when no
	 * watching interval is open.
	 */
	private int playTotalTime;
	private long playStartTime;

	private IMediaPlayer mediaPlayer;
	/**
	 * Points at a player whose release runs on a background thread, until that release returns.
	 */
	private IMediaPlayer releasingPlayer;
	private SurfaceHolder surfaceHolder;
	private PowerManager.WakeLock wakeLock;
	private Handler progressHandler;
	private AudioManager audioManager;
	/**
	 * Volume captured at finger-down; the vertical gesture sets the volume relative to this value
	 * and does not add up per scroll event.
	 */
	private int startVolume;
	private CountDownTimer tickTimer;
	/**
	 * Bound to the player only when preparePlayback creates a new one, and unbound in
	 * onDetachedFromWindow.
	 */
	private MediaInfoPanel hudView;

	public VideoPlayView(Context context) {
		super(context);
	}

	public VideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 开启进度条定时器
	 */
	private void startProgressTimer() {
		// Any running timer is cancelled first, so only one ticker ever posts progress messages.
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}
		// A countdown of Integer.MAX_VALUE milliseconds with a 1000 ms interval acts as a
		// repeating one-second tick for about 24.8 days; onFinish has nothing to do.
		tickTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
			@Override
			public void onFinish() {

			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks only forward a message; the progress Handler reads the position and
				// updates the UI on its own looper.
				if (isPrepared && progressHandler != null) {
					progressHandler.sendEmptyMessage(0);
				}
			}
		};
		tickTimer.start();
	}

	private void stopProgressTimer() {
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}
	}

	/**
	 * Reuses the current player after stop and reset, or creates a new one, then points it at the
	 * local download if there is one, else at videoUrl, and starts an asynchronous prepare whose
	 * result arrives in onPrepared.
	 */
	private void preparePlayback() {
		try {
			if (mediaPlayer != null) {
				// isPlaying is only queried on a prepared player, the same guard every other
				// player query in this view uses.
				if (isPrepared) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				}
				mediaPlayer.reset();
				if (mediaPlayer instanceof IjkMediaPlayer) {
					// Options are applied again after each reset, just as PlayerFactory does for a
					// newly created player.
					PlayerFactory.applyOptions((IjkMediaPlayer) mediaPlayer, false);
				}
			} else {
				mediaPlayer = PlayerFactory.createPlayer(false);
				if (hudView != null) {
					hudView.setMediaPlayer(mediaPlayer);
				}
			}
			// Cleared before the new source is set, so position and duration queries return 0
			// until onPrepared runs for the new source.
			isPrepared = false;
			String videoFilePath = getLocalPlayPath();
			// Listeners and the display are attached before prepareAsync, so the prepared callback
			// reaches this view.
			setPlayerListeners();
			if (!TextUtils.isEmpty(videoFilePath)) {
				mediaPlayer.setDataSource(videoFilePath);
			} else {
				mediaPlayer.setDataSource(videoUrl);
			}
			mediaPlayer.prepareAsync();
			// The loading overlay only appears when playback was requested; a prepare without a
			// play request leaves the overlay as it is.
			if (wantPlay) {
				setPlaybackState(PlaybackState.Loading);
			}
		} catch (Exception e) {
			if (LogUtils.debugEnabled) {
				// Failures are logged and reported as a playback error, which releases the
				// player so that the next play attempt prepares a new one.
				e.printStackTrace();
			}
			onPlaybackError();
		}
	}

	/**
	 * 判断手机是否联网
	 * 
	 * @return 联网:true； 未联网：false
	 */
	private boolean ensureNetwork() {
		// Returns false when offline and, if playback was requested, drops the request and shows
		// the Error overlay.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			if (wantPlay) {
				wantPlay = false;
				setPlaybackState(PlaybackState.Error);
			}
			return false;
		}
		return true;
	}

	/**
	 * 判断本地是否已有缓存
	 */
	private boolean hasLocalFile() {
		String filePath = getLocalPlayPath();
		return !TextUtils.isEmpty(filePath);
	}

	/**
	 * 继续播放
	 */
	private void playCurrent() {
		playOrResume(false);
	}

	/**
	 * 暂停播放
	 */
	private void pause() {
		pausePlayer();
		// wantPlay is cleared before setPlaybackState because setControlsVisibility picks the play
		// or pause icon from it.
		wantPlay = false;
		setPlaybackState(PlaybackState.Pause);
	}

	private void onPlaybackError() {
		// Watched time is counted first. The Error overlay only shows while a surface exists, and
		// releasePlayer then clears the flags so the next attempt prepares a new player.
		accumulatePlayTime();
		if (isSurfaceReady) {
			setPlaybackState(PlaybackState.Error);
		}
		releasePlayer();
	}

	/**
	 * 设置监听
	 */
	private void setPlayerListeners() {
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(errorListener);
			try {
				// A failure to attach the display is only logged; the remaining listeners are
				// still set.
				mediaPlayer.setDisplay(surfaceHolder);
			} catch (Exception e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnInfoListener(infoListener);
		}
	}

	/**
	 * 移除监听
	 */
	private void detachPlayerListeners() {
		if (mediaPlayer != null) {
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnSeekCompleteListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnErrorListener(null);
		}
	}

	/**
	 * 非WiFi网络下提示一次
	 */
	private void showNonWifiTip() {
		// The GlobalData flag limits the toast to a single showing while that flag stays set, and
		// only on a connection that is available but not WiFi.
		if (!GlobalData.getInstance().isShowedNonWifiTip()) {
			if (!NetworkUtil.isWifiConnected(getContext())) {
				if (NetworkUtil.isNetworkAvailable(getContext())) {
					ToastUtil
							.getInstance()
							.show(getContext(),
									getContext().getResources()
											.getString(R.string.non_wifi_tip), ToastUtil.ToastType.ATTENTION);
					GlobalData.getInstance().setShowedNonWifiTip(true);
				}
			}
		}
	}

	IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
			// The buffered percentage goes straight into the seek bar's secondary progress.
			seekBar.setSecondaryProgress(i);
		}
	};

	IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer iMediaPlayer) {
			// Playing is shown first to clear the loading overlay; a seek below switches back to
			// Loading until onSeekComplete.
			setPlaybackState(PlaybackState.Playing);
			try {
				isPrepared = true;
				seekBar.setCanTouch(true);
				setLeftPlayBtnEnable(true);
				setBufferProgressVisisibility(View.GONE);
				// Local value that shadows the maxProgress field; it falls back to 100 when the
				// bar reports no maximum.
				int maxProgress = seekBar.getMax();
				maxProgress = maxProgress <= 0 ? 100 : maxProgress;
				if (wantPlay) {
					if (!replayPending) {
						if (SignInUser.getInstance().isSignIn()) {
							// Resume point for a signed-in user: watch_progress is seconds, so 90
							// becomes 90000 ms, and with a 600000 ms duration and bar max 100 the
							// bar shows 90000 * 100 / 600000 = 15.
							currentPosition = selectedCourse.watch_progress * 1000;
							setProgress(maxProgress * currentPosition
									/ getPlayerDuration());
						}
					}
					// When the wanted start differs from where the player stands, it seeks and
					// waits for onSeekComplete to start; otherwise it starts at once.
					if (currentPosition != getPlayerCurrentPosition()) {
						setPlaybackState(PlaybackState.Loading);
						mediaPlayer.seekTo(currentPosition);
						seekBar.setCanTouch(false);
					} else {
						startPlayer();
						setPlaybackState(PlaybackState.Playing);
					}
				}
				// The surface is resized to the video's aspect ratio inside the player area and
				// centred.
				RelativeLayout.LayoutParams params = computeVideoLayout(
						1, isFullScreen);
				// need to place the new surface in center
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				surfaceView.setLayoutParams(params);
				fullDurationText.setText(ConvertUtils
						.formatDuration(getPlayerDuration()));
			} catch (Exception e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
		}
	};

	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mediaPlayer, int i, int i2) {
			// Logs both error codes, then onPlaybackError shows Error and releases this player.
			LogUtils.debug("ijkmedia",
					String.format(Locale.getDefault(), "error (%d , %d)", i, i2));
			onPlaybackError();
			return false;
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Pins the surface buffer to the size the surface reports.
			holder.setFixedSize(width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is stored so later prepares and listener setup attach to this surface.
			surfaceHolder = holder;
			isSurfaceReady = true;

			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(holder);
			}
			try {
				if (mediaPlayer != null) {
					// Only a prepared, requested, streaming playback resumes by itself here;
					// local-file playback waits for an explicit play request.
					if (isPrepared) {
						if (wantPlay) {
							if (!hasLocalFile()) {
								startPlayer();
							}
						}
					} else {
						// An unprepared player gets its listeners and display again for the new
						// surface.
						setPlayerListeners();
					}
				}
			} catch (Exception e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			LogUtils.info(TAG, "surface created");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Once the surface is gone the player is paused and loses its display, and wantPlay is
			// cleared so a new surface does not autoplay.
			isSurfaceReady = false;
			if (mediaPlayer == null) {
				setPlaybackState(PlaybackState.Init);
			} else {
				setPlaybackState(PlaybackState.Pause);
				pausePlayer();
				wantPlay = false;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(null);
				}
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Last target computed during a drag, in milliseconds; it is applied only when the finger
		// lifts.
		int pendingSeekPosition = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Changes made by code, such as timer ticks calling setProgress, are ignored, and so
			// is any drag before the player is prepared.
			if (mediaPlayer == null || !fromUser || !isPrepared) {
				return;
			}
			try {
				// Maps bar progress to time: a 600000 ms video, progress 50 and max 100 give
				// 600000 * 50 / 100 = 300000 ms.
				pendingSeekPosition = getPlayerDuration() * progress
						/ seekBar.getMax();
				hotPointView.setCurrTime(pendingSeekPosition);
			} catch (Exception e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			if (controlBar.getVisibility() == View.VISIBLE) {
				// Keeps the bar on screen while dragging by restarting the hide delay.
				scheduleHideControls();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeeking = false;
			if (mediaPlayer != null) {
				if (mediaPlayer != null && isPrepared) {
					// The seek is issued only on release, and touch stays off until onSeekComplete
					// turns it back on.
					currentPosition = pendingSeekPosition;
					try {
						mediaPlayer.seekTo(currentPosition);
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
					VideoPlayView.this.seekBar.setCanTouch(false);
					if (wantPlay) {
						setPlaybackState(PlaybackState.Loading);
					}
				} else {
					// A player that is not yet prepared goes through playCurrent, which prepares
					// it.
					playCurrent();
				}
			}
		}
	};
	private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer iMediaPlayer) {
			// Touch on the bar comes back after every seek. Only a requested playback hides the
			// cover, refreshes the time texts and starts, so a seek made while paused stays
			// paused.
			setBufferProgressVisisibility(View.GONE);
			seekBar.setCanTouch(true);
			if (wantPlay) {
				coverView.setVisibility(GONE);
				if (mediaPlayer != null && isPrepared) {
					try {
						currentPosition = getPlayerCurrentPosition();
						duration = getPlayerDuration();
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
					playDurationText.setText(ConvertUtils
							.formatDuration(currentPosition));
					playingProgressText.setText(String.format(PROGRESS_FORMAT,
							ConvertUtils.formatDuration(currentPosition),
							ConvertUtils.formatDuration(duration)));
					startPlayer();
				}
			}
		}
	};

	private void startPlayback() {
		// Offline without a completed download shows Error; otherwise it requests playback,
		// restarts from zero after a finished run, and enters full screen once a player exists.
		if (getContext() != null && !NetworkUtil.isNetworkAvailable(getContext()) && !hasLocalFile()) {
			wantPlay = false;
			setPlaybackState(PlaybackState.Error);
		} else {
			wantPlay = true;
			if (isPlaybackFinished) {
				isPlaybackFinished = false;
				currentPosition = 0;
			}
			playOrResume(true);
			if (mediaPlayer != null) {
				enterFullScreen();
			}
			CourserApplication.getAppDelegate().onEvent("Play");
		}
	}

	private void exitFullScreen() {
		if (isFullScreen) {
			toggleFullScreen();
		}
	}

	/**
	 * The listener gets the new value before the flag flips; the layout change itself happens in
	 * setFullScreen. Chapter hot points are only visible in full screen.
	 */
	private void toggleFullScreen() {
		if (onScreenChangedListener != null) {
			onScreenChangedListener.onScreenChanged(!isFullScreen);
		}
		isFullScreen = !isFullScreen;
		hotPointView.refresh();
		hotPointView.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
	}

	private void hideHaltFeedback() {
		if (haltFeedbackView != null
				&& haltFeedbackView.getVisibility() == View.VISIBLE) {
			// The pending auto-hide is cancelled, so it cannot fire after the panel has already
			// been hidden.
			removeCallbacks(hideFeedbackRunnable);
			haltFeedbackView.setVisibility(GONE);
		}
	}

	/**
	 * Runs on finger-up and applies the target left by seekByScroll, capped at 98% of the
	 * duration: for 600000 ms the cap is 588000 ms, so a drag to the very end still leaves a short
	 * tail to play.
	 */
	private void finishGestureSeek() {
		if (gestureContainer != null
				&& gestureContainer.getVisibility() == View.VISIBLE) {
			gestureContainer.setVisibility(GONE);
			if (!isPlaybackFinished && mediaPlayer != null && isPrepared
					&& seekTarget >= 0) {
				// 拖动目标不超过总时长的98%
				if (seekTarget >= 0) {
					seekTarget = seekTarget >= (int) (duration * 0.98) ? (int) (duration * 0.98) : seekTarget;
				} else {
					seekTarget = 0;
				}

				currentPosition = seekTarget;
				try {
					mediaPlayer.seekTo(currentPosition);
					seekBar.setCanTouch(false);
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
				if (wantPlay) {
					setPlaybackState(PlaybackState.Loading);
				}
			}
		}
	}

	private void toggleControls() {
		// Taps do nothing while the centre play button is visible. The listener hears GONE when
		// the bar is about to hide or in full screen, and VISIBLE otherwise.
		if (playBtn.getVisibility() == VISIBLE) {
			return;
		}
		removeCallbacks(hideControlsRunnable);
		if (barVisibleListener != null) {
			barVisibleListener
					.onBarVisibleChanged(controlBar.getVisibility() == VISIBLE ? GONE
							: (isFullScreen ? GONE : VISIBLE));
		}
		if (controlBar.getVisibility() == View.VISIBLE) {
			hideControls();
			// Hiding the bar lets the ending guide show again if playback is inside the final
			// window.
			updateEndingGuide(false);
		} else {
			// The guide and the control bar never show together.
			guideContainer.setVisibility(View.GONE);
			if (isFullScreen) {
				titleBar.setVisibility(View.VISIBLE);
			}
			controlBar.setVisibility(View.VISIBLE);
			scheduleHideControls();
		}
	}

	private void hideControls() {
		titleBar.setVisibility(View.GONE);
		controlBar.setVisibility(View.GONE);
		hotPointView.refresh();
	}

	private void scheduleHideControls() {
		// Restarts the three-second delay, so each interaction extends the time the bar stays
		// visible.
		removeCallbacks(hideControlsRunnable);
		postDelayed(hideControlsRunnable, 3000);
	}

	private Runnable hideFeedbackRunnable = new Runnable() {
		@Override
		public void run() {
			if (haltFeedbackView != null) {
				haltFeedbackView.setVisibility(View.GONE);
			}
		}
	};

	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			if (controlBar == null) {
				return;
			}
			// The bar is hidden automatically only in full screen and never while dragging; in the
			// small player it stays until tapped.
			if (controlBar.getVisibility() == VISIBLE && isFullScreen
					&& !isSeeking) {
				hideControls();
			}
		}
	};

	private RecomendVideoView.RecommendListener recommendListener = new RecomendVideoView.RecommendListener() {
		@Override
		public void onReplay() {
			// Replays by discarding the player and preparing a new one from zero. replayPending
			// keeps onPrepared from resuming at the saved course progress.
			replayPending = true;
			currentPosition = 0;
			isPlaybackFinished = false;
			isPrepared = false;
			setLeftPlayBtnEnable(false);
			releasePlayer();
			wantPlay = true;
			playOrResume(true);
			startProgressTimer();
			hideRecommend();
			CourserApplication.getAppDelegate().onEvent("Replay");
			if (isOsdShown) {
				// The watermark's move task, cancelled at completion, starts again for the replay.
				waterMark.scheduleMove();
			}
		}

		@Override
		public void onCourseSelected(int courseId) {
			// A Course carrying only video_id is enough for the navigator here; full screen is
			// left first.
			Course course = new Course();
			course.video_id = courseId;
			exitFullScreen();
			CourserApplication.getAppDelegate().onEvent("GoCourseRecommendation");
			ActivityNavigator.openCourseDefault(getContext(), course);
		}
	};

	private void initViews() {
		// Runs from onFinishInflate, so every child view looked up below must exist in the
		// inflated layout.
		surfaceView = (SurfaceView) findViewById(R.id.video_player_surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		coverView = (ImageView) findViewById(R.id.video_player_cover_view);
		titleBar = findViewById(R.id.video_player_title_bar);
		backBtnContainer = findViewById(R.id.video_player_back_btn_container);
		backBtn = (ImageButton) findViewById(R.id.video_player_back_btn);
		shareBtnContainer = findViewById(R.id.video_player_share_btn_container);
		shareBtn = (ImageButton) findViewById(R.id.video_player_share_btn);
		titleText = (TextView) findViewById(R.id.video_player_title);
		controlBar = findViewById(R.id.video_player_controll_bar);
		controlPlayContainer = findViewById(R.id.video_player_controll_play_container);
		controlPlayBtn = (ImageButton) findViewById(R.id.video_player_controll_play_btn);
		playDurationText = (TextView) findViewById(R.id.video_player_controll_play_duration);
		seekBar = (PlayerSeekBar) findViewById(R.id.video_player_controll_seekbar);
		fullScreenContainer = findViewById(R.id.video_player_controll_full_screen_container);
		fullDurationText = (TextView) findViewById(R.id.video_player_controll_full_duration);
		fullScreenBtn = (ImageButton) findViewById(R.id.video_player_controll_full_screen);
		playingProgressText = (TextView) findViewById(R.id.video_player_controll_playing_progress);
		playBtn = (ImageButton) findViewById(R.id.video_player_play_btn);
		bufferProgressBar = findViewById(R.id.video_player_progressbar);
		hotPointView = (HotPointParent) findViewById(R.id.hot_point_parent);
		gestureContainer = findViewById(R.id.video_player_gesture_container);
		gestureIcon = (ImageView) findViewById(R.id.video_player_gesture_type_icon);
		gestureTipText = (TextView) findViewById(R.id.video_player_gesture_type_tip);
		noNetView = findViewById(R.id.video_player_no_net);
		maskView = findViewById(R.id.video_player_mask_view);
		guideContainer = findViewById(R.id.video_player_guide_container);
		guideText = (TextView) findViewById(R.id.video_player_guide_text);
		guideCloseContainer = findViewById(R.id.video_player_guide_close_container);
		recommendView = (RecomendVideoView) findViewById(R.id.video_player_recommend_view);
		haltFeedbackView = (VideoHaltFeedbackView) findViewById(R.id.vfv_video_halt_feedback_view);
		// 反馈视图显示在控制栏上方
		RelativeLayout.LayoutParams feedbackParams = (RelativeLayout.LayoutParams) haltFeedbackView
				.getLayoutParams();
		// Puts the feedback panel above the control bar: bottom margin = bar height + 10dp.
		int feedbackBottomMargin = (int) (getContext().getResources()
				.getDimension(R.dimen.video_play_controll_bar_height) + DensityUtil.dpToPxFloat(getContext(), 10.0F));
		feedbackParams.setMargins(feedbackParams.leftMargin, feedbackParams.topMargin,
				feedbackParams.rightMargin, feedbackBottomMargin);
		haltFeedbackView.setLayoutParams(feedbackParams);
		recommendView.setListener(recommendListener);

		guideText.setOnClickListener(clickListener);
		guideCloseContainer.setOnClickListener(clickListener);
		backBtnContainer.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		
		shareBtnContainer.setOnClickListener(clickListener);
		shareBtn.setOnClickListener(clickListener);
		
		surfaceView.setOnTouchListener(touchListener);
		surfaceView.setClickable(true);
		
		controlPlayContainer.setOnClickListener(clickListener);
		controlPlayBtn.setOnClickListener(clickListener);
		
		fullScreenContainer.setOnClickListener(clickListener);
		fullScreenBtn.setOnClickListener(clickListener);
		playBtn.setOnClickListener(clickListener);
		seekBar.setCanTouch(false);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// The hot-point strip gets the seek bar's side padding as margins, so anchor markers line
		// up with the bar's track.
		int paddingLeft = seekBar.getPaddingLeft();
		int paddingRight = seekBar.getPaddingRight();
		FrameLayout.LayoutParams anchorParentParams = (FrameLayout.LayoutParams) hotPointView
				.getLayoutParams();
		anchorParentParams.leftMargin = paddingLeft;
		anchorParentParams.rightMargin = paddingRight;
		hotPointView.setLayoutParams(anchorParentParams);
		hotPointView.requestLayout();
		hotPointView.setListener(this);

		setPlaybackState(PlaybackState.Init);
		gestureSlop = DensityUtil.dpToPx(getContext(), 10);
		// Screen size is measured once here and later used for gesture scaling and surface sizing.
		Point point = DeviceUtils.getRealScreenSize(getContext());
		screenWidth = point.x;
		screenHeight = point.y;
		// The bar's play button stays disabled until onPrepared enables it.
		setLeftPlayBtnEnable(false);
	}

	/**
	 * Field initializers run after the super constructor, so getContext is already set when the
	 * detector is built.
	 */
	private GestureDetector gestureDetector = new GestureDetector(
			getContext(),
			new GestureDetector.SimpleOnGestureListener() {

				private static final int SCROLL_X = 0;
				private static final int SCROLL_Y = 1;
				private int scrollDirection = -1;

				@Override
				public boolean onDown(MotionEvent e) {
					// Each new touch clears the gesture's direction lock and seek target and
					// records the starting volume; audioManager must already be set or this fails.
					scrollDirection = -1;
					seekTarget = -1;
					startVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					return super.onDown(e);
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// A confirmed single tap toggles the bars; the detector waits to rule out a
					// double tap first.
					toggleControls();
					hideHaltFeedback();
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					try {
						// Double tap pauses a playing video or resumes a paused one; a finished
						// video is not restarted this way.
						if (mediaPlayer != null && isPrepared) {
							if (mediaPlayer.isPlaying()) {
								pause();
							} else if (!isPlaybackFinished) {
								wantPlay = true;
								playCurrent();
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
					// 中间播放按钮显示时不响应滑动
					if (playBtn.getVisibility() != VISIBLE) {
						// Offsets are measured from the finger-down point, not per event, so seek
						// and volume follow the whole drag. The first axis to pass gestureSlop
						// locks the gesture to seek or volume until the finger lifts.
						float oY = e2.getY() - e1.getY();
						float oX = e2.getX() - e1.getX();
						if (Math.abs(oX) > Math.abs(oY)) {
							if (Math.abs(oX) > gestureSlop) {
								if (scrollDirection != SCROLL_Y) {
									seekByScroll(oX);
									scrollDirection = SCROLL_X;
								}
							}
						} else {
							if (Math.abs(oY) > gestureSlop) {
								if (scrollDirection != SCROLL_X) {
									adjustVolumeByScroll(oY);
									scrollDirection = SCROLL_Y;
								}
							}
						}
					}
					// Returns false so the scroll is never reported as consumed.
					return false;
				}
			});

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			boolean retVal = gestureDetector.onTouchEvent(event);
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Finger-up or cancel applies any gesture seek, hides the guide container while
				// keeping its hidden flag, and restarts the auto-hide delay.
				finishGestureSeek();
				setGuideHidden(guideHidden);
				scheduleHideControls();
				break;
			}
			return retVal;
		}
	};

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_player_back_btn_container:
			case R.id.video_player_back_btn:
				CourserApplication.getAppDelegate().onEvent("VideoSmall");
				exitFullScreen();
				break;
			case R.id.video_player_controll_play_container:
			case R.id.video_player_controll_play_btn:
				// The same button pauses or plays depending on wantPlay.
				if (wantPlay) {
					wantPlay = false;
					pause();
				} else {
					// On a non-WiFi connection without a local copy, playback waits for the user
					// to confirm in a dialog.
					if (!NetworkUtil.isWifiConnected(getContext())
							&& !hasLocalFile()) {
						DialogUtils
								.showCustomAlertWithFourTexts(
										getContext(),
										"",
										getContext()
												.getString(
														R.string.course_main_dialog_play_non_wifi_title),
										getContext()
												.getString(
														R.string.course_main_dialog_play_non_wifi_ok),
										getContext()
												.getString(
														R.string.course_main_dialog_non_wifi_cancel),
										new ConfirmDialog.OnDialogButtonListener() {

											@Override
											public void onButtonClick(
													ConfirmDialog.DialogButton which) {
												if (which == ConfirmDialog.DialogButton.Ok) {
													wantPlay = true;
													playCurrent();
												}
											}
										});
					} else {
						wantPlay = true;
						playCurrent();
					}
				}
				CourserApplication.getAppDelegate().onEvent("Play");
				break;
			case R.id.video_player_controll_full_screen_container:
			case R.id.video_player_controll_full_screen:
				// The container stays clickable after hideFullScreenButton, so the button's own
				// visibility is checked here.
				if(fullScreenBtn.getVisibility() == View.VISIBLE)
				toggleFullScreen();

				break;
			case R.id.video_player_share_btn_container:
			case R.id.video_player_share_btn:
				// Sharing needs both the course and its image; a dialog that is already showing is
				// not replaced.
				if (selectedCourse == null || umedia == null) {
					return;
				}
				if (shareDialog == null || !shareDialog.isShowing()) {
					shareDialog = DialogUtils
							.showSharedDialog(
									getContext(),
									selectedCourse.video_title,
									getContext()
											.getString(
													R.string.mylexueactivity_share_slogan),
									selectedCourse.share_url, umedia,
									String.valueOf(selectedCourse.video_id),
									CustomSharedView.ShareKind.video);
					if (!shareDialog.isShowing()) {
						shareDialog.show();
					}
				}
				break;
			case R.id.video_player_guide_text:
				if (onForwardListener != null) {
					onForwardListener.onForward(guideLink);
				}
				// Following the guide link also hides the guide for the rest of this playback.
				setGuideHidden(true);
				CourserApplication.getAppDelegate().onEvent("GoGuide");
				break;
			case R.id.video_player_guide_close_container:
				setGuideHidden(true);
				CourserApplication.getAppDelegate().onEvent("CloseGuide");
				break;
			case R.id.video_player_play_btn:
				// With a completed download, the file is checked first; an invalid file shows an
				// error dialog and does not play, and a missing download record ends the click.
				if(hasLocalFile()){
					DownloadInfo downloadInfo = DownloadManager.findFirstByVideoId(videoId);
					if(downloadInfo == null){
						return;
					}
					boolean isValid = FileUtils.isLocalFileValid(videoId, resolveLocalPath(downloadInfo.getDownloadUrl()));
					if(!isValid){
						DialogUtils.showCustomAlertWithNullCheck(getContext(), "", getContext().getString(R.string.course_main_dialog_local_video_file_error), new ConfirmDialog.OnDialogButtonListener() {
							
							@Override
							public void onButtonClick(ConfirmDialog.DialogButton which) {
							}
						});
						break;
					}
				}
				// Same WiFi confirmation as the bar play button, but this path goes through
				// startPlayback, which can also enter full screen.
				if (!NetworkUtil.isWifiConnected(getContext())
						&& !hasLocalFile()) {
					DialogUtils
							.showCustomAlertWithFourTexts(
									getContext(),
									"",
									getContext()
											.getString(
													R.string.course_main_dialog_play_non_wifi_title),
									getContext()
											.getString(
													R.string.course_main_dialog_play_non_wifi_ok),
									getContext()
											.getString(
													R.string.course_main_dialog_non_wifi_cancel),
									new ConfirmDialog.OnDialogButtonListener() {

										@Override
										public void onButtonClick(
												ConfirmDialog.DialogButton which) {
											if (which == ConfirmDialog.DialogButton.Ok) {
												startPlayback();
											}
										}
									});
				} else {
					startPlayback();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 改变进度
	 * 
	 * @param progress
	 */
	private void setProgress(int progress) {
		// The bar takes the given value, but hot points follow the player's real position and are
		// left alone while the user drags.
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
		if (!isSeeking && mediaPlayer != null && hotPointView != null) {
			try {
				hotPointView.setCurrTime(getPlayerCurrentPosition());
			} catch (Exception e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 竖屏时水印的移动范围
	 */
	private void layoutWaterMarkPortrait() {
		// Portrait range: width is the smaller screen side and height is the player's dimension
		// height, each minus the watermark offset, so the text stays inside the video area.
		Point point = DeviceUtils.getRealScreenSize(getContext());
		int xRight = Math.min(point.x, point.y) - waterMarkOffset.x;
		int yDown = getResources().getDimensionPixelSize(
				R.dimen.coursemain_videoplay_height)
				- waterMarkOffset.y;
		waterMark.setMotionRange(0, 0, xRight, yDown);
	}

	/**
	 * 横屏时水印的移动范围
	 */
	private void layoutWaterMarkLandscape() {
		Point point = DeviceUtils.getRealScreenSize(getContext());
		// Landscape range uses the longer screen side for width and the shorter for height.
		int xRight = Math.max(point.x, point.y) - waterMarkOffset.x;
		int yDown = Math.min(point.x, point.y) - waterMarkOffset.y;
		waterMark.setMotionRange(0, 0, xRight, yDown);
	}

	/**
	 * 设置播放状态，初始化、加载、播放、暂停、完成、错误
	 * 
	 * @param state
	 */
	private void setPlaybackState(PlaybackState state) {
		// The no-network view and retry icon are reset first, so only the Error case shows them.
		// Each case passes visibility for the control bar, centre button with mask, buffer spinner
		// and cover.
		noNetView.setVisibility(GONE);
		playBtn.setImageResource(R.drawable.video_details_play_btn_selector);
		switch (state) {
		case Init:
			setControlsVisibility(GONE, VISIBLE, GONE, VISIBLE);
			break;
		case Loading:
			setControlsVisibility(controlBar.getVisibility(), GONE, VISIBLE, GONE);
			break;
		case Playing:
			setControlsVisibility(isFullScreen ? GONE : VISIBLE, GONE, GONE,
					GONE);
			break;
		case Pause:
			// Paused before preparing keeps the cover; once prepared, the frozen frame shows
			// instead.
			setControlsVisibility(VISIBLE, GONE, GONE, isPrepared ? GONE
					: VISIBLE);
			break;
		case Finished:
			playDurationText.setText(EMPTY_TIME);
			setControlsVisibility(GONE, VISIBLE, GONE, GONE);
			break;
		case Error:
			setControlsVisibility(GONE, VISIBLE, GONE, GONE);
			noNetView.setVisibility(VISIBLE);
			playBtn.setImageResource(R.drawable.video_details_retry_btn_selector);
			playBtn.setVisibility(VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置控制栏的显示状态
	 * 
	 * @param controlBarVisibility
	 *            进度条的显示状态
	 * @param playBtnVisibility
	 *            中间开始播放按钮的显示状态
	 * @param bufferPbVisibility
	 *            正在缓冲时，缓冲进度条的显示状态
	 * @param coverVisibility
	 *            封面显示状态
	 */
	private void setControlsVisibility(int controlBarVisibility,
			int playBtnVisibility, int bufferPbVisibility,
			int coverVisibility) {
		// The icon comes from wantPlay, so callers set wantPlay before changing the state.
		controlPlayBtn
				.setImageResource(wantPlay ? R.drawable.sliderbar_pause_btn_selector
						: R.drawable.sliderbar_play_btn_selector);
		controlBar.setVisibility(controlBarVisibility);
		if (isFullScreen) {
			// The title bar follows the control bar only in full screen and is always hidden in
			// the small player.
			titleBar.setVisibility(controlBarVisibility);
		} else {
			titleBar.setVisibility(View.GONE);
		}
		if (controlBarVisibility == GONE) {
			hotPointView.refresh();
		}
		// The dimming mask always shares the centre play button's visibility.
		maskView.setVisibility(playBtnVisibility);
		playBtn.setVisibility(playBtnVisibility);
		setBufferProgressVisisibility(bufferPbVisibility);
		coverView.setVisibility(coverVisibility);
	}

	/**
	 * 播放
	 * 
	 * @param reset
	 *            true：定位到当前进度；false：继续播放
	 */
	private void playOrResume(boolean reset) {
		// With no player or no source it either asks the host for a URL through postPlayEvent or
		// prepares. With an unprepared player it prepares again. A prepared player seeks to
		// currentPosition when reset is true, with onSeekComplete starting it; otherwise it starts
		// at once.
		boolean hasLocalFile = hasLocalFile();
		if (mediaPlayer == null
				|| (TextUtils.isEmpty(videoUrl) && !hasLocalFile)) {
			if (TextUtils.isEmpty(videoUrl) && !hasLocalFile) {
				postPlayEvent();
			} else {
				preparePlayback();
				createProgressHandler();
				if (mediaPlayer != null) {
					setPlaybackState(PlaybackState.Loading);
				}
			}
		} else {
			if (!isPrepared) {
				try {
					preparePlayback();
					createProgressHandler();
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
					onPlaybackError();
				}
			} else if (reset) {
				try {
					mediaPlayer.seekTo(currentPosition);
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
				seekBar.setCanTouch(false);
				if (wantPlay) {
					setPlaybackState(PlaybackState.Loading);
				}
			} else {
				startPlayer();
				isPlaybackFinished = false;
				setPlaybackState(PlaybackState.Playing);
			}
		}
	}

	/**
	 * 根据下载地址得到本地视频文件路径
	 * 
	 * @param url
	 * @return
	 */
	public String resolveLocalPath(String url) {
		String localPath = null;
		// Uses the part after the last '/', so "a/b/v.mp4" gives "v.mp4". The first download
		// directory wins if the file exists there; otherwise the default directory path is
		// returned unchecked, and an empty name gives null.
		if (!android.text.TextUtils.isEmpty(url)) {
			String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
			if (!android.text.TextUtils.isEmpty(fileName)) {
				localPath = new File(StoragePaths.getDownloadDir(false) + fileName).exists()
						? StoragePaths.getDownloadDir(false) + fileName
						: StoragePaths.getDefaultDownloadDir() + fileName;
			}
		}
		return localPath;
	}

	/**
	 * 设置播放状态为加载中
	 */
	public void showLoading() {
		setPlaybackState(PlaybackState.Loading);
	}

	/**
	 * 设置播放状态为Error
	 */
	public void showError() {
		setPlaybackState(PlaybackState.Error);
	}

	private void postPlayEvent() {
		// The event carries the video id as a string key and asks the host to supply what is
		// needed to play this video.
		EventBus.getDefault().post(
				MainActionEvent.build(String.valueOf(videoId),
						MainActionEvent.ActionType.Play));
	}

	private String getLocalPlayPath() {
		// Returns a path only for a download record in the completed status whose file exists;
		// null means play from videoUrl.
		DownloadInfo downloadInfo = DownloadManager.findFirstByVideoId(videoId);
		// 8 为下载完成状态
		if (downloadInfo != null
				&& downloadInfo.getStatus() == 8
				&& !TextUtils.isEmpty(downloadInfo.getVideoFilePath())) {
			File videoFile = new File(downloadInfo.getVideoFilePath());
			if (videoFile.exists()) {
				return videoFile.getAbsolutePath();
			}
		}
		return null;
	}

	private void startPlayer() {
		try {
			// The wake lock, timer, time accounting and start callback run even when the player
			// was already playing, because startPlayer is called from several completion paths.
			if (mediaPlayer != null && isPrepared && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			acquireWakeLock();
			startProgressTimer();
			markPlayStart();
			if (playCompletedListener != null) {
				playCompletedListener.onPlayStarted(videoId);
			}
		} catch (Exception e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
	}

	private void pausePlayer() {
		try {
			// If the pause throws, the player is released as well as stopped, so the next play
			// builds a new one.
			if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			releaseWakeLock();
			stopProgressTimer();
			accumulatePlayTime();
		} catch (Exception e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
			releaseWakeLock();
			stopProgressTimer();
			accumulatePlayTime();
			releasePlayer();
		}
	}

	private int getPlayerCurrentPosition() {
		// Returns 0 when unprepared or when the player throws, so callers never see a position for
		// a player that is not ready.
		try {
			if (mediaPlayer != null && isPrepared) {
				return (int) mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {

		}
		return 0;
	}

	private int getPlayerDuration() {
		try {
			if (mediaPlayer != null && isPrepared) {
				return (int) mediaPlayer.getDuration();
			}
		} catch (Exception e) {

		}
		return 0;
	}

	private void startPlaying() {
		// Unlike playOrResume, an existing player is always re-prepared with the current source;
		// with no source it resets to Init and asks the host for one.
		wantPlay = true;
		if (mediaPlayer == null) {
			play();
		} else {
			boolean hasLocalFile = hasLocalFile();
			if (TextUtils.isEmpty(videoUrl) && !hasLocalFile) {
				try {
					if (isPrepared && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					mediaPlayer.reset();
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
				isPrepared = false;
				setPlaybackState(PlaybackState.Init);
				postPlayEvent();
			} else {
				preparePlayback();
				createProgressHandler();
				if (mediaPlayer != null) {
					setPlaybackState(PlaybackState.Loading);
				}
			}
		}
	}

	private void updateControlBarVisibility() {
		// The bar shows only when neither the centre play button nor the recommendation overlay is
		// on screen.
		if (playBtn.getVisibility() != VISIBLE
				&& recommendView.getVisibility() != VISIBLE) {
			controlBar.setVisibility(VISIBLE);
		} else {
			controlBar.setVisibility(GONE);
		}
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getContext()
					.getSystemService(Context.POWER_SERVICE);
			// A bright-screen lock keeps the display on while playing. It is not reference
			// counted, so one release undoes any number of acquires.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayer");
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void setBufferProgressVisisibility(int visisibility) {
		bufferProgressBar.setVisibility(visisibility);
	}

	private void setLeftPlayBtnEnable(boolean enable) {
		controlPlayContainer.setEnabled(enable);
		controlPlayBtn.setEnabled(enable);
	}

	/**
	 * 展示推荐观看
	 * 
	 * @return 是否已展示
	 */
	private boolean showRecommend() {
		boolean shown = false;
		// Returns whether the overlay was shown; completion exits full screen when it was not.
		if (recommendView.isRecommendAvailable() && !recommendDisabled) {
			recommendView.setVisibility(VISIBLE);
			titleBar.setBackgroundResource(R.color.video_player_title_bar_recommend_color);
			shown = true;
		}
		return shown;
	}

	private RelativeLayout.LayoutParams computeVideoLayout(int widthMode,
			boolean isFullScreen) {
		// Fits the video inside the available box while keeping its aspect ratio: in full screen
		// on a 1920x1080 screen, a 640x480 video gives 1920/640 = 3.0 and 1080/480 = 2.25, so the
		// smaller factor 2.25 yields 1440x1080. A video larger than the box is shrunk by the
		// larger of its overshoot factors instead.
		int screenHor = isFullScreen ? Math.max(screenWidth, screenHeight)
				: Math.min(screenWidth, screenHeight);
		int screenVer = isFullScreen ? Math.min(screenWidth, screenHeight)
				: (heightRatio > 0 ? (int) (screenHor * heightRatio) : getContext()
						.getResources().getDimensionPixelSize(
								R.dimen.coursemain_videoplay_height));
		try {
			if (mediaPlayer != null && isPrepared && screenHor > 0
					&& screenVer > 0) {
				int videoWidth = mediaPlayer.getVideoWidth();
				int videoHeight = mediaPlayer.getVideoHeight();
				float radio = 1f;
				if (LogUtils.debugEnabled) {
					LogUtils.debug(TAG, "video width=" + videoWidth + "; height="
							+ videoHeight);
				}
				if (videoWidth > screenHor || videoHeight > screenVer) {
					float d1 = (float) videoWidth / screenHor;
					float d2 = (float) videoHeight / screenVer;
					radio = Math.max(d1, d2);
					if (radio > 0) {
						screenHor = (int) Math.ceil(videoWidth / radio);
						screenVer = (int) Math.ceil(videoHeight / radio);
					}
				} else {
					if (videoWidth > 0 && videoHeight > 0) {
						float d1 = (float) screenHor / videoWidth;
						float d2 = (float) screenVer / videoHeight;
						radio = Math.min(d1, d2);
						screenHor = (int) Math.ceil(videoWidth * radio);
						screenVer = (int) Math.ceil(videoHeight * radio);
					}
				}
			}
		} catch (Exception e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
		return new RelativeLayout.LayoutParams(screenHor, screenVer);
	}

	/**
	 * 根据手势滑动 快进/快退
	 * 
	 * @param px
	 *            滑动的像素
	 */
	private void seekByScroll(float px) {
		if (isPlaybackFinished) {
			return;
		}
		// Scales the drag to time: in full screen with width 1080, a 900 px drag gives 900/9 = 100
		// and 100 * 600000 / 1080 ≈ 55555 ms added to a 600000 ms video, then clamped to
		// 0..duration.
		float fragment = px / 9;
		int screenHor = isFullScreen ? screenWidth : screenHeight;
		if (duration > 0 && screenHor > 0) {
			gestureContainer.setVisibility(VISIBLE);
			seekTarget = currentPosition + (int) (fragment * duration / screenHor);
			seekTarget = seekTarget < 0 ? 0 : (seekTarget > duration ? duration : seekTarget);
			int maxProgress = seekBar.getMax();
			long seekProgress = (seekBar.getMax() * seekTarget) / duration;
			// The preview bar position is capped at 98% of the bar maximum, matching the time cap
			// in finishGestureSeek.
			seekProgress = seekProgress > (maxProgress * 0.98) ? (int) (maxProgress * 0.98) : seekProgress;
			String durationTxt = String.format(PROGRESS_FORMAT, ConvertUtils.formatDuration(seekTarget),
					ConvertUtils.formatDuration(duration));
			playDurationText.setText(ConvertUtils.formatDuration(seekTarget));
			playingProgressText.setText(durationTxt);
			setProgress((int) seekProgress);
			gestureTipText.setText(durationTxt);
			if (fragment > 0) {
				gestureIcon.setImageResource(R.drawable.play_gesture_forward);
			} else {
				gestureIcon.setImageResource(R.drawable.play_gesture_backoff);
			}
		}
	}

	/**
	 * 根据手势滑动 调整音量
	 * 
	 * @param px
	 *            滑动的像素
	 */
	private void adjustVolumeByScroll(float px) {
		// Vertical travel is scaled by the screen width in full screen, or by the small player's
		// height in portrait.
		int screenHor = isFullScreen ? screenWidth
				: (heightRatio > 0 ? (int) (screenWidth * heightRatio)
						: getContext().getResources().getDimensionPixelSize(
								R.dimen.coursemain_videoplay_height));
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (screenHor > 0 && max > 0) {
			gestureContainer.setVisibility(VISIBLE);
			// Dragging up gives a negative offset and raises the volume: with max 15, start 7,
			// height 1080 and a -540 px drag, 7 - (int)(-7.5) = 14, shown as 100 * 14 / 15 = 93 %.
			float volume = startVolume - (int) (max * px / screenHor);
			if (volume < 0) {
				volume = 0;
			} else if (volume > max) {
				volume = max;
			}
			int fragment = (int) (100 * volume / max);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) volume, 0);
			gestureTipText.setText(fragment + " %");
			if (volume > 0) {
				gestureIcon.setImageResource(R.drawable.play_gesture_voice);
			} else {
				gestureIcon.setImageResource(R.drawable.play_gesture_quiet);
			}
		}
	}

	private void hideRecommend() {
		// Hiding the overlay also restores the title bar's normal colour.
		if (recommendView.getVisibility() == VISIBLE) {
			recommendView.setVisibility(GONE);
			titleBar.setBackgroundResource(R.color.video_player_title_bar_color);
		}
	}

	/**
	 * 设置地址
	 * 
	 * @param videoUrl
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * 设置背景图片以及标题
	 * 
	 * @param url
	 * @param title
	 */
	public void setCoverAndTitle(String url, String title) {
		coverUrl = url;
		// The cover stays hidden only while a prepared player is playing; in every other case the
		// state returns to Init.
		if (TextUtils.isEmpty(coverUrl)) {
			coverView.setVisibility(View.GONE);
			setPlaybackState(PlaybackState.Init);
		} else {
			try {
				if (mediaPlayer != null && isPrepared
						&& mediaPlayer.isPlaying()) {
					coverView.setVisibility(View.GONE);
				} else {
					coverView.setVisibility(View.VISIBLE);
					setPlaybackState(PlaybackState.Init);
				}
			} catch (Exception ex) {
				if (LogUtils.debugEnabled) {
					ex.printStackTrace();
				}
			}
		}
		ImageLoaderHelper.getInstance().displayImage(coverView, coverUrl, 0);

		titleText.setText(title);
	}

	/**
	 * 准备播放
	 * 
	 * @param videoUrl
	 * @param play 是否需要播放
	 * @param coverUrl
	 * @param title
	 */
	public void reinitialize(String videoUrl, boolean play, String coverUrl, String title) {
		// Resets all playback state for a new video and puts a fresh SurfaceView at index 0,
		// behind every overlay. Because videoUrl is nulled first, setRealVideoId always stores the
		// new URL and prepares when the surface is ready and play is true.
		wantPlay = play;
		this.videoUrl = null;
		isPrepared = false;
		isPlaybackFinished = false;
		videoId = 0;
		this.coverUrl = null;
		currentPosition = 0;
		duration = 0;
		fullScreenEntryHidden = false;
		if (surfaceView != null && surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
			surfaceView = null;
		}
		surfaceView = new SurfaceView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		addView(surfaceView, 0, params);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// Older platforms need the push-buffers surface type for video output.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceView.setOnTouchListener(touchListener);
		surfaceView.setClickable(true);

		// Duration is 0 here, so this shows the empty time texts and a zero bar.
		updateProgressUi();
		setCoverAndTitle(coverUrl, title);
		setRealVideoId(videoUrl);
	}

	/**
	 * 重置playtime
	 */
	private void resetPlayTotalTime() {
		playTotalTime = 0;
	}

	/**
	 * 释放播放器
	 */
	private void releasePlayer() {
		// Listeners are detached before release so the old player's callbacks no longer reach this
		// view. The release runs on a background thread, and the flags are reset at once so the
		// next play prepares a new player.
		if (mediaPlayer != null) {
			try {
				if (isPrepared) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
			} catch (Exception e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			detachPlayerListeners();
			final IMediaPlayer playerToRelease = mediaPlayer;
			releasingPlayer = playerToRelease;
			// 在后台线程释放播放器
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (playerToRelease != null) {
							playerToRelease.release();
						}
					} catch (Exception ex) {
						if (LogUtils.debugEnabled) {
							ex.printStackTrace();
						}
					}
					releasingPlayer = null;
				}
			});
		}
		isPrepared = false;
		wantPlay = false;
		endingGuideShown = false;
		guideHidden = false;
		mediaPlayer = null;
		stopProgressTimer();
	}

	private void updateProgressUi() {
		// Bar position = max * position / duration: 150000 ms of 600000 ms on a bar of max 100
		// gives 25.
		if (duration > 0) {
			long seekProgress = (seekBar.getMax() * currentPosition) / duration;
			playDurationText.setText(ConvertUtils
					.formatDuration(currentPosition));
			playingProgressText.setText(String.format(PROGRESS_FORMAT,
					ConvertUtils.formatDuration(currentPosition),
					ConvertUtils.formatDuration(duration)));
			setProgress((int) seekProgress);
		} else {
			playDurationText.setText(EMPTY_TIME);
			playingProgressText.setText(EMPTY_TIME_TOTAL);
			setProgress(0);
		}
	}

	private void showHaltFeedback(String videoIpAddress) {
		// Shown once per instance, filled with the user id, current time, video id, server address
		// and network type, and hidden after guideWindowMillis.
		if (haltFeedbackView != null
				&& haltFeedbackView.getVisibility() == View.GONE
				&& !haltFeedbackShown) {
			haltFeedbackShown = true;
			haltFeedbackView.setVisibility(View.VISIBLE);
			haltFeedbackView.setRequestParams(SignInUser.getInstance()
					.getDisplayUid(), DateUtils.formatDateTime(System
					.currentTimeMillis()), String.valueOf(videoId),
					videoIpAddress, false,
					NetworkUtil.getNetworkType(getContext()));

			// auto hide feedback.
			removeCallbacks(hideFeedbackRunnable);
			postDelayed(hideFeedbackRunnable, guideWindowMillis);
		}
	}

	private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
			// Buffering start and end switch between the loading and playing overlays.
			switch (what) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				LogUtils.debug("ijkmedia",
						String.format(Locale.getDefault(),
								"MEDIA_INFO_BUFFERING_START (%d , %d)", what,
								extra));
				setPlaybackState(PlaybackState.Loading);
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				LogUtils.debug("ijkmedia",
						String.format(Locale.getDefault(),
								"MEDIA_INFO_BUFFERING_END (%d , %d)", what,
								extra));
				setPlaybackState(PlaybackState.Playing);
				break;
			case 704: // 缓冲停滞
				LogUtils.debug("ijkmedia",
						String.format(Locale.getDefault(),
								"MEDIA_INFO_BUFFERING_HALT (%d , %d)", what,
								extra));
				if (mediaPlayer instanceof IjkMediaPlayer) {
					// Only the ijk player exposes the server address that the feedback panel
					// sends.
					String videoIpAddress = ((IjkMediaPlayer) mediaPlayer)
							.getVideoIpAddress();
					showHaltFeedback(videoIpAddress);
				}
				break;
			}
			return false;
		}
	};
	private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer iMediaPlayer) {
			if (LogUtils.debugEnabled) {
				LogUtils.error(TAG, "onCompletion duration=" + duration
						+ " currentPosition=" + currentPosition);
			}
			// Offline without a local copy, a completion more than two seconds before the end
			// counts as an error: at 50000 ms of 60000 ms, 52000 < 60000, so the player is
			// released instead of finishing.
			if(getContext() != null && !NetworkUtil.isNetworkAvailable(getContext()) && !hasLocalFile()){//未联网且无缓存
				if(currentPosition + 2000 < duration){//证明播放未结束
					onPlaybackError();
					return;
				}
			}
			updateEndingGuide(true);
			accumulatePlayTime();
			stopProgressTimer();
			if (playCompletedListener != null
					&& playCompletedListener.isSequenceMode()) {
				// In sequence mode the last video restarts from zero with wantPlay set, so
				// onSeekComplete starts it; any other video hands over to playNext.
				if (playCompletedListener.isLastVideo(videoId)) {
					wantPlay = true;
					try {
						mediaPlayer.seekTo(0);
						setProgress(0);
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
					seekBar.setCanTouch(false);
					setPlaybackState(PlaybackState.Loading);
				} else {
					playCompletedListener.playNext(videoId);
				}
			} else {
				// A single video ends here: the flags are marked finished, then the recommendation
				// overlay shows if available, else full screen is left.
				isPlaybackFinished = true;
				wantPlay = false;
				currentPosition = 0;
				maxProgress = duration;
				setProgress(0);
				seekBar.setCanTouch(true);
				stopProgressTimer();
				setPlaybackState(PlaybackState.Finished);
				if (showRecommend()) {
					CourserApplication.getAppDelegate().onEvent("CourseRecommendation");
					if (isFullScreen) {
						titleBar.setVisibility(VISIBLE);
					}
					controlBar.setVisibility(GONE);
					hotPointView.refresh();
					playBtn.setVisibility(GONE);
				} else {
					exitFullScreen();
				}
				// The play record is reported before resetPlayTotalTime below, because it reads
				// the accumulated watch time.
				reportPlayRecord();
				EventBus.getDefault().post(
						VideoPlayProgressEvent.build(videoId,
								duration, PlaybackState.Finished));
			}
			resetPlayTotalTime();
			if(isOsdShown){
				waterMark.cancelMoveTask();
			}
		}
	};

	/**
	 * 更新片尾引导
	 * 
	 * @param finished
	 */
	private void updateEndingGuide(boolean finished) {
		// Only links starting with the checked prefix have an ending guide. A finish clears the
		// user's hide choice; otherwise the guide appears in the final window: with 600000 ms
		// total, position 592000 leaves 8000 ≤ 10000, so it shows and the control bar hides.
		if (!TextUtils.isEmpty(guideLink)
				&& guideLink.startsWith("lexuegaokao://")) {
			if (finished) {
				guideHidden = false;
				if (guideContainer.getVisibility() == VISIBLE) {
					guideContainer.setVisibility(View.GONE);
				}
			} else if (guideHidden) {
				setGuideHidden(guideHidden);
			} else if (currentPosition > 0
					&& duration - currentPosition >= 0
					&& duration - currentPosition <= guideWindowMillis) {
				if (guideContainer.getVisibility() != View.VISIBLE
						&& !guideHidden && !isSeeking) {
					CourserApplication.getAppDelegate().onEvent("EndingGuide");
					// After being shown once, the guide returns only while the control bar is
					// hidden.
					if (!endingGuideShown
							|| controlBar.getVisibility() != VISIBLE) {
						endingGuideShown = true;
						guideContainer.setVisibility(VISIBLE);
						if (controlBar.getVisibility() == VISIBLE) {
							hideControls();
						}
					}
				}
			} else {
				if (guideContainer.getVisibility() == VISIBLE) {
					guideContainer.setVisibility(View.GONE);
				}
				// Outside the final window the flag resets, so seeking back in and out shows the
				// guide again.
				endingGuideShown = false;
			}
		}
	}

	/**
	 * 是否隐藏引导
	 * 
	 * @param hidden
	 */
	private void setGuideHidden(boolean hidden) {
		// Always hides the container and records the choice; callers pass the current guideHidden
		// to hide it without changing that choice.
		if (guideContainer.getVisibility() != View.GONE) {
			guideContainer.setVisibility(GONE);
		}
		this.guideHidden = hidden;
	}

	public void applyPlayerConfig(PlayerConfig config) {
		// Defaults apply when config is null. Signed-in users are marked with their uid, others
		// with the last osdMaxLength characters of the device id, and a refresh interval of zero
		// or less means 60000 ms, while 30 means 30000 ms.
		int osdMaxLength = 10;
		int osdRefreshInterval = 60;
		float osdAlpha = 0.20f;
		float newAlpha = 0.01f;
		if (config != null){
			isOsdShown = config.isOSDShown();
			osdMaxLength = config.getOsdMaxLength();
			osdRefreshInterval = config.getOsdRefreshInterval();
			osdAlpha = config.getOsdAlpha();
			newAlpha = OnlineConfigHelper.getInstance().getFloatConfig(getContext(), OnlineConfigHelper.getInstance().osdAlphaNewKey, 0.01f);
		}
		if (isOsdShown) {
			String osdContent;
			if (SignInUser.getInstance().isSignIn()) {
				osdContent = String.valueOf(SignInUser.getInstance()
						.getDisplayUid());
			} else {
				String rawContent = DeviceUtils.getDeviceId(getContext());
				osdContent = rawContent.substring(rawContent.length()
						- osdMaxLength, rawContent.length());
			}
			markGrid = (MarkGridView) findViewById(R.id.mgv_mark);
			markGrid.setVisibility(View.VISIBLE);
			// Grid of marks is 3x3 in portrait; setFullScreen switches it to 3x4 in landscape.
			markGrid.setGridSize(3,3);
			markGrid.setMarkSign(osdContent);
			markGrid.setAlpha(newAlpha);
			markGrid.refresh();
			
			waterMark = (AutoMoveTextView) findViewById(R.id.tv_student_sign);
			waterMark.setVisibility(View.VISIBLE);
			waterMark.setText(osdContent);
			waterMarkOffset = AnimationUtil.getViewOffset(waterMark);
			waterMark.setFirstDelay(0);
			waterMark
					.setInterval(osdRefreshInterval <= 0 ? 60000
							: osdRefreshInterval * 1000);
			waterMark.setAlpha(osdAlpha);
			layoutWaterMarkPortrait();
			waterMark.scheduleMove();
		}
	}

	private void reportPlayRecord() {
		// Sends duration and watched time in seconds for the current video, only for signed-in
		// users; watched time comes from playTotalTime, which completion resets afterwards.
		if (videoId >= 0 && SignInUser.getInstance().isSignIn()) {
			RequestHelper.sendRequest(
					String.format(
							ApiUrls.videoProgressUrl,
							videoId,
							SignInUser.getInstance().getSessionId(),
							getDuration() / 1000,
							getPlayTotalTime() / 1000,
							getDuration() / 1000),
					getContext());
		}
	}

	private void markPlayStart() {
		playStartTime = System.currentTimeMillis();
	}

	private void accumulatePlayTime() {
		// Adds the open interval once: a start at 10000 and a pause at 25000 add 15000 ms, and
		// zeroing the start keeps repeated calls from counting it twice.
		if (playStartTime > 0) {
			playTotalTime += System.currentTimeMillis() - playStartTime;
			playStartTime = 0;
		}
	}

	private void clearGuideHidden() {
		setGuideHidden(false);
	}

	/**
	 * 创建更新播放进度的Handler
	 */
	private void createProgressHandler() {
		// The Handler binds to the looper of the thread that creates it, and a new one replaces
		// the old on every prepare. Each tick reads position and duration, raises maxProgress,
		// refreshes the bar and guide, and posts a progress event for ids above zero.
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (mediaPlayer == null || !isPrepared
							|| isPlaybackFinished) {
						return;
					}
					if (!mediaPlayer.isPlaying()) {
						return;
					}
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
					return;
				}
				try {
					currentPosition = getPlayerCurrentPosition();
					duration = getPlayerDuration();
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
				maxProgress = maxProgress < currentPosition ? currentPosition
						: maxProgress;
				updateProgressUi();
				updateEndingGuide(false);
				if (videoId > 0) {
					hotPointView.setTotalDuration(duration);
					if (LogUtils.debugEnabled) {
						LogUtils.debug("Main Progress", String.format(
								"id = %d progress = %d", videoId,
								currentPosition));
					}
					EventBus.getDefault().post(
							VideoPlayProgressEvent.build(videoId,
									currentPosition));
				}
			}
		};
	}
	
	/**
	 * 更新相关推荐的数据
	 */
	public void updateRecommend(int videoId, String title, String coverUrl) {
		recommendView.update(videoId, title, coverUrl);
	}

	/**
	 * 播放指定视频
	 * @param videoId
	 * @param videoFilePath
	 * @param videoCoverUrl
	 * @param videoTitle
	 * @param playPosition
	 */
	public void playVideo(int videoId, String videoFilePath, String videoCoverUrl,
			String videoTitle, int playPosition) {
		wantPlay = true;
		isPlaybackFinished = false;
		// Replaying the same id restarts from zero through a seek; a new id stores its URL and
		// start position, clears the progress texts and re-prepares through startPlaying.
		if (this.videoId == videoId) {
			currentPosition = 0;
			playOrResume(true);
		} else {
			this.videoId = videoId;// 视频ID
			this.videoUrl = videoFilePath;// 视频地址
			this.currentPosition = playPosition;// 播放进度
			seekBar.setProgress(0);// 进度条的值
			playDurationText.setText(EMPTY_TIME);// 进度时长
			playingProgressText.setText(EMPTY_TIME_TOTAL);// 当前播放时间/总时间
			setCoverAndTitle(videoCoverUrl, videoTitle);
			startPlaying();
		}
	}

	@Override
	public void seekToChapter(CourseChapter anchor) {
		if (anchor != null && hotPointView != null) {
			// Posts the anchor time in seconds as a change event, which this view's onEvent
			// applies when its key equals String.valueOf(videoId), and in milliseconds as a
			// progress event for other listeners.
			EventBus.getDefault().post(
					VideoPlayChangeProgressEvent.build(anchor.video_id,
							anchor.anchor_time));
			EventBus.getDefault().post(
					VideoPlayProgressEvent.build(anchor.video_id,
							anchor.anchor_time * 1000));
			hotPointView.refresh();
		}
	}

	@Override
	public void onChapterChanged(CourseChapter anchor) {
		scheduleHideControls();
	}

	public void setGuide(String content, String url) {
		this.guideContent = content;
		this.guideLink = url;
		// The link is kept for the guide click and for updateEndingGuide's prefix check.
		guideText.setText(this.guideContent);
	}

	/**
	 * 继续播放
	 */
	public void play() {
		playCurrent();
	}

	public void enableRecommend() {
		this.recommendDisabled = false;
	}

	public void disableRecommend() {
		this.recommendDisabled = true;
		// A recommendation overlay already on screen is replaced by the plain finished state.
		if (recommendView.getVisibility() == VISIBLE) {
			hideRecommend();
			setPlaybackState(PlaybackState.Finished);
		}
	}

	public void hideFullScreenEntry() {
		// The flag blocks enterFullScreen; INVISIBLE keeps the container's space in the bar.
		fullScreenEntryHidden = true;
		fullScreenContainer.setVisibility(INVISIBLE);
	}

	public void hideFullScreenButton() {
		if (fullScreenBtn != null) {
			fullScreenBtn.setVisibility(View.GONE);
		}
	}

	public void showFullScreenEntry() {
		fullScreenEntryHidden = false;
		fullScreenContainer.setVisibility(VISIBLE);
	}

	public void resetToInit() {
		wantPlay = false;
		setPlaybackState(PlaybackState.Init);
	}

	public void setFullScreen(boolean isFullScreen) {
		// Surface size, bar texts, watermark range and mark grid all follow the new mode. Full
		// screen shows the bar and title and starts the auto-hide; the small player restores
		// normal texts and closes any share dialog.
		setGuideHidden(guideHidden);
		this.isFullScreen = isFullScreen;
		RelativeLayout.LayoutParams params = computeVideoLayout(1, this.isFullScreen);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
		if (!this.isFullScreen) {
			updateControlBarVisibility();
			fullScreenBtn.setImageResource(R.drawable.sliderbar_fullscreen_selector);
			titleBar.setVisibility(View.GONE);
			playingProgressText.setVisibility(View.VISIBLE);
			playDurationText.setVisibility(View.GONE);
			fullDurationText.setVisibility(View.GONE);
			CourserApplication.getAppDelegate().onEvent("VideoSmall");
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		} else {
			controlBar.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
			if (controlBar.getVisibility() == View.VISIBLE) {
				scheduleHideControls();
			}
			fullScreenBtn.setImageResource(R.drawable.sliderbar_restorescreen_selector);
			titleBar.setVisibility(View.VISIBLE);
			playingProgressText.setVisibility(View.GONE);
			playDurationText.setVisibility(View.VISIBLE);
			fullDurationText.setVisibility(View.VISIBLE);
		}
		if (isOsdShown) {
			if (this.isFullScreen) {
				layoutWaterMarkLandscape();
			} else {
				layoutWaterMarkPortrait();
			}
			// The watermark jumps at once into the new range rather than waiting for its next
			// interval.
			waterMark.moveNow();
		}
		hotPointView.refresh();
		hotPointView.setVisibility(!this.isFullScreen ? View.GONE : View.VISIBLE);
		recommendView.setFullScreen(isFullScreen);
		if (isOsdShown) {
			if (isFullScreen) {
				markGrid.setGridSize(3, 4);
			} else {
				markGrid.setGridSize(3, 3);
			}
			markGrid.refresh();
		}
	}

	public void onResume() {
		// In full screen the bars come back; without a player the state returns to Init, or to
		// Playing when a replay was pending, and that pending flag is consumed.
		setGuideHidden(guideHidden);
		if (isFullScreen) {
			playBtn.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			controlBar.setVisibility(View.VISIBLE);
		}
		if (mediaPlayer == null && replayPending) {
			setPlaybackState(PlaybackState.Playing);
			replayPending = false;
		} else if (mediaPlayer == null) {
			setPlaybackState(PlaybackState.Init);
		}
		updateControlBarVisibility();
	}

	public void onPause() {
		// Saves position and duration while playing, then pauses. A player that never finished
		// preparing, or one in a pending replay, is released so resume prepares again.
		wantPlay = false;
		setLeftPlayBtnEnable(true);
		if (mediaPlayer != null) {
			if (isPrepared) {
				try {
					if (mediaPlayer.isPlaying()) {
						currentPosition = getPlayerCurrentPosition();
						duration = getPlayerDuration();
						hotPointView.setTotalDuration(duration);
					}
				} catch (Exception e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			setPlaybackState(PlaybackState.Pause);
			pausePlayer();
		}
		if (replayPending || !isPrepared) {
			releasePlayer();
		}
		stopProgressTimer();
		releaseWakeLock();
		setGuideHidden(guideHidden);
	}

	public void onDestroy() {
		// Counts watched time, releases the player and removes the surface so a later reinitialize
		// adds a new one.
		accumulatePlayTime();
		releasePlayer();
		if (surfaceView != null && surfaceView.getParent() != null) {
			((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
			surfaceView = null;
		}
		hideHaltFeedback();
	}

	public void onStop() {
		releasePlayer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Unregistering first keeps a repeated attach from registering this view twice.
		EventBus bus = EventBus.getDefault();
		bus.unregister(this);
		bus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		// Detaching stops playback and unbinds the info panel from the released player.
		releasePlayer();
		setBufferProgressVisisibility(GONE);
		if (hudView != null) {
			hudView.setMediaPlayer(null);
			hudView = null;
		}
		super.onDetachedFromWindow();
	}

	public void onEvent(VideoPlayChangeProgressEvent event) {
		if (event != null
				&& String.valueOf(videoId).equals(event.getEventKey())) {
			// The event time is in seconds and one second is added: 30 becomes 31000 ms. The view
			// then seeks there and plays.
			currentPosition = (event.currentPosition + 1) * 1000;
			if (LogUtils.debugEnabled) {
				LogUtils.debug("Progress",
						String.format("id = %d progress = %d", videoId,
								currentPosition));
			}
			wantPlay = true;
			isPlaybackFinished = false;
			playOrResume(true);
		}
	}

	public void onEvent(VisibleHideEvent event) {
		try {
			// Pauses only when a prepared player is actually playing.
			if (event == null || mediaPlayer == null || !isPrepared) {
				return;
			}
			if (!mediaPlayer.isPlaying()) {
				return;
			}
		} catch (Exception e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
			return;
		}
		pause();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up only after inflation, when the children exist.
		initViews();
	}

	public void enterFullScreen() {
		// Only enters full screen when the entry is not hidden and the view is not already full
		// screen.
		if (!fullScreenEntryHidden && !isFullScreen) {
			toggleFullScreen();
		}
	}

	public interface OnActionListener {
		void onAction();
	}

	public interface OnScreenChangedListener {
		void onScreenChanged(boolean isFullScreen);
	}

	public void setOnScreenChangedListener(
			OnScreenChangedListener onScreenChangedListener) {
		this.onScreenChangedListener = onScreenChangedListener;
	}

	public interface OnForwardListener {
		void onForward(String uriString);
	}

	public void setOnForwardListener(OnForwardListener onForwardListener) {
		this.onForwardListener = onForwardListener;
	}

	public interface OnBarVisibleChangedListener {
		void onBarVisibleChanged(int visibility);
	}

	public void setOnBarVisibleChangedListener(
			OnBarVisibleChangedListener barVisibleListener) {
		this.barVisibleListener = barVisibleListener;
	}

	public boolean isFullScreenEntryHidden() {
		return fullScreenEntryHidden;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getCurrentPosition() {
		// Reports 0 once finished or when the position equals the duration, so a saved resume
		// point never sits at the very end.
		return isPlaybackFinished
				|| (currentPosition > 0 && currentPosition == duration) ? 0
				: currentPosition;
	}

	public int getMaxProgress() {
		// Furthest position watched, never below the current one.
		return maxProgress < currentPosition ? currentPosition : maxProgress;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isPlayRequested() {
		// True only when playback was requested and a URL is set.
		return wantPlay && !TextUtils.isEmpty(videoUrl);
	}

	public void setRealVideoId(String videoUrl) {
		// Only a changed URL is stored, and it prepares immediately only when the surface exists
		// and play was requested.
		if (this.videoUrl == null || !this.videoUrl.equals(videoUrl)) {
			this.videoUrl = videoUrl;
			if (isSurfaceReady && wantPlay) {
				preparePlayback();
				createProgressHandler();
			}
		}
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	public void setHeightRatio(double heightRatio) {
		// A changed ratio triggers a new measure, which applies it.
		if (heightRatio != this.heightRatio) {
			this.heightRatio = heightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The small player's height is forced to width times the ratio: 1080 px wide at 0.5625
		// gives 607 px. Full screen keeps the parent's measure.
		if (this.heightRatio > 0) {
			if (!isFullScreen) {
				int heightSize;
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				heightSize = (int) (widthSize * this.heightRatio);
				super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						heightSize, MeasureSpec.EXACTLY));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setAnchors(List<CourseChapter> anchors) {
		// An empty or null list leaves the existing anchors in place.
		if (anchors != null && anchors.size() > 0) {
			hotPointView.setAnchors(anchors);
		}
	}

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	public void setSelectedCourse(Course selectedCourse) {
		this.selectedCourse = selectedCourse;
	}

	public Course getSelectedCourse() {
		return selectedCourse;
	}

	public UMImage getUmedia() {
		return umedia;
	}

	public void setUmedia(UMImage umedia) {
		this.umedia = umedia;
	}

	public int getPlayTotalTime() {
		return playTotalTime;
	}

	public void setOnPlayCompletedListener(
			OnPlayCompletedListener onPlayCompletedListener) {
		this.playCompletedListener = onPlayCompletedListener;
	}

	/**
	 * The panel is bound to a player only when preparePlayback next creates one.
	 */
	public void setHudView(TableLayout layout) {
		hudView = new MediaInfoPanel(getContext(), layout);
	}

	/**
	 * Completion uses isSequenceMode, isLastVideo and playNext to decide whether to loop, advance
	 * or finish; onPlayStarted is called on every startPlayer.
	 */
	public interface OnPlayCompletedListener {
		boolean isSequenceMode();

		boolean playNext(int fromVideoId);

		boolean isLastVideo(int videoId);

		void onPlayStarted(int videoId);
	}

	public AutoMoveTextView getWaterMark() {
		return waterMark;
	}
}
