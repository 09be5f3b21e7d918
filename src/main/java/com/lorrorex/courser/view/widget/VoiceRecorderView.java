/*
 * A hold-to-record voice panel. Pressing the record area starts recording to a new audio file and
 * releasing it stops recording; the clip can then be played, paused, deleted or confirmed.
 * RecordState drives the UI: setState redraws only on a real change, and updateViews resets every
 * control before applying the layout for the current state. A CountDownTimer posts tick and finish
 * messages to a Handler, which polls the recorder's elapsed time or the player's position and
 * stops recording at maxDurationSec. While the view is attached, amplitude events from EventBus
 * set the level of the VoiceSimulateView during recording.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.chat.AudioAmplitudeEvent;
import com.lorrorex.courser.chat.AudioRecorderHelper;
import com.lorrorex.courser.util.AudioPlayer;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 语音录制视图
 */
public class VoiceRecorderView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Normal flow is Init, Recording, RecordFinish, then Playing and PlayPause or PlayFinish. A
	 * confirmed delete returns to Init.
	 */
	public static enum RecordState {
		Init, Recording, RecordFinish, Playing, PlayPause, PlayFinish
	}

	/**
	 * onRecordComplete fires only for clips longer than one second. onRecordDeleted receives the
	 * path from before it was cleared.
	 */
	public static interface RecordListener {
		void onRecordComplete(String filePath);

		void onRecordDeleted(String filePath);

		void onConfirm();
	}

	/**
	 * The bundle key that carries CMD_TICK or CMD_FINISH from the timer to the handler.
	 */
	private static final String COMMAND_KEY = "cmd";
	private static final int CMD_TICK = 1;
	private static final int CMD_FINISH = 2;

	private static final int TICK_INTERVAL_MS = 200;

	private View recordFuncView;
	private View playFuncView;
	private View stopFuncView;
	private TextView tipText;
	private AudioProgressView progressView;
	private Button deleteButton;
	private Button finishButton;
	private VoiceSimulateView simulateView;
	private RecordListener listener;
	private String filePath;
	private long recordDuration;
	private long playPosition;
	private RecordState state = RecordState.Init;
	private CountDownTimer timer;
	private int maxDurationSec = 60; // 最大录制时间
	private View remainTimeContainer;
	private TextView remainTimeText;

	private int toSeconds(long milliseconds) {
		// Integer division truncates, so 2500 ms becomes 2.
		return (int) milliseconds / 1000;
	}

	public VoiceRecorderView(Context context) {
		super(context);
		initViews();
		updateViews();
	}

	public VoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		updateViews();
	}

	public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		updateViews();
	}

	private void updateViews() {

		// Defaults: every function view is hidden, the delete button is grey and not clickable,
		// and the finish button shows the cancel label. Each case below only turns on what its
		// state needs.
		recordFuncView.setVisibility(View.INVISIBLE);
		playFuncView.setVisibility(View.INVISIBLE);
		stopFuncView.setVisibility(View.INVISIBLE);
		deleteButton.setClickable(false);
		deleteButton.setTextColor(0xff808080);
		finishButton.setText("取消");

		progressView.setVisibility(View.INVISIBLE);
		tipText.setText("");
		tipText.setVisibility(View.VISIBLE);

		switch (state) {
		case Init:
			recordFuncView.setVisibility(View.VISIBLE);
			tipText.setText(R.string.voice_recorder_press_to_record);
			break;
		case Recording:
			recordFuncView.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.INVISIBLE);
			break;
		case RecordFinish:
		case PlayFinish: // 播放完成
			playFuncView.setVisibility(View.VISIBLE);
			deleteButton.setClickable(true);
			deleteButton.setTextColor(0xff0099ff);
			finishButton.setText("完成");
			tipText.setText(DateUtils.formatSecondsQuote(toSeconds(recordDuration)));
			break;
		case Playing:
			stopFuncView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			// Fraction of the clip played, for example 15000 of 30000 ms gives 0.5.
			progressView.setProgress(playPosition * 1f / recordDuration);
			deleteButton.setClickable(true);
			deleteButton.setTextColor(0xff0099ff);
			finishButton.setText("完成");
			tipText.setText(DateUtils.formatSecondsQuote(toSeconds(playPosition)));
			break;
		case PlayPause:
			playFuncView.setVisibility(View.VISIBLE);
			deleteButton.setClickable(true);
			deleteButton.setTextColor(0xff0099ff);
			finishButton.setText("完成");
			tipText.setText(DateUtils.formatSecondsQuote(toSeconds(recordDuration)));
			break;
		}
	}

	private void initViews() {

		LayoutInflater.from(getContext()).inflate(R.layout.view_shared_voicerecorderview, this);

		recordFuncView = findViewById(R.id.voice_record_func_view);
		recordFuncView.setOnClickListener(this);

		playFuncView = findViewById(R.id.voice_play_func_view);
		playFuncView.setOnClickListener(this);

		stopFuncView = findViewById(R.id.voice_stop_func_view);
		stopFuncView.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.btDelete);
		finishButton = (Button) findViewById(R.id.btFinish);
		deleteButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.voice_record_tip_text);

		// This listener returns false, so the view's own click handling still receives the touch
		// events.
		recordFuncView.setOnTouchListener(touchListener);

		progressView = (AudioProgressView) findViewById(R.id.voice_play_progress);

		simulateView = (VoiceSimulateView) findViewById(R.id.voice_simulate);
		remainTimeContainer = findViewById(R.id.record_remain_time_container);
		remainTimeText = (TextView) findViewById(R.id.record_remain_time);
	}

	/**
	 * This view's listener is set on the shared player before play, so completion and error
	 * callbacks come back here.
	 */
	private void startPlayback() {
		playPosition = 0;
		AudioPlayer.getInstance().setListener(playerListener);
		AudioPlayer.getInstance().play(filePath);
		startTimer();
		setState(RecordState.Playing);
	}

	/**
	 * The timer is cancelled first so no later tick reads the player's position after the pause.
	 */
	private void pausePlayback() {
		cancelTimer();
		AudioPlayer.getInstance().pause();
		setState(RecordState.PlayPause);
	}

	AudioPlayer.AudioPlayerListener playerListener = new AudioPlayer.AudioPlayerListener() {

		@Override
		public void onCompletion() {
			setState(RecordState.PlayFinish);
			cancelTimer();
		}

		@Override
		public void onError(int errorCode) {
			ToastUtil.getInstance().show(getContext(), R.string.voice_recorder_play_error, ToastUtil.ToastType.ERROR);
			setState(RecordState.PlayFinish);
			cancelTimer();
		}
	};

	private void confirmDelete() {
		// Playback is halted and the state forced to PlayPause before the prompt appears. Cancel
		// leaves the clip in that state.
		if (AudioPlayer.getInstance().isPlaying()) {
			cancelTimer();
			AudioPlayer.getInstance().pause();
		}
		setState(RecordState.PlayPause);
		Context context = getContext();
		ConfirmDialog ad;
		ad = DialogUtils.showCustomAlertWithText(context,
				context.getString(R.string.voice_recorder_delete_voice_recorder_file_confirm), null, new ConfirmDialog.OnDialogButtonListener() {

					@Override
					public void onButtonClick(ConfirmDialog.DialogButton button) {

						switch (button) {
						case Ok:
							// The path is captured first because deleteRecordFile sets filePath to
							// null.
							String deletedPath = filePath;
							deleteRecordFile();
							setState(RecordState.Init);
							if (listener != null) {
								listener.onRecordDeleted(deletedPath);
							}
							break;
						}
					}
				});

		// With both of these set, the prompt can only be closed through its buttons.
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns true only if the recorder started. Without ready external storage nothing is
	 * attempted. On any exception the recorder is stopped and the view returns to Init.
	 */
	private boolean startRecording() {
		boolean recordStartd = false;

		if (!DeviceUtils.isExternalStorageReady()) {

			   ToastUtil.getInstance().show(getContext(), R.string.voice_recorder_no_exist_sdcard, ToastUtil.ToastType.ERROR);

		} else {
			try {
				recordDuration = 0;
				filePath = CourserUtils.createAudioFilePath(getContext());
				AudioRecorderHelper.getInstance().startRecording(filePath);
				simulateView.setVisibility(View.VISIBLE);

				startTimer();
				setState(RecordState.Recording);
				recordStartd = true;
			} catch (Exception e) {
				e.printStackTrace();
				AudioRecorderHelper.getInstance().stopRecording();
				ToastUtil.getInstance().show(getContext(), R.string.recoding_fail, ToastUtil.ToastType.ERROR);
				setState(RecordState.Init);
				simulateView.setVisibility(View.INVISIBLE);
			}
		}
		return recordStartd;
	}

	private void stopRecording() {
		// The idle check makes repeated calls harmless, for example a timer finish that arrives
		// after touch-up has already stopped recording.
		if (!AudioRecorderHelper.getInstance().isIdle()) {
			cancelTimer();
			long duration = AudioRecorderHelper.getInstance().stopRecording();
			// Over 1000 ms the clip is kept. Exactly 0 is reported as a permission problem, and 1
			// to 1000 ms as too short; in both of those cases the file is deleted.
			if (duration > 1000) {
				recordDuration = duration;
				setState(RecordState.RecordFinish);
				if (listener != null) {
					listener.onRecordComplete(filePath);
				}
			} else if (duration == 0) {
				ToastUtil.getInstance().show(getContext(), R.string.voice_recorder_no_permit, ToastUtil.ToastType.ERROR);
				setState(RecordState.Init);
				deleteRecordFile();
			} else {
				ToastUtil.getInstance().show(getContext(), R.string.voice_recorder_too_short, ToastUtil.ToastType.ERROR);
				setState(RecordState.Init);
				deleteRecordFile();
			}
			remainTimeContainer.setVisibility(View.INVISIBLE);
			simulateView.setVisibility(View.INVISIBLE);
		}
	}

	private void deleteRecordFile() {
		// filePath is cleared even when no file existed.
		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		filePath = null;
	}

	private void startTimer() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// The timer runs 5 s past the limit (65 s by default), so CMD_FINISH is a backstop. The
		// normal cut-off is the tick check against maxDurationSec.
		timer = new CountDownTimer((maxDurationSec + 5) * 1000, TICK_INTERVAL_MS) {

			@Override
			public void onTick(long millisUntilFinished) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt(COMMAND_KEY, CMD_TICK);
				message.setData(data);
				handler.sendMessage(message);
			}

			@Override
			public void onFinish() {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putInt(COMMAND_KEY, CMD_FINISH);
				message.setData(data);
				handler.sendMessage(message);

			}
		};

		timer.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int cmd = data.getInt(COMMAND_KEY);
			switch (cmd) {
			case CMD_TICK:

				if (state == RecordState.Recording) {
					recordDuration = AudioRecorderHelper.getInstance().getElapsedTime();

					// Example: 60000 ms elapsed reaches the default 60 s limit and stops
					// recording.
					if (recordDuration >= maxDurationSec * 1000) {
						stopRecording();
						remainTimeContainer.setVisibility(View.INVISIBLE);
					} else {

						// The countdown appears in the last 10 s. At 50500 ms, 60 - 50 leaves 10,
						// so it is shown.
						long remainTimeSecond = maxDurationSec - recordDuration / 1000;

						if (remainTimeSecond <= 10) {
							remainTimeContainer.setVisibility(View.VISIBLE);
							remainTimeText.setText(DateUtils.formatSecondsQuote(maxDurationSec - (int) recordDuration / 1000));
						} else {
							remainTimeContainer.setVisibility(View.INVISIBLE);
						}
					}

				} else if (state == RecordState.Playing) {

					playPosition = AudioPlayer.getInstance().getCurrentPosition();

					// Clamping keeps the progress at or below 1 and the label no later than the
					// recorded length.
					if (playPosition > recordDuration) {
						playPosition = recordDuration;
					}
					tipText.setText(DateUtils.formatSecondsQuote(toSeconds(playPosition)));
					progressView.setProgress(playPosition * 1f / recordDuration);
				}
				break;

			case CMD_FINISH:
				// A finish that arrives after recording has already ended is ignored.
				if (state == RecordState.Recording) {
					stopRecording();
				}
				break;
			}
		}
	};

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press starts recording only from Init, so it does nothing once a clip exists,
				// until that clip is deleted.
				if (state == RecordState.Init) {
					startRecording();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (state == RecordState.Recording) {
					stopRecording();
				}
				break;
			}
			return false;
		}
	};

	public void setState(RecordState state) {
		if (state != this.state) {
			this.state = state;
			updateViews();
		}
	}

	public boolean hasRecordFile() {
		// True only when a path is set and the file still exists on disk.
		return filePath != null && !filePath.equals("") && new File(filePath).exists();
	}

	public RecordState getState() {
		return state;
	}

	public String getVoiceRecordFilePath() {
		return filePath;
	}

	/**
	 * Whole seconds returned as a float, for example 2500 ms gives 2.0.
	 */
	public float getVoiceRecordLength() {
		return toSeconds(recordDuration);
	}

	@Override
	protected void onAttachedToWindow() {
		// Paired with the unregister call in onDetachedFromWindow, so amplitude events arrive only
		// while the view is attached.
		EventBus.getDefault().register(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.voice_play_func_view:
			startPlayback();
			break;
		case R.id.voice_stop_func_view:
			pausePlayback();
			break;
		case R.id.btDelete:
			confirmDelete();
			break;
		case R.id.btFinish:
			listener.onConfirm();
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching mid-recording stops the recorder first, so the clip is kept or discarded by
		// the usual duration rules.
		if (state == RecordState.Recording) {
			stopRecording();
		}
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	public void onEvent(AudioAmplitudeEvent event) {
		if (event != null) {
			if (state == RecordState.Recording) {
				// Integer scaling: 35 gives level 5 and 20 gives 2. setVoiceLevle clamps the
				// result to 1 to MAX_LEVEL.
				simulateView.setVoiceLevle(event.decibel * 5 / 35);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setVoiceRecorderViewListener(RecordListener l) {
		listener = l;
	}
}
