/*
 * Provides a comment and reply input bar for a post: it keeps the typed text, an optional picture
 * and an optional voice recording, and sends them to the server. The bar has two targets, chosen
 * by sendMode. INPUT_MODE_CAMERA posts a new comment on the bound post, and INPUT_MODE_VOICE posts
 * a reply to a bound comment or reply. Attachments are uploaded one at a time before the text is
 * sent. Each successful upload posts an UploadFileCompletedEvent on the EventBus, and this view's
 * onEvent starts the next pending upload or calls sendByMode. A successful send is broadcast as
 * PostSendSuccessEvent or PostReplySendSuccessEvent. Keyboard visibility is inferred in onLayout
 * from changes to the view's bottom edge, and the host is told about panel changes through
 * InputBoxListener.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.DeletePostReplyEvent;
import com.lorrorex.courser.bean.PostReplySendSuccessEvent;
import com.lorrorex.courser.bean.PostSendSuccessEvent;
import com.lorrorex.courser.bean.UploadFileCompletedEvent;
import com.lorrorex.courser.bean.UploadFileData;
import com.lorrorex.courser.bean.UploadFileFailedEvent;
import com.lorrorex.courser.chat.MessageSendEvent;
import com.lorrorex.courser.fragment.cafe.PublishBulletinFragment;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostAudioInfo;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.model.contact.PublishPostReplyData;
import com.lorrorex.courser.model.contact.UploadPictureFileResult;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.ExpressionView;
import com.lorrorex.courser.view.widget.VoiceRecorderView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every clickable child registers this view as its click listener, so all button handling goes
 * through the single onClick switch keyed by view id.
 */
public class PostInputBoxView extends LinearLayout implements View.OnClickListener {

  /**
   * IMAGE_TYPE_JPEG and DEFAULT_IMAGE_FORMAT are both 1, so pictures are saved as JPEG unless
   * imageFormat is changed; any other format value selects PNG in createImageFile, saveBitmap and
   * setImagePath.
   */
  private static final int IMAGE_TYPE_JPEG = 1;
  /**
   * Quality used when saveBitmap is asked for a non-original copy; original copies use 100.
   */
  private static final int COMPRESS_QUALITY = 80;
  /**
   * Default decode limits copied into maxImageWidth/maxImageHeight and passed to
   * decodeSampledBitmap, which uses them to pick a sample size for large pictures.
   */
  private static final int MAX_IMAGE_WIDTH = 1024;
  private static final int MAX_IMAGE_HEIGHT = 1024;
  private static final int DEFAULT_IMAGE_FORMAT = 1;
  public static final int INPUT_MODE_TEXT = 0;
  public static final int INPUT_MODE_PICTURE = 1;
  public static final int INPUT_MODE_CAMERA = 2;
  public static final int INPUT_MODE_VOICE = 3;
  /**
   * The bar starts in comment mode; bindPost and setData also set this mode, while
   * bindCommentTarget and bindReplyTarget switch to reply mode.
   */
  private static final int DEFAULT_MODE = INPUT_MODE_CAMERA;
  /**
   * Static, so it is shared by every instance: initViews sets it to 500 for a teacher and 140
   * otherwise, and the most recently inflated bar decides the limit that is checked on send.
   */
  private static int maxInputLength = 140;
  // 输入框左下角显示可输入字数
  private TextView countText;
  // 表情按钮
  private ImageView expressionButton;
  // 键盘模式按钮
  private ImageView keyboardModeButton;
  // 输入框
  private EditText inputEditText;
  // 发送按钮
  private Button sendButton;
  // 表情视图
  private ExpressionView expressionView;
  // 显示输入框左下角计数器背景
  private View countContainer;
  // 清空输入内容图标
  private View countDeleteView;
  // 更多按钮
  ImageView moreButton;
  // 更多按钮
  ImageView rotateMoreButton;
  // 更多视图容器
  private LinearLayout moreContainer;
  // 键盘输入模式支持容器
  private View supportContainer;
  //语音录制显示窗口
  private Dialog voiceDialog;
  //语音录制view
  private VoiceRecorderView voiceRecorderView;

  /**
   * Shown once a voice recording is ready, and hidden again when the recording is deleted or a
   * send is started.
   */
  ImageView navPromptView;
  private String defaultAnonymousName;
  private String defaultUserName;

  LinearLayout pictureContainer;
  LinearLayout cameraContainer;
  LinearLayout voiceContainer;
  LinearLayout playContainer;

  TextView playText;
  private int maxImageWidth = MAX_IMAGE_WIDTH;
  private int maxImageHeight = MAX_IMAGE_HEIGHT;
  private int imageFormat = DEFAULT_IMAGE_FORMAT;
  /**
   * Set on the first onLayout so that the first bottom edge seen becomes the starting value of
   * maxLayoutBottom.
   */
  private boolean layoutMeasured = false;
  /**
   * Largest bottom edge seen so far; a smaller bottom means the soft keyboard has pushed the
   * layout up.
   */
  private int maxLayoutBottom;
  /**
   * Guards onLayout so the shown and hidden callbacks are posted once per keyboard transition, not
   * on every layout pass.
   */
  private boolean keyboardShowing = false;
  /**
   * Selects both the send path (sendComment or sendReply) and the value of the "type" request
   * parameter.
   */
  private int sendMode = DEFAULT_MODE;
  private InputBoxListener inputBoxListener;
  /**
   * Created by the first showLoading call and reused afterwards.
   */
  private Dialog loadingDialog = null;
  private InputMethodManager inputMethodManager;
  /**
   * In comment mode, onClick replaces this with a fresh object that sendComment fills with local
   * data and then server ids; in reply mode it is the comment being replied to.
   */
  private PostCommentInfo comment;
  private Post post;
  // 语音录制文件路径,
  private String voiceFilePath;
  /**
   * Duration in seconds as read from the recorder, shown by updateVoiceViews through
   * DateUtils.formatSecondsQuote.
   */
  private int voiceLength;
  /**
   * Drives updateVoiceViews; only Init and Ready are set inside this class.
   */
  private PublishBulletinFragment.PlaybackState voiceState = PublishBulletinFragment.PlaybackState.Init;
  // 语音文件
  UploadFileData voiceData;
  // 图片文件
  UploadFileData imageData;
  /**
   * Reply being answered, if any; when set, its reply_id is sent and its author fills the
   * replied_* fields of the local reply.
   */
  private PostReplyInfo replyInfo;
  /**
   * Path of the re-encoded copy made by setImagePath, not the path the caller passed in.
   */
  private String imagePath;

  public PostInputBoxView(Context context) {
    super(context);
  }

  public PostInputBoxView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PostInputBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 为照相机，图库选项创建临时图片文件
   **/
  private File createImageFile(Context context, int format) {
    // Image directory from StoragePaths; it is created if missing so that createNewFile below can
    // succeed.
    String dirPath = StoragePaths.getImageDirPath();
    File path = new File(dirPath);
    if (!path.exists()) {
      path.mkdirs();
    }
    File file = null;
    String extension = null;
    // Extension follows the same format rule as saveBitmap, so the file name matches the encoded
    // content.
    switch (format) {
      case IMAGE_TYPE_JPEG:
        extension = ".jpg";
        break;

      default:
        extension = ".png";
        break;
    }
    boolean fileExists = false;
    // Builds names until one does not exist yet; the 8-character random suffix separates files
    // created in the same second.
    do {
      // "hh" is a 12-hour field, so the same clock time in the morning and the evening gives the
      // same stamp, and the random suffix is what keeps those names apart.
      CharSequence timeStamp = DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());
      String imageFileName = "img" + timeStamp + StringUtils.randomAlphanumeric(8) + extension;
      file = new File(dirPath, imageFileName);
      fileExists = file.exists();
    } while (fileExists);

    try {
      file.createNewFile();
    } catch (IOException e) {
      // A null return makes saveBitmap's FileOutputStream constructor throw, which saveBitmap
      // catches before returning null.
      file = null;
    }
    return file;
  }

  /**
   * 显示语音录制弹出层
   */
  private void showVoiceRecorder(View anchorView) {
    // The recorder view and its dialog are created once and reused, so a finished recording
    // survives when the dialog is closed and opened again.
    if (voiceRecorderView == null) {
      voiceRecorderView = new VoiceRecorderView(getContext());
      // voiceListener connects recorder events to setVoiceState and the play and record
      // containers.
      voiceRecorderView.setVoiceRecorderViewListener(voiceListener);
    }
    if (voiceDialog == null) {
      voiceDialog = new Dialog(getContext(), R.style.DataSheet);
      // Tapping the recorder's top area closes the dialog without changing the recording state.
      voiceRecorderView.findViewById(R.id.top_area).setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (voiceDialog != null) {
            voiceDialog.dismiss();
          }
        }
      });
      // The window is anchored to the bottom at full width with no decor padding, so the recorder
      // shows as a bottom sheet.
      Window dialogWindow = voiceDialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.x = 0;
      lp.y = -1000;
      lp.gravity = Gravity.BOTTOM;
      lp.width = 80;
      dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
      lp.width = WindowManager.LayoutParams.FILL_PARENT;
      dialogWindow.setAttributes(lp);
      voiceDialog.onWindowAttributesChanged(lp);
      voiceDialog.setContentView(voiceRecorderView);
      // Touching outside also dismisses; the recording is kept because only onRecordDeleted resets
      // the state.
      voiceDialog.setCanceledOnTouchOutside(true);
    }
    voiceDialog.show();
  }

  /**
   * Moves the voice attachment to a new state and refreshes its views.
   */
  private void setVoiceState(PublishBulletinFragment.PlaybackState targetState) {
    // Repeated requests for the same state are ignored, except Init, which always runs so that
    // voice data is cleared even when the state is already Init.
    if (targetState != PublishBulletinFragment.PlaybackState.Init && voiceState == targetState) {
      return;
    }
    // Ready copies the path and length from voiceRecorderView, so it needs the recorder to exist;
    // it is only reached from the recorder's own callback.
    if (targetState == PublishBulletinFragment.PlaybackState.Ready) {
      voiceFilePath = voiceRecorderView.getVoiceRecordFilePath();
      voiceLength = (int) voiceRecorderView.getVoiceRecordLength();
      voiceData = new UploadFileData();
      // "amr" is not png or jpg, so uploadFile sends this attachment to the audio upload URL.
      voiceData.fileType = "amr";
      voiceData.filePath = voiceRecorderView.getVoiceRecordFilePath();
      voiceData.audioData = new PostAudioInfo();
      voiceData.audioData.audio_length = voiceRecorderView.getVoiceRecordLength();
    }
    // Init drops the attachment; sendReply and sendComment call this right after queuing the
    // request, whose params were already built.
    if (targetState == PublishBulletinFragment.PlaybackState.Init) {
      voiceFilePath = null;
      voiceLength = 0;
      voiceData = null;
    }
    voiceState = targetState;
    updateVoiceViews();
  }

  /**
   * Keeps the bar's record and play containers in step with the recorder dialog.
   */
  private VoiceRecorderView.RecordListener voiceListener =
      new VoiceRecorderView.RecordListener() {

    @Override
    public void onConfirm() {
      // The confirm action only closes the dialog, because onRecordComplete has already stored the
      // recording.
      if (voiceDialog != null && voiceDialog.isShowing()) {
        voiceDialog.dismiss();
      }
    }

    @Override
    public void onRecordComplete(String path) {
      navPromptView.setVisibility(View.VISIBLE);
      playContainer.setVisibility(View.VISIBLE);
      voiceContainer.setVisibility(View.GONE);
      // Ready builds voiceData, which makes the send button upload the audio before sending.
      setVoiceState(PublishBulletinFragment.PlaybackState.Ready);
    }

    @Override
    public void onRecordDeleted(String recordFilePath) {
      navPromptView.setVisibility(View.GONE);
      playContainer.setVisibility(View.GONE);
      voiceContainer.setVisibility(View.VISIBLE);
      // The file must be deleted before the state goes to Init, because deleteVoiceRecordFile
      // reads voiceData.filePath and Init sets voiceData to null.
      deleteVoiceRecordFile();
      setVoiceState(PublishBulletinFragment.PlaybackState.Init);
    }
  };

  /**
   * Shared failure path for uploads rejected by the session or common status checks, and for
   * failed completion events: it closes the loading dialog and shows an error toast.
   */
  private void onUploadFailed(UploadFileData uploadFileData) {
    //删除loading
    dismissLoading();
    //提示图片或者音频上传失败
    ToastUtil.getInstance().show(getContext(),
            getContext().getString(R.string.coffeehouse_publish_bulletin_upload_file_failed),
            ToastUtil.ToastType.ERROR);
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Called from onFinishInflate, once the child views exist; it finds the children, wires their
   * listeners and registers with the EventBus.
   */
  private void initViews() {
    // The limit depends on the signed-in user's role at inflation time; a later role change does
    // not update it.
    if (SignInUser.getInstance().isTeacher()) {
      maxInputLength = 500;
    } else {
      maxInputLength = 140;
    }
    defaultUserName = getContext().getString(R.string.defult_user_name);
    defaultAnonymousName = getContext().getString(R.string.defult_anonymous_name);
    // 键盘
    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // 表情按钮视图
    expressionButton = (ImageView) findViewById(R.id.btn_show_expression);
    // 键盘模式按钮视图
    keyboardModeButton = (ImageView)findViewById(R.id.btn_set_mode_keyboard);
    // 输入框视图
    inputEditText = (EditText)findViewById(R.id.et_sendmessage);
    // 发送按钮视图
    sendButton = (Button) findViewById(R.id.btn_send);
    // 输入支持模式容器视图
    supportContainer = findViewById(R.id.input_support_container);
    moreContainer = (LinearLayout)findViewById(R.id.input_more);
    // 输入框左下角显示可输入字数
    countText = (TextView)findViewById(R.id.input_support_content_count);
    // 输入框左下角显示可输入字数视图容器
    countContainer = findViewById(R.id.input_support_content_count_container);
    // 清空输入内容图标
    countDeleteView = findViewById(R.id.input_support_content_delete);
    // 表情视图
    expressionView = (ExpressionView)findViewById(R.id.input_expression_view);
    // The counter starts at the full limit because the field is empty after inflation.
    countText.setText(String.valueOf(maxInputLength));
    countDeleteView.setVisibility(View.GONE);
    navPromptView = (ImageView)findViewById(R.id.nav_prompt_new);
    moreButton = (ImageView)findViewById(R.id.toolview_comment_more);
    rotateMoreButton = (ImageView)findViewById(R.id.toolview_comment_rotatemore);
    pictureContainer = (LinearLayout)findViewById(R.id.input_picture);
    cameraContainer = (LinearLayout)findViewById(R.id.input_cam);
    voiceContainer = (LinearLayout)findViewById(R.id.input_voice);
    playContainer = (LinearLayout)findViewById(R.id.input_play);
    playText = (TextView)findViewById(R.id.tvPlay);

    // 设置各种视图的点击事件及文本变化等监听事件
    sendButton.setOnClickListener(this);
    expressionButton.setOnClickListener(this);
    keyboardModeButton.setOnClickListener(this);
    countContainer.setOnClickListener(this);
    expressionView.setExpressionListener(expressionListener);
    moreButton.setOnClickListener(this);
    rotateMoreButton.setOnClickListener(this);
    pictureContainer.setOnClickListener(this);
    cameraContainer.setOnClickListener(this);
    voiceContainer.setOnClickListener(this);
    playContainer.setOnClickListener(this);
    inputEditText.setOnTouchListener(touchListener);
    // Text changes switch the support container and the send button on and off, and keep the
    // remaining-character counter up to date.
    inputEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text disables sending and hides the clear icon; any character shows the support
        // container and closes the more menu.
        if (TextUtils.isEmpty(s.toString())) {
          supportContainer.setVisibility(View.GONE);
          moreContainer.setVisibility(View.GONE);
          sendButton.setEnabled(false);
          countDeleteView.setVisibility(View.GONE);
          countContainer.setBackgroundResource(R.drawable.btn_grey_bg);
        } else {
          supportContainer.setVisibility(View.VISIBLE);
          moreContainer.setVisibility(View.GONE);
          sendButton.setEnabled(true);
          countDeleteView.setVisibility(View.VISIBLE);
          countContainer.setBackgroundResource(R.drawable.btn_grey_stroke);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        int textLength = s.length();
        // Remaining characters can go negative: with the limit 140 and 150 typed characters the
        // counter shows -10 in the red color, and onClick then refuses to send.
        int count = maxInputLength - textLength;
        if (count < 0) {
          countText.setTextColor(Color.parseColor("#ff5546"));
        } else {
          countText.setTextColor(Color.parseColor("#999999"));
        }
        countText.setText(String.valueOf(count));
        // Multi-line text gets 4dp of extra line spacing and a single line gets none, which is
        // checked again after each edit.
        if (inputEditText.getLineCount()>1) {
          inputEditText.setLineSpacing(DensityUtil.dpToPx(getContext(), 4), 1);
        } else {
          inputEditText.setLineSpacing(DensityUtil.dpToPx(getContext(), 0), 1);
        }
      }
    });
    // Paired with the unregister in onDetachedFromWindow; the onEvent methods below receive events
    // only while registered.
    EventBus.getDefault().register(this);
  }

  /**
   * Sends a reply to the bound comment. A local PostReplyInfo is built first so that listeners can
   * show the reply as soon as the server returns its ids.
   */
  private void sendReply() {
    // Checks run in order: network, then sign-in (which opens the login screen), then the targets.
    // Only the last branch shows the loading dialog.
    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
      ToastUtil.getInstance().show(getContext(), R.string.no_internet_available);
    } else if (!SignInUser.getInstance().isSignIn()) {
      ActivityNavigator.openLoginHome(getContext());
    } else if (comment == null || post == null) {
      return;
    } else {
      showLoading();
      // Disabled during the request to stop double sends; the error path turns it back on.
      sendButton.setEnabled(false);

      final PostReplyInfo reply = new PostReplyInfo();
      Response.Listener<PublishPostReplyData> successListener =
          new Response.Listener<PublishPostReplyData>() {

            @Override
            public void onResponse(PublishPostReplyData publishReplyData) {
              handleReply(publishReplyData);
            }

            private void handleReply(PublishPostReplyData publishReplyData) {

              // On success the server's reply_id and user_id are copied into the local reply
              // before PostReplySendSuccessEvent carries it to listeners.
              if (publishReplyData != null && publishReplyData.isSeccuss()) {
                reply.reply_id = publishReplyData.reply_id;
                reply.user_id = publishReplyData.user_id;
                EventBus.getDefault().post(PostReplySendSuccessEvent.build(PostInputBoxView.class.getSimpleName(), reply));
              } else if (publishReplyData.isIllegal()) {
                ToastUtil.getInstance().show(getContext(), R.string.coffeehouse_comment_illegal_title);
              } else if (publishReplyData.isDeleted()) {
                ToastUtil.getInstance().show(getContext(), R.string.task_deleted_data_tip);
                // When the server reports the target as deleted, listeners are told to drop the
                // reply being answered.
                if (replyInfo != null) {
                  EventBus.getDefault().post(DeletePostReplyEvent.build(replyInfo));
                }
              } else if (publishReplyData.isGag()) {
                ToastUtil.getInstance().show(getContext(), R.string.coffeehouse_publish_bulletin_post_error_publish_post_forbidden);
              } else {
                ToastUtil.getInstance().show(getContext(), R.string.api_common_failed_tip);
              }

              hideKeyboardDelayed();
              // Clearing the text fires onTextChanged with empty input, which disables the send
              // button again until the user types.
              inputEditText.setText("");
              dismissLoading();
            }
          };
      Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError err) {
          dismissLoading();
          ToastUtil.getInstance().show(getContext(), ErrorMessages.getNoNetworkMessage(err, getContext()),
              ToastUtil.ToastType.ERROR);
          hideKeyboardDelayed();
          // Re-enabling is posted to the main handler so the button changes on the UI thread after
          // the error toast.
          CourserApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
              sendButton.setEnabled(true);
            }
          });
        }
      };

      // Local display fields come from the signed-in user; getDisplayUid must be a numeric string
      // for parseInt.
      reply.owner = true;
      reply.user_id = Integer.parseInt(SignInUser.getInstance().getDisplayUid());
      reply.user_name = SignInUser.getInstance().getUserName();
      reply.reply_content = inputEditText.getText().toString();
      reply.role = SignInUser.getInstance().getRole();
      // Analytics events tell a reply to a reply apart from a direct reply to a comment.
      if (replyInfo != null) {
        reply.replied_anonymous = replyInfo.anonymous;
        reply.replied_user_id = replyInfo.user_id;
        reply.replied_user_name = replyInfo.user_name;
        reply.replied_user_role = replyInfo.role;
        CourserApplication.getAppDelegate().onEvent("ReplyReply");
      } else {
        CourserApplication.getAppDelegate().onEvent("CommentReply");
      }


      // Same endpoint as sendComment; a reply is marked by comment_id and by "type" taken from
      // sendMode.
      Map<String, String> params = new HashMap<String, String>();
      params.put("text_content", inputEditText.getText().toString());
      params.put("type", String.valueOf(sendMode));
      params.put("post_id", String.valueOf(post.post_id));
      params.put("comment_id", String.valueOf(comment.comment_id));
      params.put("user_id", SignInUser.getInstance().getDisplayUid());
      // Always sent as not anonymous.
      params.put("anonymous", String.valueOf(0));
      if ((voiceData != null) && (voiceData.audioData != null)) {
        params.put("audio_content", new Gson().toJson(voiceData.audioData));
      }
      // Both branches write the same "reply_id" key, so when replyInfo is set its id replaces
      // comment.replied_id.
      if (comment.replied_id > 0) {
        params.put("reply_id", String.valueOf(comment.replied_id));
      }
      if (replyInfo != null) {
        params.put("reply_id", String.valueOf(replyInfo.reply_id));
      }

      // The session id is put into the URL template; the request body carries the form params.
      String url =
          String.format(ApiUrls.postPublishUrl,
              SignInUser.getInstance().getSessionId());
      GsonRequest request =
          new GsonRequest(Request.Method.POST, url, PublishPostReplyData.class, params, successListener,
              errorListener);
      // The request is added with this view as its tag.
      RequestManager.add(request, PostInputBoxView.this);
      navPromptView.setVisibility(View.GONE);
      moreButton.setVisibility(View.VISIBLE);
      rotateMoreButton.setVisibility(View.GONE);
      // Voice data is dropped right after queuing; the audio JSON is already in params, so the
      // request in flight is unaffected.
      setVoiceState(PublishBulletinFragment.PlaybackState.Init);

    }
  }

  /**
   * Sends a new comment on the bound post with the optional uploaded picture and voice. It follows
   * the same pattern as sendReply but fills the shared comment object instead.
   */
  private void sendComment() {
    // The analytics event is recorded before any check, so it counts attempts that end with no
    // network or no sign-in.
    CourserApplication.getAppDelegate().onEvent("CommentPublish");
    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
      ToastUtil.getInstance().show(getContext(), R.string.no_internet_available);
    } else if (!SignInUser.getInstance().isSignIn()) {
      ActivityNavigator.openLoginHome(getContext());
    } else if (post == null) {
      return;
    } else {
      showLoading();
      sendButton.setEnabled(false);
      Response.Listener<PublishPostReplyData> successListener =
              new Response.Listener<PublishPostReplyData>() {

                @Override
                public void onResponse(PublishPostReplyData publishReplyData) {
                  handleReply(publishReplyData);
                }

                private void handleReply(PublishPostReplyData publishReplyData) {

                  if (publishReplyData != null && publishReplyData.isSeccuss()) {
                    // Server values (time, id, user, floor number) are written into the same
                    // object that was filled locally before sending.
                    if (comment != null) {
                      comment.post_time = publishReplyData.post_time;
                      comment.comment_id = publishReplyData.comment_id;
                      comment.user_id = publishReplyData.user_id;
                      comment.stair = publishReplyData.stair;
                    }
                    EventBus.getDefault().post(PostSendSuccessEvent.build(PostInputBoxView.class.getSimpleName(), comment));
                  } else if (publishReplyData.isIllegal()) {
                    ToastUtil.getInstance().show(getContext(), R.string.coffeehouse_comment_illegal_title);
                  } else if (publishReplyData.isDeleted()) {
                    ToastUtil.getInstance().show(getContext(), R.string.task_deleted_data_tip);
                  } else if (publishReplyData.isGag()) {
                    ToastUtil.getInstance().show(getContext(), R.string.coffeehouse_publish_bulletin_post_error_publish_post_forbidden);
                  } else {
                    ToastUtil.getInstance().show(getContext(), R.string.api_common_failed_tip);
                  }
                  hideKeyboardDelayed();
                  inputEditText.setText("");
                  dismissLoading();
                }
              };
      Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError err) {
          dismissLoading();
          ToastUtil.getInstance().show(getContext(), ErrorMessages.getNoNetworkMessage(err, getContext()),
              ToastUtil.ToastType.ERROR);
          hideKeyboardDelayed();
          CourserApplication.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
              sendButton.setEnabled(true);
            }
          });
        }
      };
      if (comment != null) {
        // The image list is rebuilt on every send, so at most one picture is attached, and only if
        // its upload set imageData.imageData.
        comment.image_content = new ArrayList<ImageInfo>();
        if (imageData != null && imageData.imageData != null) {
          comment.image_content.add(imageData.imageData);
        }
        if (voiceData != null && voiceData.audioData != null) {
          comment.audio_content = voiceData.audioData;
        }
        // Author details come from the signed-in user so the posted comment can be shown right
        // away.
        comment.user_icon = SignInUser.getInstance().getUserIcon();
        comment.user_name = SignInUser.getInstance().getUserName();
        comment.sex = SignInUser.getInstance().getUserSex();
        comment.text_content = inputEditText.getText().toString();
        comment.role = SignInUser.getInstance().getRole();
        comment.owner = true;
      }

      Map<String, String> params = new HashMap<String, String>();
      params.put("text_content", inputEditText.getText().toString());
      // 加入图片信息
      if (imageData != null && imageData.imageData != null) {
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        imageInfos.add(imageData.imageData);
        params.put("image_content", new Gson().toJson(imageInfos));
      }
      if ((voiceData != null) && (voiceData.audioData != null)) {
        params.put("audio_content", new Gson().toJson(voiceData.audioData));
      }
      // In comment mode "type" is INPUT_MODE_CAMERA (2), which keeps it apart from replies sent
      // with 3.
      params.put("type", String.valueOf(sendMode));
      params.put("post_id", String.valueOf(post.post_id));
      params.put("user_id", String.valueOf(SignInUser.getInstance().getDisplayUid()));
      params.put("anonymous", String.valueOf(0));

      String url =
              String.format(ApiUrls.postPublishUrl,
                      SignInUser.getInstance().getSessionId());
      GsonRequest request =
              new GsonRequest(Request.Method.POST, url, PublishPostReplyData.class, params, successListener, errorListener);
      RequestManager.add(request, PostInputBoxView.this);
      navPromptView.setVisibility(View.GONE);
      moreButton.setVisibility(View.VISIBLE);
      rotateMoreButton.setVisibility(View.GONE);
      // Only voice is reset here; imageData stays until reset() or setImagePath clears it.
      setVoiceState(PublishBulletinFragment.PlaybackState.Init);
    }
  }

  /**
   * The first call creates the dialog through DialogManager; later calls show the cached one
   * again. It cannot be cancelled, so only dismissLoading closes it.
   */
  private void showLoading() {
    if (loadingDialog == null) {
      loadingDialog = DialogManager.getInstance(getContext()).showLoading(true, getResources().getString(R.string.api_common_request_tip));
      loadingDialog.setCanceledOnTouchOutside(false);
      loadingDialog.setCancelable(false);
    } else if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  /**
   * Closes the cached dialog and also asks DialogManager to close its own loading dialog, so both
   * references end up hidden.
   */
  private void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();

    }
    DialogManager.getInstance(getContext()).dismissLoading();
  }

  /**
   * 延时隐藏键盘
   */
  private void hideKeyboardDelayed() {
    // Any pending hide is removed first, so quick repeated calls collapse into one hide 200 ms
    // after the last call.
    CourserApplication.getMainHandler().removeCallbacks(hideKeyboardRunnable);
    CourserApplication.getMainHandler().postDelayed(hideKeyboardRunnable, 200);
  }

  /**
   * 恢复输入模式
   */
  private void restoreInputMode() {
    // Returns the bar to plain text entry: the expression panel closes, the expression button
    // returns, and the edit field takes focus.
    keyboardModeButton.setVisibility(View.GONE);
    expressionView.setVisibility(View.GONE);
    expressionButton.setVisibility(View.VISIBLE);
    inputEditText.requestFocus();
    supportContainer.setVisibility(View.GONE);
    // Picture and camera options exist only in comment mode; reply mode also hides the more menu.
    if (sendMode == INPUT_MODE_CAMERA) {
      pictureContainer.setVisibility(View.VISIBLE);
      cameraContainer.setVisibility(View.VISIBLE);
    } else {
      moreContainer.setVisibility(View.GONE);
      pictureContainer.setVisibility(View.GONE);
      cameraContainer.setVisibility(View.GONE);
    }
    // The host is told the panel closed so it can restore its own layout.
    if (inputBoxListener != null) {
      inputBoxListener.onInputPanelToggled(false);
    }
  }

  /**
   * Only Init shows the record button; every other state shows the play container, and Ready and
   * PlayFinish also show the duration.
   */
  private void updateVoiceViews() {
    switch (voiceState) {
      case Init:
        voiceContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);

        break;
      case Ready:
        playContainer.setVisibility(View.VISIBLE);
        playText.setText(DateUtils.formatSecondsQuote(voiceLength));
        break;
      case Playing:
        playContainer.setVisibility(View.VISIBLE);
        break;
      case PlayPause:
        playContainer.setVisibility(View.VISIBLE);
        break;
      case PlayFinish:
        playContainer.setVisibility(View.VISIBLE);
        playText.setText(DateUtils.formatSecondsQuote(voiceLength));
        break;
    }
  }

  /**
   * Deletes the recorded file at voiceData.filePath; failures are only logged so the state change
   * can still go on.
   */
  private void deleteVoiceRecordFile() {
    if (voiceData != null) {
      try {
        FileUtils.deleteFile(voiceData.filePath, true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Called once all pending uploads have finished; modes other than comment and reply do nothing.
   */
  private void sendByMode() {
    if (sendMode == INPUT_MODE_CAMERA) {
      sendComment();
    } else if (sendMode == INPUT_MODE_VOICE) {
      sendReply();
    }
  }

  /**
   * Writes a bitmap into a new image file and returns its absolute path, or null if creating or
   * writing the file fails.
   */
  public String saveBitmap(Bitmap orgBitmap, int format, boolean original) {

    try {

      // createImageFile picks the extension from the same format value used below.
      File file = createImageFile(getContext(), format);
      FileOutputStream out = new FileOutputStream(file);
      switch (format) {

        case IMAGE_TYPE_JPEG:
          // When original is false, JPEG is written at COMPRESS_QUALITY (80); otherwise it is
          // written at 100.
          if (original == false) {
            orgBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
          } else {
            orgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
          }

          break;

        default:
          // PNG is lossless, so the quality value has no effect on the output.
          if (!original) {
            orgBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, out);
          } else {
            orgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          }
          break;
      }
      out.flush();
      out.close();
      return file.getAbsolutePath();
    } catch (Exception e) {
      if (ApiConfig.debugFlag) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Clears the picture and text after a finished send; the comment object is dropped only in
   * comment mode, so a reply target stays bound.
   */
  public void reset() {
    imagePath = null;
    imageData = null;
    if (sendMode == INPUT_MODE_CAMERA) {
      comment = null;
    }
    inputEditText.setText("");
    restoreInputMode();
    hideKeyboardDelayed();
  }

  /**
   * 上传文件
   *
   * @param uploadFileData
   */
  public void uploadFile(final UploadFileData uploadFileData) {
    // Nothing is sent without a type and a path, so a half-built attachment never reaches the
    // network.
    if (uploadFileData == null || TextUtils.isEmpty(uploadFileData.fileType)
            || TextUtils.isEmpty(uploadFileData.filePath)) {
      return;
    }
    final Context context = getContext();
    Response.Listener<String> successListener = new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        handleResponse(response);
      }



      private void handleResponse(String response) {

        // An empty body counts as a failed upload and posts UploadFileFailedEvent.
        if (response == null || org.apache.http.util.TextUtils.isEmpty(response)) {
          LogUtils.debug("publish bulletion", "faile to upload file " + uploadFileData.filePath);
          if (uploadFileData != null) {
            uploadFileData.isSuccess = false;
          }
          EventBus.getDefault().post(UploadFileFailedEvent.build(uploadFileData.fileType,uploadFileData.filePath));
        } else {
          UploadPictureFileResult result =
                  new Gson().fromJson(response,
                          UploadPictureFileResult.class);
          // Session timeout and sign-in on another device are checked before the common handler
          // and go to onUploadFailed, which closes the loading dialog and shows the error toast.
          if (result.status == ContractBase.STATUS_SESSION_TIMEOUT
                  || result.status == ContractBase.STATUS_SIGN_IN_OTHER_DEVICE) {
            if (uploadFileData != null) {
              uploadFileData.isSuccess = false;
            }
            onUploadFailed(uploadFileData);
          } else if (CommonResponseHandler.handleCommonStatus(context, result.status,
                  result.error_info)) {
            // A status consumed by CommonResponseHandler ends the upload the same way as a session
            // failure.
            LogUtils.debug("publish bulletion", "faile to upload file " + uploadFileData.filePath);
            if (uploadFileData != null) {
              uploadFileData.isSuccess = false;
            }
            onUploadFailed(uploadFileData);

          } else if (result == null || !result.isSeccuss() || result.fileURL == null
                  || result.fileURL.equals("")) {
            // A body without success status or without a file URL posts UploadFileFailedEvent
            // instead.
            LogUtils.debug("publish bulletion", "faile to upload file " + uploadFileData.filePath);
            if (uploadFileData != null) {
              uploadFileData.isSuccess = false;
            }
            EventBus.getDefault().post(UploadFileFailedEvent.build(uploadFileData.fileType,uploadFileData.filePath));
          } else {
            // On success the URL is stored, images also keep the server thumbnail, and the
            // completed event lets onEvent start the next step.
            if (uploadFileData != null) {
              uploadFileData.isSuccess = true;
              uploadFileData.setUrl(result.fileURL);
              if (isImageType(uploadFileData.fileType)) {
                uploadFileData.setThumbnail(result.thumbnail);
              }
              EventBus.getDefault().post(UploadFileCompletedEvent.build(uploadFileData));
            }
          }
        }
      }
    };
    // Network errors post the same failure event as an empty body.
    Response.ErrorListener errorListener = new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError volleyError) {
        LogUtils.debug("publish bulletion", "faile to upload file " + uploadFileData.filePath);
        if (uploadFileData != null) {
          uploadFileData.isSuccess = false;
        }
        EventBus.getDefault().post(UploadFileFailedEvent.build(uploadFileData.fileType,uploadFileData.filePath));
      }
    };
    String requestURI = null;
    // Pictures use the URL template with the "pub" argument; any other type, such as amr audio,
    // uses the resource upload template.
    if (isImageType(uploadFileData.fileType)) {
      requestURI =
              String.format(ApiUrls.resourceUploadFromUrl, SignInUser
                      .getInstance().getSessionId(), uploadFileData.fileType, "pub");
    } else {
      // 音频文件
      requestURI =
              String.format(ApiUrls.resourceUploadUrl, SignInUser
                      .getInstance().getSessionId(), uploadFileData.fileType);
    }
    MultiPartStringRequest request =
            new MultiPartStringRequest(Request.Method.POST, requestURI, successListener, errorListener
            );
    // The file is attached under the multipart field name "file".
    request.putFile("file", new File(uploadFileData.filePath));
    RequestManager.add(request, PostInputBoxView.this);

  }

  /**
   * 绑定帖子
   *
   * @param post
   */
  public void bindPost(Post post) {
    // Switches to comment mode for the given post and clears any reply hint.
    this.post = post;
    this.sendMode = INPUT_MODE_CAMERA;
    this.inputEditText.setHint("");
    this.restoreInputMode();
  }

  /**
   * 绑定帖子和评论
   *
   * @param post
   * @param comment
   */
  public void bindCommentTarget(Post post, PostCommentInfo comment) {
    // Both targets are required; a null leaves the previous binding and mode unchanged.
    if (post == null || comment == null) {
      return;
    }

    this.post = post;
    this.comment = comment;
    this.sendMode = INPUT_MODE_VOICE;
    // The hint names the comment's author: anonymous comments use the anonymous default, and a
    // missing name uses the default user name.
    String name =
        comment.isAnonymous() ? defaultAnonymousName : TextUtils.isEmpty(comment.user_name) ? defaultUserName
            : comment.user_name;
    this.inputEditText.setHint("回复 " + name);
    this.restoreInputMode();
  }

  /**
   * Targets a comment or, when reply is non-null, a reply inside it; replyInfo is replaced even
   * with null, which makes a later send a direct reply to the comment.
   */
  public void bindReplyTarget(PostCommentInfo comment, PostReplyInfo reply) {
    if (comment == null) {
      return;
    }
    this.comment = comment;
    this.replyInfo = reply;
    this.sendMode = INPUT_MODE_VOICE;
    // The hint names the reply's author when there is one, using the same anonymous and empty-name
    // rules as for comments, and otherwise the comment's author.
    if (reply != null) {
      String name =
          reply.isAnonymous() ? defaultAnonymousName : TextUtils.isEmpty(reply.user_name) ? defaultUserName
              : reply.user_name;
      this.inputEditText.setHint("回复 " + name);
    } else {
      String name =
          comment.isAnonymous() ? defaultAnonymousName : TextUtils.isEmpty(comment.user_name) ? defaultUserName
              : comment.user_name;
      this.inputEditText.setHint("回复 " + name);
    }
    this.restoreInputMode();
  }

  /**
   * 在触发App自带的Picker之前的准备工作，比如隐藏到键盘，置View状态
   */
  public void prepareForPicker() {
    // The more menu is collapsed before the picker opens so the bar is in its resting state on
    // return.
    rotateMoreButton.setVisibility(View.GONE);
    moreButton.setVisibility(View.VISIBLE);
    hideKeyboardDelayed();
    // Restoring runs at 300 ms, after the 200 ms keyboard hide, so the edit field's focus request
    // does not race the hide.
    CourserApplication.getMainHandler().postDelayed(new Runnable() {

      @Override
      public void run() {
        restoreInputMode();
      }
    }, 300);
  }

  public boolean isImageType(String fileType) {
    // Only png and jpg in any letter case count as images; fileType must be non-null, which
    // uploadFile checks before calling this.
    if (fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg")) {
      return true;
    } else {
      return false;
    }
  }

  public void setData(Post post) {
    // Like bindPost, but does not touch the hint or the panels.
    this.post = post;
    this.sendMode = INPUT_MODE_CAMERA;

  }

  public void setImagePath(String path) {
    // An empty path removes the picture; a readable one is decoded, re-encoded and stored as the
    // pending upload.
    imagePath = path;
    if (TextUtils.isEmpty(path)) {
      imageData = null;
    } else {
      // decodeBitmap returns null when the file cannot be read, and imageData is then left as it
      // was.
      Bitmap bitmap = decodeBitmap(path);
      if (bitmap != null) {
        // The decoded bitmap is written as a new file in imageFormat at quality 80, and imagePath
        // points to that copy.
        imagePath = saveBitmap(bitmap, imageFormat, false);

        if (imagePath != null) {
          imageData = new UploadFileData();
          // fileType must match isImageType's png/jpg values so that uploadFile picks the image
          // URL.
          switch (imageFormat) {
            case IMAGE_TYPE_JPEG:
              imageData.fileType = "jpg";
              break;
            default:
              imageData.fileType = "png";
              break;
          }
          imageData.filePath = imagePath;
          imageData.imageData = new ImageInfo();
          // Dimensions are those of the sampled bitmap, which can be smaller than the source
          // picture.
          imageData.imageData.width = bitmap.getWidth();
          imageData.imageData.height = bitmap.getHeight();
        } else {
          LogUtils.debug("publish bulletion", "faile to convert to png ");
          imageData = null;
        }
      }
    }
  }

  /**
   * 从文件读取图片并解析成位图
   *
   * @param imageFile 图片所在文件绝对路径
   * @return 图片解析成的位图
   */
  public Bitmap decodeBitmap(String imageFile) {

    Bitmap bitmap = null;
    try {
      // Any exception, such as a missing file, is swallowed and gives null.
      bitmap = decodeSampledBitmap(imageFile, maxImageWidth, maxImageHeight);
    } catch (Exception e) {
    }
    return bitmap;
  }

  /**
   * 从文件读取指定PIXEL LIMIT的图片并解析成位图
   *
   * @param imageFile 图片所在文件绝对路径.
   * @param maxWidth 图片显示Max Auto PIXEL.
   * @return 图片解析成的位图
   */
  public Bitmap decodeSampledBitmap(String imageFile, int maxWidth, int maxHeight)
          throws IOException {
    // Decodes in two passes, first reading only the bounds and then the pixels at a sample size
    // chosen for maxWidth by maxHeight.
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(imageFile)));
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are allocated.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(in, null, options);
    in.close();

    in = new BufferedInputStream(new FileInputStream(new File(imageFile)));
    // The stream was read to its end by the first pass, so it is reopened above before this second
    // decode with the computed inSampleSize.
    options.inSampleSize = ImageUtils.calculateInSampleSize(options, maxWidth, maxHeight);
    options.inJustDecodeBounds = false;
    Bitmap b = BitmapFactory.decodeStream(in, null, options);
    in.close();
    return b;
  }

  /**
   * EventBus delivers UploadFileCompletedEvent here by method name; every registered bar receives
   * it, not only the bar that started the upload.
   */
  public void onEvent(UploadFileCompletedEvent event) {
    if (event == null) return;
    UploadFileData data = (UploadFileData) event.data;
    if (data.isSuccess) {
      // Voice is uploaded before the picture here. With both attached, onClick uploads the
      // picture, this event then starts the voice upload, and the next event finds both done and
      // calls sendByMode.
      if (voiceData!=null && !voiceData.isSuccess) {
        uploadFile(voiceData);
      } else if (imageData!=null && !imageData.isSuccess) {
        uploadFile(imageData);
      } else {
        sendByMode();
      }
    } else {
      // A completed event that reports failure takes the same path as a rejected upload.
      onUploadFailed(data);
    }

  }


  /**
   * A tap in the edit field closes the expression panel and the more menu before the keyboard
   * appears.
   */
  private OnTouchListener touchListener = new OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        expressionView.setVisibility(View.GONE);
        expressionButton.setVisibility(View.VISIBLE);
        keyboardModeButton.setVisibility(View.GONE);
        supportContainer.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        rotateMoreButton.setVisibility(View.GONE);
      }
      // Returning false lets the EditText still handle the touch for focus, cursor placement and
      // the keyboard.
      return false;
    }
  };

  /**
   * Picked expressions are inserted as text at the cursor; delete is passed on as a key press.
   */
  private ExpressionView.ExpressionListener expressionListener = new ExpressionView.ExpressionListener() {

    @Override
    public void onExpressionPicked(String expression) {
      setExpression(expression);
    }

    @Override
    public void onDelete() {
      // Sending a DEL key event lets the EditText delete at the cursor just as a hardware
      // backspace would.
      CourserUtils.sendKeyPress(inputEditText, KeyEvent.KEYCODE_DEL);
    }
  };

  /**
   * 添加表情
   *
   * @param expression 表情内容
   */
  private void setExpression(String expression) {
    String text = inputEditText.getText().toString();
    // Inserting stops at 200 characters in total; for example 195 typed plus a 6-character
    // expression gives 201 and is ignored.
    if (text.length() + expression.length() > 200
        || expression == null) {
      return;
    }
    // The expression goes in at the selection end, and the cursor is moved to just after it.
    int selectionStart = inputEditText.getSelectionEnd();
    CharSequence beforeStr = text.substring(0, selectionStart);
    CharSequence remaindStr = text.substring(selectionStart, text.length());
    String curTxt = beforeStr + expression + remaindStr;
    inputEditText.setText(curTxt);
    inputEditText.setSelection(selectionStart + expression.length());
  }

  /**
   * Posted 300 ms after the expression button hides the keyboard at 200 ms, so the panel replaces
   * the keyboard instead of sitting under it.
   */
  private Runnable showExpressionRunnable = new Runnable() {

    @Override
    public void run() {
      expressionButton.setVisibility(View.GONE);
      keyboardModeButton.setVisibility(View.VISIBLE);
      expressionView.setVisibility(View.VISIBLE);
      supportContainer.setVisibility(View.GONE);
      if (inputBoxListener != null) {
        inputBoxListener.onInputPanelToggled(true);
      }
    }

  };

  /**
   * Posted through showKeyboard so the request runs on the main handler after pending layout work.
   */
  private Runnable showKeyboardRunnable = new Runnable() {

    @Override
    public void run() {
      InputMethodManager inputMethodManager =
              (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
      inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
    }
  };

  /**
   * Hides the keyboard with the edit field's window token and only when the context is an
   * Activity; errors are ignored.
   */
  private Runnable hideKeyboardRunnable = new Runnable() {

    @Override
    public void run() {
      try {
        // The field is focused first so its window token is available for the hide call.
        if (getContext() instanceof Activity) {
          inputEditText.requestFocus();
          inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
      } catch (Exception e) {
      }
    }
  };

  @Override
  protected void onDetachedFromWindow() {
    // Matches the register in initViews, so events stop arriving once the view leaves the window;
    // the listener is also dropped so the host is not called afterwards.
    EventBus.getDefault().unregister(this);
    inputBoxListener = null;
    super.onDetachedFromWindow();
  }

  /**
   * Reacts to a chat message send: a successful IMAGE message sends the comment, and a failed send
   * ends the loading state and re-enables the button.
   */
  public void onEvent(MessageSendEvent event) {
    if (event == null || event.message == null) return;
    if (event.success && event.message != null) {
      try {
        // Only IMAGE messages are handled; a metadata JSON parse failure is caught and logged in
        // debug builds.
        switch (event.message.getType()) {
          case IMAGE:
            JSONObject meta = new JSONObject(event.message.msg_content_meta);
            ImageInfo info = new ImageInfo();
            info.url = event.message.msg_content;
            info.height = meta.optInt("imageheight");
            info.width = meta.optInt("imagewidth");
            sendComment();
            break;
          default:
            break;
        }
      } catch (Exception e) {
        if (LogUtils.debugEnabled) {
          e.printStackTrace();
        }
      }
    } else {
      // Failure mirrors the request error path: the loading dialog closes, the no-network message
      // is shown, and the button is re-enabled on the main thread.
      dismissLoading();
      ToastUtil.getInstance().show(getContext(), ErrorMessages.getNoNetworkMessage(null, getContext()), ToastUtil.ToastType.ERROR);
      CourserApplication.getMainHandler().post(new Runnable() {

        @Override
        public void run() {
          sendButton.setEnabled(true);
        }
      });
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // initViews needs the inflated children, so it runs here rather than in the constructors.
    initViews();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The first layout records its bottom; after that maxLayoutBottom keeps the largest bottom
    // seen.
    if (!layoutMeasured) {
      layoutMeasured = true;
      this.maxLayoutBottom = bottom;
    } else {
      this.maxLayoutBottom = maxLayoutBottom < bottom ? bottom : maxLayoutBottom;
    }
    // A bottom above the maximum, for example 1100 after 1800, is taken as the keyboard opening,
    // and the support container is shown on the next main-loop turn.
    if (layoutMeasured && maxLayoutBottom > bottom && !keyboardShowing) {
      keyboardShowing = true;
      CourserApplication.getMainHandler().post(new Runnable() {

        @Override
        public void run() {
          supportContainer.setVisibility(View.VISIBLE);
          moreContainer.setVisibility(View.GONE);
          if (inputBoxListener != null) {
            inputBoxListener.onInputPanelToggled(true);
          }
        }
      });
    }
    // When the bottom returns to the maximum, the keyboard is taken as closed; if the expression
    // panel took its place, the panel stays open and the host is not told it closed.
    if (layoutMeasured && keyboardShowing && maxLayoutBottom == bottom) {
      keyboardShowing = false;
      CourserApplication.getMainHandler().post(new Runnable() {

        @Override
        public void run() {
          if (expressionView.getVisibility() != View.VISIBLE) {
            supportContainer.setVisibility(View.GONE);
            if (inputBoxListener != null) {
              inputBoxListener.onInputPanelToggled(false);
            }
          }
        }
      });
    }
  }

  /**
   * Returns true when the expression panel was open and has been closed, so a caller can use the
   * back key to close the panel.
   */
  public boolean hideExpressionPanel() {
    if (expressionView.getVisibility() == View.VISIBLE) {
      restoreInputMode();
      return true;
    }
    return false;
  }

  /**
   * Only one listener is kept; a new call replaces the old one, and detaching clears it.
   */
  public void setInputViewOnClickListener(InputBoxListener listener) {
    inputBoxListener = listener;
  }

  /**
   * 弹出键盘
   */
  public void showKeyboard() {
    // Any pending show is removed before posting, so repeated calls request the keyboard once.
    supportContainer.setVisibility(View.GONE);
    CourserApplication.getMainHandler().removeCallbacks(showKeyboardRunnable);
    CourserApplication.getMainHandler().post(showKeyboardRunnable);
  }

  @Override
  public void onClick(View v) {
    // Cases are view ids from the inflated layout, each wired in initViews.
    switch (v.getId()) {
      // 发送帖子评论/回复
      case R.id.btn_send:
        // Length is checked against maxInputLength, for example 500 for teachers, and over-limit
        // text shows the limit in a toast instead of sending.
        if (inputEditText.length() > maxInputLength) {
          ToastUtil.getInstance().show(
              getContext(),
              String.format(getContext().getString(R.string.coffeehouse_max_input_title),
                  maxInputLength), ToastUtil.ToastType.ATTENTION);
        } else if (StringUtils.isWhitespaceOnly(inputEditText.getText().toString())) {
          // Text made only of whitespace is refused with a toast.
          ToastUtil.getInstance().show(getContext(), R.string.input_illegal_tip, ToastUtil.ToastType.ATTENTION);
        } else {
          if (sendMode == INPUT_MODE_CAMERA) {
            // A fresh comment object is created for each send so that sendComment fills a new
            // instance.
            comment = new PostCommentInfo();
            // The picture goes first when both attachments exist, and onEvent chains the remaining
            // upload; the text is sent only after that, so this returns early.
            if (imageData != null || voiceData != null) {
              if (imageData != null) {
                uploadFile(imageData);
              } else {
                uploadFile(voiceData);
              }
              return;
            }
            sendComment();
          } else if (sendMode == INPUT_MODE_VOICE) {
            // In reply mode only voice can be attached; without it the reply is sent right away.
            if (voiceData == null) {
              sendReply();
            } else {
              uploadFile(voiceData);
            }
          }

        }
        break;
      // 表情回复
      case R.id.btn_show_expression:
        CourserApplication.getAppDelegate().onEvent("KeyboardExpression");
        // The keyboard hides at 200 ms and the expression panel opens at 300 ms, and an earlier
        // pending open is cancelled first.
        supportContainer.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        rotateMoreButton.setVisibility(View.GONE);
        hideKeyboardDelayed();
        CourserApplication.getMainHandler().removeCallbacks(showExpressionRunnable);
        CourserApplication.getMainHandler().postDelayed(showExpressionRunnable, 300);
        break;
      // 键盘模式回复
      case R.id.btn_set_mode_keyboard:
        // Closes the expression panel, then asks for the keyboard.
        restoreInputMode();
        showKeyboard();
        supportContainer.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        rotateMoreButton.setVisibility(View.GONE);
        break;
      // 更多按钮点击事件处理
      case R.id.toolview_comment_more:

        // Reply mode shows the support container without the more menu, since the picture and
        // camera options are for comments only.
        supportContainer.setVisibility(View.VISIBLE);
        if (sendMode == INPUT_MODE_VOICE) {
          moreContainer.setVisibility(View.GONE);
        } else {
          moreContainer.setVisibility(View.VISIBLE);
        }
        moreButton.setVisibility(View.GONE);
        rotateMoreButton.setVisibility(View.VISIBLE);
        break;
      // 翻转更多按钮点击事件处理
      case R.id.toolview_comment_rotatemore:
        supportContainer.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        rotateMoreButton.setVisibility(View.GONE);
        break;
      // 计数器点击事件处理
      case R.id.input_support_content_count_container:
        CourserApplication.getAppDelegate().onEvent("ContentEmpty");
        // The clear confirmation is offered only when there is text; choosing Ok empties the
        // field, which runs the empty-text branch of the watcher.
        if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
          hideKeyboardDelayed();
          DialogUtils.showCustomAlertWithFourTexts(getContext(), "确定清空输入内容？",
              "", getResources().getString(R.string.ok_text),
              getResources().getString(
                  R.string.cancel_text),
              new ConfirmDialog.OnDialogButtonListener() {

                @Override
                public void onButtonClick(ConfirmDialog.DialogButton buttonId) {
                  switch (buttonId) {
                    case Ok:
                      inputEditText.setText("");
                      break;
                    default:
                      break;
                  }
                }
              });
        }
        break;
      case R.id.input_picture: // 发送帖子回复点击事件,图库收集图片
        CourserApplication.getAppDelegate().onEvent("PictureAddTwo");
        // Picking needs a signed-in user; otherwise the login screen opens instead.
        if (!SignInUser.getInstance().isSignIn()) {
          ActivityNavigator.openLoginHome(getContext());
        } else {
          prepareForPicker();
          if (inputBoxListener != null) {
            // Source code 0 is sent for the gallery container and 1 for the camera container
            // below.
            inputBoxListener.onImageSourceSelected(0);
          }
        }
        break;
      case R.id.input_cam: // 发送帖子回复点击事件,相机收集图片
        CourserApplication.getAppDelegate().onEvent("PictureAddTwo");
        if (!SignInUser.getInstance().isSignIn()) {
          ActivityNavigator.openLoginHome(getContext());
        } else {
          prepareForPicker();
          if (inputBoxListener != null) {
            inputBoxListener.onImageSourceSelected(1);
          }
        }
        break;
      case R.id.input_voice: // 录制语音
        // Both the record and play containers open the same recorder dialog.
        showVoiceRecorder(PostInputBoxView.this);
        break;
      case R.id.input_play:
        showVoiceRecorder(PostInputBoxView.this);
        break;
      default:
        break;
    }
  }

  /**
   * Callbacks to the host: panel open or closed changes, and the picture source the user chose.
   */
  public interface InputBoxListener {

    /**
     * 表情/键盘切换
     *
     * @param isShow 是否显示
     */
    void onInputPanelToggled(boolean isShow);

    /**
     * 选择图片来源
     *
     * @param from 来源
     */
    void onImageSourceSelected(int from);
  }
}
