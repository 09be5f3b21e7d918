/*
 * Composes and publishes a post made of text, photos from the camera, gallery or photo wall, and
 * one optional voice recording. Publishing is a chain: validateAndPublish checks the input,
 * processPictures decodes each photo and re-encodes it to a temp file, and uploadFile sends each
 * file in turn. The UploadFileCompletedEvent handler then advances uploadIndex, and submitPost
 * sends the post with the returned file data. postState and canPublish block repeat taps and
 * decide whether a retry resumes the uploads, resends the post or starts over. Any change to the
 * photos or the recording resets the state to Init. A separate playback state, driven by a
 * CountDownTimer and a Handler, runs the voice preview.
 */
package com.lorrorex.courser.fragment.cafe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.albumphotopicker.AlbumPhotoWallActivity;
import com.lorrorex.courser.activity.albumphotopicker.PhotoBrowserActivity;
import com.lorrorex.courser.adapter.shared.DeletablePhotoAlbumAdapter;
import com.lorrorex.courser.bean.AlbumPhotoSelectEvent;
import com.lorrorex.courser.bean.PublishPostEvent;
import com.lorrorex.courser.bean.UploadFileCompletedEvent;
import com.lorrorex.courser.bean.UploadFileData;
import com.lorrorex.courser.bean.UploadFileFailedEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.PostAudioInfo;
import com.lorrorex.courser.model.contact.PublishPostData;
import com.lorrorex.courser.model.contact.PublishPostReplyData;
import com.lorrorex.courser.model.contact.UploadPictureFileResult;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.AudioPlayer;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.widget.AddPhotoAlbumView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.ConfirmDialog.DialogButton;
import com.lorrorex.courser.view.widget.ConfirmDialog.OnDialogButtonListener;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.ExpressionView;
import com.lorrorex.courser.view.widget.VoiceRecorderView;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoItem;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * 咖啡馆-发布快报
 *
 */
public class PublishBulletinFragment extends BaseFragment implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The photo
	 * wall is started without a result and reports back through AlbumPhotoSelectEvent instead.
	 */
	public static final int REQUEST_CAMERA = 0;
	public static final int REQUEST_GALLERY = 1;
	public static final int REQUEST_PHOTO_BROWSER = 2;
	/**
	 * 发布快报的状态
	 */
	public enum PostState {
		/**
		 * setPostState re-enables publishing for every state except UploadingFile and Posting, and
		 * validateAndPublish picks its retry path from the failure state left behind.
		 */
		Init,				//初始状态
		PictureHandleFailed,//图片处理失败
		UploadingFile,		//文件上传中
		UploadFileFailed,	//文件上传失败
		Posting,			//正在发布快报
		PostFailed,			//快报发布失败
		PostCompleted,		//发布快报完成
	}
	
	/**
	 * 播放状态
	 */
	public enum PlaybackState {
		/**
		 * updateVoiceViews maps each state to the panel. Init shows the recorder, Ready and
		 * PlayFinish show the play button with the total length, Playing shows the stop button
		 * with elapsed and total time, and PlayPause shows the play button alone.
		 */
		Init,
		Ready,//录音完成之后的状态
		Playing,//播放中的状态
		PlayPause,//暂停状态
		PlayFinish,//播放完成状态
	}
	
	/**
	 * 相册选择器
	 */
	private AddPhotoAlbumView photoAlbumView;
	/**
	 * Created in onCreate. initViews hands it selectedPhotoPaths before attaching it, so it must
	 * exist before onCreateView runs.
	 */
	private DeletablePhotoAlbumAdapter photoAdapter;
	/**
	 * Bounds given to decodeSampledBitmap to pick a sample size when photos are not uploaded at
	 * full size. They start at 1024 by 1024.
	 */
	private int maxDecodeWidth = DEFAULT_MAX_DECODE_WIDTH;
	private int maxDecodeHeight = DEFAULT_MAX_DECODE_HEIGHT;
	/**
	 * Paths shown in the album view and later decoded by processPictures. Camera, gallery, photo
	 * wall and browser results all add to or replace this list, and each change ends in onRetry.
	 */
	private List<String> selectedPhotoPaths = new ArrayList<String>();
	/**
	 * Target file handed to the camera app. It is kept across recreation through
	 * onSaveInstanceState and onCreate, so onActivityResult can still find it.
	 */
	private File cameraImageFile;// 照相机拍摄的图

	/**
	 * Message command
	 */
	private static final String MSG_CMD_KEY = "cmd";
	/**
	 * Commands carried in the message bundle under MSG_CMD_KEY. The timer sends a tick every
	 * second and a finish when its five minutes run out.
	 */
	private static final int MSG_PLAY_TICK = 1;//tick效果
	private static final int MSG_PLAY_FINISH = 2;//播放完成效果
	

	/**
	 * 图片格式
	 */
	private static final int FORMAT_JPEG = 1;
	/**
	 * Picks the extension in createImageFile, the encoder in saveBitmapToFile and the type sent
	 * with the upload. imageFormat stays at JPEG in the code here.
	 */
	private static final int FORMAT_PNG = 2;
	/**
	 * Image Qulity
	 */
	private static final int JPEG_QUALITY_LOW = 80;// jpeg图片压缩质量
	/**
	 * Quality 80 is used for non-original saves; original saves use 100.
	 */
	private static final int COMPRESS_MODE_JPEG = 1;// jpeg图片压缩格式
	/**
	 * Default max decode width and height for sample bitmap.
	 */
	private static final int DEFAULT_MAX_DECODE_WIDTH = 1024;
	private static final int DEFAULT_MAX_DECODE_HEIGHT = 1024;
	/**
	 * Error code
	 */
	private static final int ERROR_FORBIDDEN_WORDS = 64;
	/**
	 * Server statuses that handlePostError turns into specific messages. Every other status gets
	 * the generic failure message, and so does ERROR_UNKNOWN, which covers null replies, zero
	 * statuses and network errors.
	 */
	private static final int ERROR_POST_FORBIDDEN = 65;
	private static final int ERROR_UNKNOWN = -1;
	private static final int ERROR_NONE = 0;
	/**
	 * UI control
	 */
	private View rootView;
	private View backButtonContainer;
	private View publishButton;
	private View publishButtonContainer;
	private EditText contentInput;
	private View expressionButton;
	private View voiceButton;
	private View clearContentButton;
	private View voiceExistIndicator;
	private View inputClearView;
	private View voiceRecorderContainer;
	private View playVoiceContainer;
	private TextView playStatusText;
	private View playButton;
	private View stopButton;
	/**
	 * Recording length in seconds, read from the recorder when playback becomes Ready.
	 * playedSeconds counts the timer ticks while playing.
	 */
	private int voiceDurationSeconds;
	private int playedSeconds;
	private String voiceFilePath;
	/**
	 * Five-minute countdown, recreated on each start. stopPlayTimer cancels and clears it on pause
	 * and on PlayFinish.
	 */
	private CountDownTimer playTimer;
	private TextView charCountText;
	private PopupWindow expressionPopup;
	private ExpressionView expressionView;
	private VoiceRecorderView voiceRecorderView;
	/**
	 * 当前上传的类型
	 */
	private String currentFileType;
	/**
	 * Type and path of the upload in flight; the upload reply finds its entry through these. That
	 * holds because the next upload starts only after the previous one's completion event.
	 */
	private String currentFilePath;
	/**
	 * Dialog
	 */
	private Dialog recorderDialog;
	// 等待正在发布
	private Dialog progressDialog = null;
	/**
	 * 是否匿名快报
	 */
	private boolean anonymousPost = false;
	/**
	 * 最大输入字符长度
	 */
	private int maxTextLength = 140;
	/**
	 * 要上传的文件集合
	 */
	private List<UploadFileData> uploadFiles = new ArrayList<UploadFileData>();
	/**
	 * Index into uploadFiles of the file being uploaded. It advances only on a successful upload,
	 * so after a failure it still points at the file to retry.
	 */
	private int uploadIndex = 0;
	/**
	 * 提交快报请求的数据
	 */
	private PublishPostData postData = null;
	/**
	 * 最后出现的错误代码
	 */
	private int lastErrorCode = ERROR_NONE;
	private int imageFormat = FORMAT_JPEG;
	/**
	 * 是否可以发布快报
	 */
	private boolean canPublish = true;
	/**
	 * 是否上传原图
	 */
	private boolean uploadOriginal = false;
	/**
	 * 是否原图标识
	 */
	private List<Boolean> originalFlags = new ArrayList<Boolean>();
	/**
	 * 当前发布的状态
	 */
	private PostState postState = PostState.Init;
	private PlaybackState playbackState = PlaybackState.Init;

	/**
	 * Album callbacks. A tap opens the full-screen browser over all selected photos; a delete
	 * removes the photo and its flag at the same index.
	 */
	private DeletablePhotoAlbumAdapter.OnPhotoActionListener photoActionListener = new DeletablePhotoAlbumAdapter.OnPhotoActionListener() {

		@Override
		public void onPhotoClick(int position) {

			// Every current photo is passed as selected, so the list the browser returns shows
			// which ones the user kept.
			List<PhotoItem> selectedItems = new ArrayList<PhotoItem>();
			for (int i = 0; i < selectedPhotoPaths.size(); ++i) {
				PhotoItem item = new PhotoItem();
				item.path = selectedPhotoPaths.get(i);
				item.selected = true;

				selectedItems.add(item);
			}
			Intent intent = new Intent(getActivity(), PhotoBrowserActivity.class);
			intent.putExtra("photolist", (Serializable) selectedItems);
			// PhotoBrowserActivity reads browser mode 2 and the start index. The edited list comes
			// back under the same photolist key in onActivityResult.
			intent.putExtra("browsermode", 2);
			intent.putExtra("photoindex", position);
			// start
			startActivityForResult(intent, REQUEST_PHOTO_BROWSER);
		}

		@Override
		public void onPhotoDelete(int position) {
			// Each list is bounds-checked on its own because originalFlags only gains entries from
			// photo-wall picks and can be shorter than the path list.
			if (position < selectedPhotoPaths.size()) {
				selectedPhotoPaths.remove(position);
			}
			if(position < originalFlags.size()){
				originalFlags.remove(position);
			}
			onRetry();
		}

	};
	/**
	 * 播放语音的回调函数
	 */
	AudioPlayer.AudioPlayerListener playbackCallback = new AudioPlayer.AudioPlayerListener() {

		@Override
		public void onCompletion() {// 播放完成
			// Completion and error both end in PlayFinish, which stops the timer and restores the
			// play button with the full length.
			setPlaybackState(PlaybackState.PlayFinish);
		}

		@Override
		public void onError(int errorCode) {// 播放出现异常
			showToastRes(R.string.voice_recorder_play_error,ToastType.ERROR);
			setPlaybackState(PlaybackState.PlayFinish);
		}
	};
	/**
	 * Playback timer
	 */
	private Handler playbackHandler = new Handler() {

		// Runs on the thread that created the fragment, since the no-argument Handler binds to
		// that thread's Looper. Both commands act only while Playing, so messages arriving after a
		// pause change nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (bundle.getInt(MSG_CMD_KEY)) {
			case MSG_PLAY_TICK: {
				if (playbackState == PlaybackState.Playing) {
					// Example: with a 12-second recording, the third tick shows 3 and 12, each
					// formatted by DateUtils.formatSecondsQuote and joined by a slash.
					playedSeconds++;
					playStatusText.setText(DateUtils.formatSecondsQuote(playedSeconds) + "/"
							+ DateUtils.formatSecondsQuote(voiceDurationSeconds));
				}
				break;
			}
			case MSG_PLAY_FINISH: {
				if (playbackState == PlaybackState.Playing) {
					// The five-minute timer ran out while still Playing, so the player is paused
					// and the view switches to PlayPause.
					pausePlayback();
				}
				break;
			}
			}
		}
	};
	/**
	 * Input listener
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action is consumed, and it closes the keyboard. Any other action
			// returns false and gets the default handling.
			boolean handled = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE: {
				hideKeyboard();
				handled = true;
				break;
			}
			}
			return handled;
		}
	};
	private TextWatcher contentWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the remaining allowance, which goes negative past the limit: 150 characters
			// against a limit of 140 shows -10.
			charCountText.setText("" + (maxTextLength - s.length()));
			updateInputState();
		}

	};
	/**
	 * Picked expressions go in at the cursor. The panel's delete key is forwarded to the input as
	 * a delete key press.
	 */
	private ExpressionView.ExpressionListener expressionListener = new ExpressionView.ExpressionListener() {

		@Override
		public void onExpressionPicked(String expression) {
			insertExpression(expression);
		}

		@Override
		public void onDelete() {
			CourserUtils.sendKeyPress(contentInput, KeyEvent.KEYCODE_DEL);
		}
	};

	/**
	 * Recording changes invalidate any prepared upload list. Completion moves playback to Ready
	 * and deletion moves it back to Init, and both reset the post state so the next publish
	 * gathers the files again.
	 */
	private VoiceRecorderView.RecordListener recorderListener = new VoiceRecorderView.RecordListener() {

		@Override
		public void onConfirm() {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				recorderDialog.dismiss();
			}
		}

		@Override
		public void onRecordComplete(String path) {
			setPlaybackState(PlaybackState.Ready);
			resetAfterPublish();
		}

		@Override
		public void onRecordDeleted(String path) {
			setPlaybackState(PlaybackState.Init);
			resetAfterPublish();
		}
	};

	/**
	 * Asks for confirmation only when there is text. Confirming clears the input, which fires the
	 * watcher and disables publishing. The dialog cannot be cancelled by back or by outside taps,
	 * so the user must pick a button.
	 */
	private void showClearInputDialog() {
		if (contentInput.length() > 0) {
			Context context = getActivity();
			ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(context,
					context.getString(R.string.coffeehouse_publish_bulletin_clear_input), null, new OnDialogButtonListener() {

						@Override
						public void onButtonClick(ConfirmDialog.DialogButton which) {
							switch (which) {
							case Ok: {
								contentInput.setText("");
								break;
							}
							default:
								break;
							}
						}
					});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Every view is hidden first, so each case below only switches on what it needs.
	 */
	private void updateVoiceViews() {
		// Reset UI
		voiceRecorderContainer.setVisibility(View.GONE);
		playVoiceContainer.setVisibility(View.GONE);
		playStatusText.setText("");
		playButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		switch (playbackState) {
		case Init: {//录制语音
			voiceRecorderContainer.setVisibility(View.VISIBLE);
			playVoiceContainer.setVisibility(View.GONE);
			break;
		}
		case Ready:
		case PlayFinish: {//播放的视图
			playVoiceContainer.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playStatusText.setText(DateUtils.formatSecondsQuote(voiceDurationSeconds));
			break;
		}
		case Playing: {//播放中的视图
			playVoiceContainer.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			playStatusText.setText(DateUtils.formatSecondsQuote(playedSeconds) + "/"
					+ DateUtils.formatSecondsQuote(voiceDurationSeconds));
			break;
		}
		case PlayPause: {
			playVoiceContainer.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	private void startPlayback() {
		// Plays only an existing file, and only while the player is idle. Resuming after a pause
		// also comes through here, so the counter restarts at zero.
		File f = new File(voiceFilePath);
		if (f.exists()) {
			if (!AudioPlayer.getInstance().isPlaying()) {
				playedSeconds = 0;
				// The listener is set before play, so completion and errors reach
				// playbackCallback.
				AudioPlayer.getInstance().setListener(playbackCallback);
				AudioPlayer.getInstance().play(voiceFilePath);
				startPlayTimer();
				setPlaybackState(PlaybackState.Playing);
			}
		}
	}

	private void pausePlayback() {
		// Has no effect when the player is idle, so onPause and the stop button can call it at any
		// time.
		if (AudioPlayer.getInstance().isPlaying()) {
			stopPlayTimer();
			AudioPlayer.getInstance().pause();
			setPlaybackState(PlaybackState.PlayPause);
		}
	}

	private void startPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		// Five minutes at one tick per second. Ticks and the finish are routed through
		// playbackHandler rather than touching views here.
		playTimer = new CountDownTimer(5 * 60 * 1000, 1000) {

			@Override
			public void onTick(long arg0) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt(MSG_CMD_KEY, MSG_PLAY_TICK);
				msg.setData(bundle);
				playbackHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt(MSG_CMD_KEY, MSG_PLAY_FINISH);
				msg.setData(bundle);
				playbackHandler.sendMessage(msg);
			}
		};
		playTimer.start();
	}

	private void stopPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
	}

	/**
	 * 点击添加图片
	 */
	private void onAddPictureClicked() {
		CourserApplication.getAppDelegate().onEvent("PictureAdd");
		showPictureSourceDialog();
	}

	private void showPictureSourceDialog() {
		// The first option opens the camera and the second the photo wall; other ids are ignored.
		DialogUtils.showCaptureDialog(hostActivity, new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.view_custom_selector_first:
					CourserApplication.getAppDelegate().onEvent("PictureTake");
					openCamera();
					break;
				case R.id.view_custom_selector_second:
					CourserApplication.getAppDelegate().onEvent("PictureStorage");
					openPhotoWall();
					break;
				default:
					break;
				}
			}
		});
	}

	private void uploadCurrentFile() {
		// Precondition: uploadIndex is within uploadFiles. Every caller checks the size or the
		// index first.
		UploadFileData data = uploadFiles.get(uploadIndex);
		uploadFile(data.fileType, data.filePath);
	}

	/**
	 * Builds the post form, sends it through RequestManager tagged with this fragment, and routes
	 * the reply to success or failure handling. fillPostData must run first.
	 */
	private void submitPostRequest() {
		Context context = getActivity();
		Listener<PublishPostReplyData> listener = new Listener<PublishPostReplyData>() {

			@Override
			public void onResponse(PublishPostReplyData res) {
				// A reply claimed by the shared status handler counts as a failed post. This
				// branch shows no message of its own; it only resets the state and closes the
				// loading dialog.
				if (res != null && CommonResponseHandler.handleCommonStatus(context, res.status, res.error_info)){
					setPostState(PostState.PostFailed);
					// 如果还在显示dialog，关掉
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}else{
					if (res != null && res.isSeccuss()) {
						handlePostSuccess(res);
					} else {
						// A non-success reply with a non-zero status passes that status on, so 64
						// and 65 get their own messages. A null reply or a zero status falls back
						// to ERROR_UNKNOWN.
						if (res != null && res.getStatus() != 0) {
							handlePostError(res.getStatus());
						} else {
							handlePostError(ERROR_UNKNOWN);
						}
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handlePostError(ERROR_UNKNOWN);
			}
		};

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("text_content", postData.text_content);
		// Images and audio are sent as JSON strings, and only when present. The text, type and
		// anonymous flag are always sent.
		if (postData.image_content != null && postData.image_content.size() > 0) {
			requestParams.put("image_content", new Gson().toJson(postData.image_content));
		}
		if (postData.audio_content != null) {
			requestParams.put("audio_content", new Gson().toJson(postData.audio_content));
		}
		requestParams.put("type", String.valueOf(postData.type));
		requestParams.put("anonymous", String.valueOf(postData.anonymous));

		// The session id is formatted into the URL, not sent in the body.
		String url = String.format(ApiUrls.postPublishUrl, SignInUser.getInstance().getSessionId());

		GsonRequest<PublishPostReplyData> postRequest = new GsonRequest<PublishPostReplyData>(Method.POST, url,
				PublishPostReplyData.class, requestParams, listener, errorListener);
		
		RequestManager.add(postRequest, this);
	}

	/**
	 * Removes the re-encoded image files listed in uploadFiles but does not clear the list. An
	 * exception ends the loop and is only printed.
	 */
	private void deleteTempUploadFiles() {
		// delete the used pictures
		if (uploadFiles.size() > 0) {
			try {
				for (int i = 0; i < uploadFiles.size(); ++i) {
					// The voice entry is the recorder's own file, which the post still needs.
					if (isImageType(uploadFiles.get(i).fileType)) {
						FileUtils.deleteFile(uploadFiles.get(i).filePath, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建图片文件
	 *
	 */
	private File createImageFile(Context ctx, int format) {
		// Creates the image directory if needed, then loops until it builds a name that does not
		// exist yet and creates that empty file.
		String dirPath = StoragePaths.getImageDir();
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String prefix = "img";
		// Unknown formats fall back to .png, the same as FORMAT_PNG.
		String postfix = ".jpg";
		switch (format) {
		case FORMAT_JPEG: {
			postfix = ".jpg";
			break;
		}
		case FORMAT_PNG: {
			postfix = ".png";
			break;
		}
		default: {
			postfix = ".png";
			break;
		}
		}

		File fullPath = null;
		while (true) {
			String date = DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()).toString();
			// The random eight-character suffix keeps names apart when several files are created
			// within the same second.
			String fileName = prefix + date + StringUtils.randomAlphanumeric(8) + postfix;
			fullPath = new File(dirPath, fileName);
			if (!fullPath.exists()) {
				try {
					fullPath.createNewFile();
				} catch (IOException e) {
					// On an IOException the method returns null. saveBitmapToFile then fails to
					// open a stream on it and also returns null.
					fullPath = null;
				}
				break;
			}
		}
		return fullPath;
	}

	/**
	 * 处理发布快报出错
	 *
	 */
	private void handlePostError(int errorCode) {
		// Every error re-enables publishing through PostFailed, so the next publish tap resends
		// the post without uploading the files again. lastErrorCode records which case applied.
		setPostState(PostState.PostFailed);
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		switch (errorCode) {
		case ERROR_FORBIDDEN_WORDS: {
			showToastRes(R.string.coffeehouse_publish_bulletin_post_error_contain_forbidden_words,ToastType.ERROR);
			lastErrorCode = ERROR_FORBIDDEN_WORDS;
			break;
		}
		case ERROR_POST_FORBIDDEN: {
			showToastRes(R.string.coffeehouse_publish_bulletin_post_error_publish_post_forbidden,ToastType.ERROR);
			lastErrorCode = ERROR_POST_FORBIDDEN;
			break;
		}
		default: {
			showToastRes(R.string.coffeehouse_publish_bulletin_post_failed,ToastType.ERROR);
			lastErrorCode = ERROR_UNKNOWN;
			break;
		}
		}
	}

	/**
	 * Resolves a picked image to a file path through the content resolver, or treats the Uri path
	 * as a file when the query returns no cursor. The image is rotated asynchronously into a new
	 * output file, and only that output path is added.
	 */
	private void addPhotoFromUri(Uri imageUri) {
		Cursor cursor = hostActivity.getContentResolver().query(imageUri, null, null, null, null);
		if (null != cursor) {
			String imagePath = FileUtils.getDataPath(cursor);
			cursor.close();
			// The literal string null is treated the same as a missing path.
			if (imagePath == null || imagePath.equals("null")) {
				showToast(R.string.album_photo_picker_pic_can_not_found, ToastType.ERROR);
			} else {
				File srcFile = new File(imagePath);
				ImageUtils.rotateImageAsync(hostActivity, srcFile, FileUtils.getOutputImagePath(hostActivity), new ImageUtils.FileCallback() {

					@Override
					public void onResult(File targetFile) {
						// 往列表中添加元素
						selectedPhotoPaths.add(targetFile.getAbsolutePath());
						// 更新相册视图
						onRetry();
					}
				});
			}
		} else {
			File imagePathFile = new File(imageUri.getPath());
			if (!imagePathFile.exists()) {
				showToast(R.string.album_photo_picker_pic_can_not_found, ToastType.ERROR);
			} else {
				ImageUtils.rotateImageAsync(hostActivity, imagePathFile, FileUtils.getOutputImagePath(hostActivity), new ImageUtils.FileCallback() {

					@Override
					public void onResult(File targetFile) {
						selectedPhotoPaths.add(targetFile.getAbsolutePath());
						onRetry();
					}
				});
			}
		}
	}

	private void initViews(View root) {
		// The adapter created in onCreate receives the selected paths before it is attached to the
		// album view.
		photoAdapter.setData(selectedPhotoPaths);
		photoAlbumView = (AddPhotoAlbumView) root.findViewById(R.id.photoAlbumView);
		photoAlbumView.setAdapter(photoAdapter);
		photoAlbumView.setOnItemActionListener(new AddPhotoAlbumView.OnItemActionListener() {

			@Override
			public void onAddClick() {
				onAddPictureClicked();
			}
		});
		backButtonContainer = root.findViewById(R.id.header_back_container);
		publishButton = root.findViewById(R.id.header_publish_btn);
		publishButtonContainer = root.findViewById(R.id.header_publish_btn_container);
		contentInput = (EditText) root.findViewById(R.id.publish_content_input);
		expressionButton = root.findViewById(R.id.btn_show_expression);
		voiceButton = root.findViewById(R.id.btn_show_voice);
		clearContentButton = root.findViewById(R.id.btn_clear_publish_content);
		charCountText = (TextView) root.findViewById(R.id.text_input_char_num);
		voiceExistIndicator = root.findViewById(R.id.voice_exist_indicator);
		inputClearView = root.findViewById(R.id.text_input_clear_view);
		voiceRecorderContainer = root.findViewById(R.id.show_voice_recorder_container);
		playVoiceContainer = root.findViewById(R.id.play_voice_container);
		playStatusText = (TextView) root.findViewById(R.id.voice_play_status_text);
		playButton = root.findViewById(R.id.btn_play_voice);
		stopButton = root.findViewById(R.id.btn_stop_voice);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		backButtonContainer.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		publishButtonContainer.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		clearContentButton.setOnClickListener(this);
		contentInput.setOnEditorActionListener(editorActionListener);
		contentInput.addTextChangedListener(contentWatcher);
		// Publishing starts disabled. updateInputState enables it once the text is non-blank and
		// within the limit.
		publishButton.setEnabled(false);
		clearContentButton.setBackgroundResource(R.drawable.btn_grey_bg);

		// The limit is fixed at view creation from the signed-in user's role: 500 characters for
		// teachers, 140 otherwise.
		if (SignInUser.getInstance().isTeacher()) {
			maxTextLength = 500;
		} else {
			maxTextLength = 140;
		}
		charCountText.setText("" + maxTextLength);
	}

	/**
	 * Moves to UploadFileFailed, which re-enables publishing and makes the next publish resume the
	 * chain at uploadIndex. The data argument is not read.
	 */
	private void handleUploadFailed(UploadFileData data) {
		setPostState(PostState.UploadFileFailed);
		showToastRes(R.string.coffeehouse_publish_bulletin_upload_file_failed,ToastType.ERROR);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Update post state
	 *
	 */
	private void setPostState(PostState state) {
		// The state is stored before the switch, and the switch only ever sets canPublish to true.
		// validateAndPublish is what sets it false, so UploadingFile and Posting keep whatever
		// value is already there.
		if (postState != state) {
			postState = state;
		}
		switch (postState) {
		case Init: {
			canPublish = true;
			break;
		}
		case PictureHandleFailed: {
			canPublish = true;
			break;
		}
		case PostCompleted: {
			canPublish = true;
			break;
		}
		case PostFailed: {
			canPublish = true;
			break;
		}
		case Posting: {
			break;
		}
		case UploadFileFailed: {
			canPublish = true;
			break;
		}
		case UploadingFile: {
			break;
		}
		}
	}

	private void setPlaybackState(PlaybackState state) {
		// Init is applied again even when it is already current, so resetView can force a redraw;
		// any other repeated state is ignored.
		if (state == PlaybackState.Init || playbackState != state) {
			if (state == PlaybackState.Ready) {
				// Ready takes a snapshot of the recorder's file path and length, which
				// startPlayback and the status text use later.
				voiceFilePath = voiceRecorderView.getVoiceRecordFilePath();
				voiceDurationSeconds = (int) voiceRecorderView.getVoiceRecordLength();
			}
			if (state == PlaybackState.PlayFinish) {
				stopPlayTimer();
			}
			this.playbackState = state;
			updateVoiceViews();
		}
	}

	/**
	 * Deletes the temp images, reports success, resets to Init, broadcasts the new post with the
	 * uploadOriginal flag, and finally finishes the host activity.
	 */
	private void handlePostSuccess(PublishPostReplyData res) {
		// Delete the temp files
		deleteTempUploadFiles();
		setPostState(PostState.PostCompleted);
		showToastRes(R.string.coffeehouse_publish_bulletin_post_success,ToastType.DONE);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 清空界面
		resetAfterPublish();
		// Subscribers get the returned post only when the reply carries one. The event flag says
		// whether the photos went up as originals.
		if (res != null && res.post != null) {
			// 事件通知
			int index = uploadIndex-1;
			if(uploadOriginal){
				EventBus.getDefault().post(PublishPostEvent.build(res.post,true));
			}else{
				EventBus.getDefault().post(PublishPostEvent.build(res.post,false));
			}
		}
		if(this != null && getActivity() != null && !getActivity().isFinishing()){
			getActivity().finish();
		}
	}


	/**
	 * Returns the class name of the top activity of the running task.
	 *
	 */
	public static String getTopActivityName(Context context) {
		// Asks for the single most recent task and returns the class name of its top activity, or
		// null when the list is null.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			String currentActivityName = topActivity.getClassName();
			return currentActivityName;
		}
		return null;
	}

	/**
	 * Linear search on the file path only; the type argument plays no part. Entries with an empty
	 * path are skipped, and null means no match.
	 */
	private UploadFileData findUploadData(String fileType, String filePath) {
		UploadFileData retData = null;
		for (int i = 0; i < uploadFiles.size(); ++i) {
			UploadFileData data = uploadFiles.get(i);
			if (data != null && !TextUtils.isEmpty(data.filePath)) {
				if (data.filePath.equals(filePath)) {
					retData = data;
					break;
				}
			}
		}
		return retData;
	}

	/**
	 * Init emotion popup window
	 *
	 */
	private void initPopupWindow(View parent) {
		// Built once and reused, with the full screen width and a height that wraps the content.
		// Focusable and outside-touchable are set together with a translucent background drawable.
		if (expressionPopup == null) {
			// Width/Height
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			expressionPopup = new PopupWindow(null, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Bg
			expressionPopup.setFocusable(true);
			expressionPopup.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0x78000000);
			expressionPopup.setBackgroundDrawable(dw);
			expressionPopup.setAnimationStyle(R.style.AnimBottom);
		}
	}

	private void showVoiceRecorder(View view) {
		// The recorder view and its dialog are created on first use and reused, so the same view
		// object, with its state, is shown each time.
		if (voiceRecorderView == null) {
			voiceRecorderView = new VoiceRecorderView(getActivity());
			voiceRecorderView.setVoiceRecorderViewListener(recorderListener);
		}
		if (recorderDialog == null) {
			recorderDialog = new Dialog(hostActivity, R.style.DataSheet);
			voiceRecorderView.findViewById(R.id.top_area).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (recorderDialog != null) {
						recorderDialog.dismiss();
					}
				}
			});
			// The dialog window is pinned to the bottom edge at full width with no decor padding.
			Window mWindow = recorderDialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			lp.width = 80;
			mWindow.getDecorView().setPadding(0, 0, 0, 0);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mWindow.setAttributes(lp);
			recorderDialog.onWindowAttributesChanged(lp);
			recorderDialog.setContentView(voiceRecorderView);
			recorderDialog.setCanceledOnTouchOutside(true);
		}
		recorderDialog.show();
	}

	/**
	 * Inserts at the selection end only when the whole text stays within the limit; otherwise the
	 * expression is dropped. Example: for text abcd with the cursor at 2, a 7-character expression
	 * gives ab, the expression, then cd, and moves the cursor to 9.
	 */
	private void insertExpression(String expression) {
		if (expression == null) {
			return;
		}
		String content = contentInput.getText().toString();
		if (content.length() + expression.length() <= maxTextLength) {
			int editPos = contentInput.getSelectionEnd();
			String contentAfter = content.substring(0, editPos) + expression + content.substring(editPos, content.length());
			contentInput.setText(contentAfter);
			contentInput.setSelection(editPos + expression.length());
		}
	}

	private void showExpressionPanel(View view) {
		// The expression view is created once; the shared popup is then shown at the bottom of the
		// given view.
		if (expressionView == null) {
			expressionView = new ExpressionView(getActivity());
			expressionView.setExpressionListener(expressionListener);
		}
		initPopupWindow(view);
		expressionPopup.setContentView(expressionView);
		expressionPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		expressionPopup.update();
		expressionPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		expressionPopup.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Reset view to init state
	 *
	 */
	private void resetView() {
		// Runs only after the view exists, since setPlaybackState updates views. Init shows the
		// recorder container.
		if (rootView != null) {
			setPlaybackState(PlaybackState.Init);
		}
	}


	/**
	 * Update input state
	 *
	 */
	private void updateInputState() {
		// Above the limit, only the counter is disabled and the publish button keeps its previous
		// state. Within the limit, publishing is enabled only for non-blank text.
		if (contentInput != null && contentInput.length() != 0) {
			clearContentButton.setBackgroundResource(R.drawable.btn_grey_bg_selector);
			inputClearView.setVisibility(View.VISIBLE);
			if (contentInput.length() > maxTextLength) {
				charCountText.setEnabled(false);
			} else {
				charCountText.setEnabled(true);
				if (contentInput.getText().toString().trim().length() > 0) {
					publishButton.setEnabled(true);
				} else {
					publishButton.setEnabled(false);
				}
			}
		} else {
			publishButton.setEnabled(false);
			inputClearView.setVisibility(View.INVISIBLE);
			clearContentButton.setBackgroundResource(R.drawable.btn_grey_bg);
		}
	}

	/**
	 * Used as the photo wall's event key and matched again in onEvent.
	 */
	private String getSimpleClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * True when the top task's activity has the same class as the host activity.
	 */
	private boolean isAppInForeground() {
		return getTopActivityName(getActivity()).equals(getActivity().getClass().getName());
	}

	/**
	 * Called whenever the photos or the recording change. It discards a prepared upload list and
	 * any failure state, so the next publish starts again from processPictures.
	 */
	private void resetAfterPublish() {
		deleteTempUploadFiles();
		setPostState(PostState.Init);
	}

	/**
	 * 提交快报
	 */
	private void submitPost() {
		// Called once the last file has uploaded. It moves to Posting, copies the text and the
		// uploaded file data into postData, and sends it.
		setPostState(PostState.Posting);
		fillPostData();
		submitPostRequest();
	}

	/**
	 * Removes any images re-encoded before the failure and closes the loading dialog. The caller
	 * has already set PictureHandleFailed, which re-enables publishing.
	 */
	private void onPictureDecodeError() {
		deleteTempUploadFiles();
		showToastRes(R.string.coffeehouse_publish_bulletin_pic_decord_error,ToastType.ERROR);
		lastErrorCode = ERROR_UNKNOWN;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void onPictureCompressError() {
		deleteTempUploadFiles();
		showToastRes(R.string.coffeehouse_publish_bulletin_pic_compress_error,ToastType.ERROR);
		lastErrorCode = ERROR_UNKNOWN;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 配置需要发布的快报信息
	 */
	private void fillPostData() {
		// Text
		if (contentInput != null && contentInput.length() > 0) {
			// Text is trimmed; an empty input sends an empty string.
			postData.text_content = contentInput.getText().toString().trim();
		} else {
			postData.text_content = "";
		}
		// Type
		postData.type = 1;
		if (anonymousPost) {
			postData.anonymous = 1;
		} else {
			postData.anonymous = 0;
		}
		// Image and audio
		postData.image_content.clear();
		// The image list and the audio entry are rebuilt on each call, so a resend after
		// PostFailed carries exactly the current upload entries. If several audio entries existed,
		// the last one would win.
		postData.audio_content = null;
		if (uploadFiles.size() > 0) {
			for (int i = 0; i < uploadFiles.size(); ++i) {
				UploadFileData data = uploadFiles.get(i);
				if (data.isImageData()) {
					postData.image_content.add(data.imageData);
				} else if (data.isAudioData()) {
					postData.audio_content = data.audioData;
				}
			}
		}
	}

	/**
	 * 校验并发布快报
	 */
	private void validateAndPublish() {
		// canPublish is false while files upload or the post is in flight, so repeated taps do
		// nothing until a finishing state re-enables it.
		if (canPublish) {
			if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
				// 网络连接不可用
				showToast(R.string.no_internet_available, ToastType.ERROR);
				return;
			}
			// check content
			if (contentInput != null && contentInput.length() != 0 && contentInput.toString().trim().length() != 0) {
				// Text is mandatory. Empty input is rejected further down, and over-limit or
				// whitespace-only text is rejected here, before anything is uploaded.
				if (contentInput.length() > maxTextLength) {
					// 提示文字超过限制
					showToast(
							String.format(getContext().getString(
									R.string.coffeehouse_publish_bulletin_content_meet_limit),maxTextLength),ToastType.ATTENTION);
					return;
				}else if (StringUtils.isWhitespaceOnly(contentInput.getText().toString())) {
					showToast(R.string.input_illegal_tip, ToastType.ATTENTION);
					return;
				} else {
					// From here a loading dialog stays up until success or failure closes it. The
					// branch depends on where the last attempt stopped.
					canPublish = false;
					progressDialog = DialogManager.getInstance(getHostActivity()).showLoading(true,getResources().getString(R.string.coffeehouse_publish_waiting));
					if (postState == PostState.UploadFileFailed) {
						// 重试-文件上传，继续上传文件
						startUpload();
					} else if (postState == PostState.PostFailed) {
						// 快报重发
						fillPostData();
						// PostFailed means every file has already uploaded, so only the post is
						// rebuilt and resent.
						retryPost();
					} else {
						// 上传快报
						processPictures();
					}
				}
			} else {
				showToast(R.string.coffeehouse_publish_bulletin_content_cannot_empty,ToastType.ATTENTION);
				return;
			}
		}
	}

	/**
	 * Builds uploadFiles from scratch. Each selected photo is decoded, re-encoded to a new temp
	 * file and recorded with its decoded size, then the recording is added as an amr entry. The
	 * first decode or encode failure stops the loop, and with no files at all the post is sent
	 * straight away.
	 */
	private void processPictures() {
		// 上传文件
		uploadFiles.clear();
		uploadIndex = 0;
		boolean compressSuccess = true;
		boolean decodeSuccess = true;

		for (int i = 0; i < selectedPhotoPaths.size(); ++i) {
			// load bitmap
			Bitmap bitmap = decodeBitmapSafe(selectedPhotoPaths.get(i));
			if (bitmap == null) {
				decodeSuccess = false;
				compressSuccess = true;
				LogUtils.debug("publish bulletion", "faile to decode bitmap at no " + (i + 1) + " file");
				break;
			}

			// convert to jpeg file
			String imagePath = saveBitmapToFile(bitmap,imageFormat,uploadOriginal);
			if (imagePath == null) {
				LogUtils.debug("publish bulletion", "faile to convert to png at no " + (i + 1) + " file");
				compressSuccess = false;
				break;
			}

			UploadFileData data = new UploadFileData();
			switch (imageFormat) {
			case FORMAT_JPEG: {
				data.fileType = "jpg";
				break;
			}
			default: {
				data.fileType = "png";
				break;
			}
			}

			data.filePath = imagePath;
			data.imageData = new ImageInfo();
			data.imageData.width = bitmap.getWidth();
			data.imageData.height = bitmap.getHeight();

			uploadFiles.add(data);
		}
		// check error
		if (decodeSuccess == false) {
			setPostState(PostState.PictureHandleFailed);
			onPictureDecodeError();
			return;
		} else if (compressSuccess == false) {
			setPostState(PostState.PictureHandleFailed);
			onPictureCompressError();
			return;
		} else {
			// There exists audio file
			if (voiceRecorderView != null && voiceRecorderView.hasRecordFile()) {
				// Construct upload audio file data
				UploadFileData data = new UploadFileData();
				data.fileType = "amr";
				data.filePath = voiceRecorderView.getVoiceRecordFilePath();
				data.audioData = new PostAudioInfo();
				data.audioData.audio_length = voiceRecorderView.getVoiceRecordLength();
				uploadFiles.add(data);
			}

			// Only the first upload starts here; each completion event starts the next one.
			if (uploadFiles.size() > 0) {
				// Upload file
				uploadCurrentFile();
			} else {
				// 校验输入完成
				// 内容符合要求,可以发表快报
				setPostState(PostState.Posting);
				// 配置需要发布的快报信息
				fillPostData();
				submitPostRequest();
			}
		}
	}

	// 上传文件
	private void startUpload() {
		// Resumes at the current uploadIndex, not at zero, so files that already succeeded are not
		// sent again.
		setPostState(PostState.UploadingFile);
		uploadCurrentFile();
	}

	/**
	 * Resends postData as it stands; validateAndPublish refreshes it with fillPostData first.
	 */
	private void retryPost() {
		setPostState(PostState.Posting);
		submitPostRequest();
	}

	/**
	 * Whether the page contains unsaved content
	 *
	 */
	private boolean hasUnsavedContent() {
		return (voiceRecorderView != null && voiceRecorderView.hasRecordFile())
				|| (contentInput != null && contentInput.length() > 0)
				|| (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0);
	}

	private void confirmDiscard() {
		// Confirming deletes the temp images and closes the activity. Cancelling leaves everything
		// as it was.
		Context context = getActivity();
		ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(context,
				context.getString(R.string.coffeehouse_publish_discard_content_confirm), null,
				new OnDialogButtonListener() {

					@Override
					public void onButtonClick(DialogButton which) {
						switch (which) {
						case Ok: {
							deleteTempUploadFiles();
							getActivity().finish();
							break;
						}
						default: {
							break;
						}
						}
					}
				});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Closes the keyboard, then shows the expression popup at the bottom of the fragment's view.
	 */
	private void toggleExpressionPanel() {
		hideKeyboard();
		showExpressionPanel(getView());
	}

	private void toggleVoicePanel() {
		hideKeyboard();
		showVoiceRecorder(getView());
	}

	// 获取采样的bitmap
	public Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) throws IOException {
		// Reads the file twice. The first pass reads only the dimensions, then the stream is
		// reopened because the first decode consumed it.
		InputStream stream = new BufferedInputStream(new FileInputStream(new File(filePath)));
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		// 先简单取出图片的宽高
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		stream = new BufferedInputStream(new FileInputStream(new File(filePath)));
		// Original uploads decode at full size. Otherwise ImageUtils picks the sample size from
		// the read dimensions and the bounds passed in.
		if(uploadOriginal){//原图上传
			options.inSampleSize = 1;//大图
		}else{
			// 使用reqWidth和reqHeight计算压缩比, 并保存到BitmapFactory.Options中
			options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
		}
		options.inJustDecodeBounds = false;
		// 实际加载bitmap, 并进行裁剪
		Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		return bmp;
	}

	/**
	 * 保存bitmap到文件中
	 * @param bmp				bitmap数据
	 * @param compressFormat	保存文件的格式
	 * @return					文件存于磁盘的路径
	 */
	public String saveBitmapToFile(Bitmap bmp, int compressFormat,boolean original) {
		// Writes the bitmap to a newly created file and returns its absolute path. Any exception,
		// including a failed file creation, gives null, which processPictures reports as a
		// compress error.
		try {
			// a new file
			File file = createImageFile(getActivity(), compressFormat);
			FileOutputStream fos = new FileOutputStream(file);

			// save to file
			switch (compressFormat) {
			case (FORMAT_JPEG): {
				if(!original){
					bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY_LOW, fos);
				}else{//原图
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				break;
			}
			default: {
				if(!original){
					// PNG encoding is lossless and ignores the quality value, so both branches
					// write the same PNG data.
					bmp.compress(Bitmap.CompressFormat.PNG, JPEG_QUALITY_LOW, fos);
				}else{//原图
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				break;
			}
			}

			return file.getAbsolutePath();
		} catch (Exception e) {
			if (ApiConfig.debugFlag) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onRetry() {
		// Every change to the picked photos ends here, so the next publish prepares them again.
		resetAfterPublish();
		photoAlbumView.refresh();
	}

	/**
	 * An empty type or path makes this do nothing, and no event is posted.
	 */
	public void uploadFile(String fileType, String filePath) {
		if(!TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(filePath)){
			currentFileType = fileType;
			currentFilePath = filePath;
			
			final Context context = getActivity();
			// Success posts UploadFileCompletedEvent. Failures either call handleUploadFailed
			// directly or post UploadFileFailedEvent, whose handler does the same.
			Listener<String> listener = new Listener<String>() {
				@Override
				public void onResponse(String res) {
					UploadFileData data = findUploadData(currentFileType, currentFilePath);
					if(res != null && !TextUtils.isEmpty(res)){
						Gson gson = new Gson();
						UploadPictureFileResult result = gson.fromJson(res,
								UploadPictureFileResult.class);
						// Statuses 16 and 29 fail the upload directly, before the shared status
						// handler sees them.
						if(result.status == 16 || result.status == 29){
							if (data != null) {
								data.isSuccess = false;
							}
							handleUploadFailed(data);
							return;
						}else if(CommonResponseHandler.handleCommonStatus(context, result.status, result.error_info)){
							LogUtils.debug("publish bulletion", "faile to upload file " + filePath);
							if (data != null) {
								data.isSuccess = false;
							}
							handleUploadFailed(data);
							return;
						}else {
							// Success needs a success status, a non-empty file URL and a matching
							// entry, and the thumbnail is stored for images only. Anything short
							// of that falls through to the failure event below.
							if(result != null && result.isSeccuss()){
								if(result.fileURL != null && !result.fileURL.equals("")){
									if(data != null){
										data.isSuccess = true;
										data.setUrl(result.fileURL);
										if (isImageType(fileType)) {
											data.setThumbnail(result.thumbnail);
										}
										EventBus.getDefault().post(UploadFileCompletedEvent.build(data));
										return;
									}
								}
							}
						}
					}
					LogUtils.debug("publish bulletion", "faile to upload file " + filePath);
					if (data != null) {
						data.isSuccess = false;
					}
					EventBus.getDefault().post(UploadFileFailedEvent.build(fileType, filePath));
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.debug("publish bulletion", "faile to upload file " + filePath);
					
					// Unlike the success listener, this looks up the entry with the method's own
					// arguments.
					UploadFileData data = findUploadData(fileType, filePath);
					if (data != null) {
						data.isSuccess = false;
					}
					EventBus.getDefault().post(UploadFileFailedEvent.build(fileType, filePath));
				}
			};

			String url = "";
			// There are four URL templates: image or audio, each in a normal or an original form.
			// All take the session id and the file type; the image ones take an extra empty
			// argument and the original ones an extra 1, so uploadOriginal also picks the original
			// form for audio.
			if (isImageType(fileType)) {
				// 图片
				if(uploadOriginal){	//上传原图
					url = String.format(ApiUrls.resourceUploadFromOriginalUrl, SignInUser.getInstance()
							.getSessionId(), fileType, "",1);
				}else{
					url = String.format(ApiUrls.resourceUploadFromUrl, SignInUser.getInstance()
							.getSessionId(), fileType, "");
				}
			}else{
				//语音
				if(uploadOriginal){	//上传原图
					url = String.format(ApiUrls.resourceUploadOriginalUrl, SignInUser.getInstance()
						.getSessionId(), fileType,1);
				}else{
					url = String.format(ApiUrls.resourceUploadUrl, SignInUser.getInstance()
						.getSessionId(), fileType);
				}
			}
			// 多媒体的请求体
			MultiPartStringRequest requestAttachmentUpload = new MultiPartStringRequest(Method.POST, url, listener, errorListener);
			// The file goes in the multipart part named file, and the request is tagged with this
			// fragment in RequestManager.
			requestAttachmentUpload.putFile("file", new File(filePath));
			RequestManager.add(requestAttachmentUpload, this);
	
		}
	}

	public boolean isImageType(String fileType) {
		// Case-insensitive, and only png and jpg count as images, so the amr voice entry is
		// treated as audio everywhere this is used.
		return fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg");
	}

	/**
	 * Decode image resources. <br>
	 *
	 */
	public Bitmap decodeBitmapSafe(String filePath) {
		// Any exception, such as a missing file or an IOException, is swallowed and returned as
		// null, which processPictures treats as a decode error.
		Bitmap bmp = null;
		try {
			bmp = decodeSampledBitmap(filePath, maxDecodeWidth, maxDecodeHeight);
		} catch (Exception ex) {
		}
		return bmp;
	}

	@Override
	protected void hideKeyboard() {
		// Uses the decor view's window token; if the window has no decor view yet, nothing
		// happens.
		View v = getHostActivity().getWindow().peekDecorView();
		if (v != null) {
			// hide soft keyboard
			((InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void openCamera() {
		
		// Without ready external storage, only a toast is shown. Otherwise the parent directory is
		// created and the camera is told to write straight to cameraImageFile through
		// EXTRA_OUTPUT.
		if(!DeviceUtils.isExternalStorageReady()){
			showToastRes(R.string.album_photo_picker_no_exist_sdcard,ToastType.ERROR);
		}else{
			cameraImageFile = new File(CourserUtils.createImageFilePath(hostActivity));
			cameraImageFile.getParentFile().mkdirs();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile)), REQUEST_CAMERA);
		}
	}

	public void openPhotoWall() {
		// Passes a copy of the current paths, a limit of 9, this class's simple name as the event
		// key, and the original-upload flag. It is started without a result because picks come
		// back as AlbumPhotoSelectEvent.
		Intent intent = new Intent(getActivity(), AlbumPhotoWallActivity.class);
		List<String> photos = new ArrayList<String>();
		for(int i=0;i<selectedPhotoPaths.size();++i){
			photos.add(selectedPhotoPaths.get(i));
		}
		intent.putExtra("photoselectlist",(Serializable)photos);
		intent.putExtra("maxselectphotonum",9);//设置最大能够选择的图片
		intent.putExtra("eventkey",getSimpleClassName());
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("photo_upload_type",uploadOriginal);
		startActivity(intent);
	}

	/**
	 * 从相册中选取图片
	 * 
	 */
	public void pickFromGallery() {
		// 相册
		Intent intent;
		// Below API 19 a generic image content picker is used; newer versions pick from external
		// images directly. Results come back under REQUEST_GALLERY.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Back is always consumed and always asks before leaving, whatever has been entered.
	 */
	@Override
	public boolean handleBackKey() {
		// hide keyboard
		hideKeyboard();
		// confirm when leave
		confirmDiscard();
		return true;
	}

	/**
	 * Toggles the soft keyboard only when the decor view exists, passing HIDE_NOT_ALWAYS as the
	 * hide flag.
	 */
	protected void toggleSoftKeyboard(){
		View v = getHostActivity().getWindow().peekDecorView();
		if (v != null) {
			((InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled camera leaves the pre-created target
		// unused.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == REQUEST_CAMERA) {
				if (cameraImageFile != null && cameraImageFile.exists()) {
					// The captured file is rotated asynchronously into a camera output path, and
					// that path is added once the rotation is done.
					ImageUtils.rotateImageAsync(hostActivity, cameraImageFile, FileUtils.getCameraOutputPath(hostActivity, ""), new ImageUtils.FileCallback() {
						
						@Override
						public void onResult(File targetFile) {
							selectedPhotoPaths.add(targetFile.getAbsolutePath());
							onRetry();
						}
					});
				}
			}else if(requestCode == REQUEST_GALLERY){
				if (data != null) {
					Uri imageUri = data.getData();
					if (imageUri != null) {
						addPhotoFromUri(imageUri);
					}
				}
			}else if(requestCode == REQUEST_PHOTO_BROWSER){
				if (data != null) {
					List<PhotoItem> items = (List<PhotoItem>) data.getSerializableExtra("photolist");
					// The list is replaced only when the browser returns a different count, which
					// is how deletions there are detected. A result of the same size is ignored.
					if(items.size() != selectedPhotoPaths.size()){
						selectedPhotoPaths.clear();
						for(int i=0;i<items.size();++i){
							PhotoItem item = items.get(i);
							selectedPhotoPaths.add(item.path);
						}
						onRetry();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back_container: {
			confirmDiscard();
			break;
		}
		case R.id.header_publish_btn:
		case R.id.header_publish_btn_container: {
			// 埋点
			CourserApplication.getAppDelegate().onEvent("ReleaseTwo");
			validateAndPublish();
			
			// Analytics only, sent after validation. Which events go out depends on the user's
			// role and on the original-upload choices recorded in GlobalData.
			if(GlobalData.getInstance().isSelectUploadTypeBool() && SignInUser.getInstance().isTeacher()){
				if(GlobalData.getInstance().getPreviewUploadOriginalImg()==1){//预览选择
					CourserApplication.getAppDelegate().onEvent("TeacherPreviewUpload");
				}
				if(GlobalData.getInstance().getAlbumUploadOriginalImg() ==1){
					CourserApplication.getAppDelegate().onEvent("TeacherUploadImage");
				}
			}else if(GlobalData.getInstance().isSelectUploadTypeBool()){
				if(GlobalData.getInstance().getPreviewUploadOriginalImg()==1){//预览选择
					CourserApplication.getAppDelegate().onEvent("StudentPreviewUpload");
				}
				if(GlobalData.getInstance().getAlbumUploadOriginalImg() ==1){
					CourserApplication.getAppDelegate().onEvent("StudentUploadImage");
				}
			}
			break;
		}
		case R.id.btn_clear_publish_content: {
			// 埋点
			CourserApplication.getAppDelegate().onEvent("ContentEmpty");
			showClearInputDialog();
			break;
		}
		case R.id.btn_show_expression: {
			// 埋点
			CourserApplication.getAppDelegate().onEvent("KeyboardExpression");
			toggleExpressionPanel();
			break;
		}
		case R.id.btn_show_voice: {
			// 埋点
			CourserApplication.getAppDelegate().onEvent("KeyboardVoice");
			toggleVoicePanel();
			break;
		}
		case R.id.btn_play_voice: {
			startPlayback();
			break;
		}
		case R.id.btn_stop_voice: {
			pausePlayback();
			break;
		}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the camera target survives recreation while the camera app is in front.
		if (cameraImageFile != null) {
			outState.putString("cameraImageFile", cameraImageFile.getAbsolutePath());
		}
	}

	/**
	 * Fragment create.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the camera target saved above, registers for EventBus events (unregistered in
		// onDestroy), and prepares the adapter and postData before any view exists.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null) {
			cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));
		}
		
		EventBus.getDefault().register(this);
		photoAdapter = new DeletablePhotoAlbumAdapter(hostActivity);
		// 删除图片事件
		photoAdapter.setListener(photoActionListener);
		postData = new PublishPostData();
		// fillPostData clears and refills this list, so it must be non-null from the start.
		postData.image_content = new ArrayList<ImageInfo>();
		postState = PostState.Init;
		playbackState = PlaybackState.Init;
		lastErrorCode = ERROR_NONE;
	}

	/**
	 * Draw view.
	 *
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// resetView after initViews puts the voice panel into its Init layout.
		rootView = inflater.inflate(R.layout.fragment_publish_bulletin_fragment, null);
		initViews(rootView);
		resetView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Clears the global upload-type selection, the flag the publish analytics in onClick read.
		GlobalData.getInstance().setSelectUploadTypeBool(false);
		super.onDestroy();
	}
	
	public void onEvent(AlbumPhotoSelectEvent event) {
		// Takes only picks tagged with this class's simple name, as set by openPhotoWall. Picks
		// are added to the current list, uploadOriginal is overwritten for the whole post, and
		// each new photo records that flag in originalFlags.
		if (event != null && event.getEventKey() != null && event.getEventKey().equals(getSimpleClassName())) {
			
			resetAfterPublish();
			List<String> photos = event.photos;
			uploadOriginal = event.selectUploadType;
			for(int i=0;i<photos.size();++i){
				String path = photos.get(i);
				selectedPhotoPaths.add(path);
				originalFlags.add(uploadOriginal);
			}
			onRetry();
			// If another activity is on top, the host activity is started again with CLEAR_TOP to
			// bring it to the front.
			if(!isAppInForeground()){
				// 再次激活，如果当前的Activity不在前台，恢复到前台
				Intent intent = new Intent(getActivity(),getActivity().getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * Drives the sequential upload: each success advances uploadIndex and starts the next file,
	 * and once all are sent the post is submitted. Example: two photos and a recording give three
	 * entries; indexes 0, 1 and 2 upload in turn, and the third success sets the index to 3 and
	 * calls submitPost.
	 */
	public void onEvent(UploadFileCompletedEvent event) {
		if (event != null) {
			UploadFileData data = (UploadFileData) event.data;
			if (data.isSuccess) {
				uploadIndex++;
				if (uploadIndex < uploadFiles.size()) {
					uploadCurrentFile();
				} else {
					submitPost();
				}
			} else {
				handleUploadFailed(data);
			}
		}
	}

	public void onEvent(UploadFileFailedEvent event) {
		if (event != null) {
			// The failed file stays at uploadIndex, so a retry from validateAndPublish sends it
			// again.
			handleUploadFailed(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback and its timer when the fragment leaves the foreground.
		pausePlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
