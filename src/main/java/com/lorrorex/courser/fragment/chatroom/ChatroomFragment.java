/*
 * Runs one chat room screen: it joins a RongIMClient chat room, fetches room data over Volley, and
 * shows messages in a list backed by ChatMessageAdapter. Users can send text, voice, image and
 * gift messages from a portrait layout or a landscape layout that sits over live video. Incoming
 * chat messages arrive as EventBus events. They are filtered by room id and command name, then
 * appended and scrolled to, with a jump-to-end button when the list is not at the bottom.
 * onCreateView builds the views and joins the RongIMClient room. onEnterRoom (plain room) or
 * onLiveLogin (live video) then sets inRoom, loads history and applies the input length limit.
 * onLeaveRoom tears that state down, and it does nothing unless inRoom is true, so the second of
 * onDestroyView and onDestroy adds no work.
 */
package com.lorrorex.courser.fragment.chatroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.chatlist.ChatMessageAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.ChangeMenuTypeEvent;
import com.lorrorex.courser.bean.ChatMessageEvent;
import com.lorrorex.courser.bean.ChatRoomRefreshGiftEvent;
import com.lorrorex.courser.bean.FansEvent;
import com.lorrorex.courser.bean.LoadGiftFailedEvent;
import com.lorrorex.courser.bean.MoveSelectionEvent;
import com.lorrorex.courser.bean.QuestionResultEvent;
import com.lorrorex.courser.bean.QuestionStartEvent;
import com.lorrorex.courser.bean.QuestionStopEvent;
import com.lorrorex.courser.bean.SendGiftEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.VoicePlayCompletedEvent;
import com.lorrorex.courser.chat.AudioAmplitudeEvent;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.chat.AudioRecorderHelper;
import com.lorrorex.courser.chat.ChatMessageSender;
import com.lorrorex.courser.chat.MessageHelper;
import com.lorrorex.courser.chat.MessageSendEvent;
import com.lorrorex.courser.chat.data.ChatAudioInfo;
import com.lorrorex.courser.chat.data.ChatBodyInfo;
import com.lorrorex.courser.fragment.discover.DiscoverFragment;
import com.lorrorex.courser.fragment.gift.SendGiftFragment;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.ChatRoomFansModel;
import com.lorrorex.courser.model.ChatRoomHistoryMessageModel;
import com.lorrorex.courser.model.ChatRoomModel;
import com.lorrorex.courser.model.ChatRoomTeacherHistoryMessageModel;
import com.lorrorex.courser.model.GiftRankModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.RongCloudModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.CatchTeacherInfo;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.LiveLoginData;
import com.lorrorex.courser.model.contact.QuestionResultData;
import com.lorrorex.courser.model.contact.QuestionStartData;
import com.lorrorex.courser.model.contact.QuestionStartInfo;
import com.lorrorex.courser.model.contact.QuestionStopData;
import com.lorrorex.courser.model.contact.QuestionStopInfo;
import com.lorrorex.courser.model.contact.SendGiftData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.ExpressionView;
import com.lorrorex.courser.view.widget.MyEditView;
import com.lorrorex.courser.view.widget.SoftOperatorRelativaLayout;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomFragment extends ModelBaseFragment implements View.OnClickListener {
    public static final String COURSER_TAG = "CourserTag";
    public static final int DEFAULT_PAGE_SIZE = 5;
    /**
     * Event-key suffix appended to getRoomKey(). onEvent(LoadDataCompletedEvent) picks its
     * runnable with endsWith on these suffixes. A key ending in the teacher suffix does not end
     * with this one, so the two routes never overlap.
     */
    private static final String HISTORY_TAG = "HistroyTag";
    private static final String TEACHER_HISTORY_TAG = "HistroyTeacherTag";
    private static final String GIFT_RANK_TAG = "GiftRankTag";
    private static final String FANS_TAG = "FansTag";
    private static final String TAG = ChatroomFragment.class.getSimpleName();
    /**
     * Passed to RongIMClient.joinChatRoom as the count of earlier room messages to pull when
     * joining.
     */
    private static final int JOIN_HISTORY_COUNT = 50;
    /**
     * What-codes for uiHandler. Only MSG_ADD_MESSAGE has its own case. MSG_MOVE_SELECTION and the
     * others fall to default and only trigger the scroll-to-end check that runs after the switch.
     */
    private static final int MSG_ADD_MESSAGE = 1;
    private static final int MSG_SEND_RESULT = 2;
    private static final int MSG_UPDATE_LIST = 3;
    private static final int MSG_MOVE_SELECTION = 6;
    public static final int TYPE_THREE = 3;
    /**
     * Catch-teacher status codes read by handleCatchTeacherResult. STATUS_TEACHER_NOT_IN_ROOM is
     * also checked against the join-room response in requestChatRoom.
     */
    public static final int CATCH_SUCCESS_STATUS = 0;
    public static final int STATUS_TEACHER_CAUGHT = 31;
    public static final int STATUS_TEACHER_NOT_IN_ROOM_ALT = 33;
    public static final int STATUS_TEACHER_NOT_IN_ROOM = 30;
    /**
     * Name of the SharedPreferences file where onStop writes isShowCatch = false.
     */
    public static final String CATCH_TEACHER_PREFS = "catchTeacher";
    /**
     * Values for setPageMode. MODE_CHAT and MODE_EXPRESSION have cases. MODE_IDLE lands in
     * default, so it only resets private chat and hides the gift panels.
     */
    protected static final int MODE_IDLE = 0;
    protected static final int MODE_CHAT = 1;
    protected static final int MODE_EXPRESSION = 2;
    /**
     * Compared with SignInUser roles. ROLE_TEACHER alone gets the keyboard restore in
     * showKeyboardInput, and onStop skips its prefs write for that role.
     */
    public static final int ROLE_NONE = 0;
    public static final int NO_SELECTION = -1;
    public static final int ROLE_TEACHER = 1;
    /**
     * Request codes passed to startActivityForResult by openCamera and openGallery and matched
     * again in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 18;
    public static final int REQUEST_PICK_IMAGE = 19;
    private int teacherId;
    private String teacherName;
    private SendGiftData sendGiftData;
    private SoftOperatorRelativaLayout contentContainer;
    private ImageView catchTeacherButton;
    private View chattingPlusContainer;
    private View selectPicButton;
    private View takePhotoButton;
    private View sendGiftButton;
    private View giftPanel;
    private View privateChatContainer;
    private TextView privateChatAvatar;
    private View toEndContainer;
    private View toEndNewIndicator;
    private TextView messageNumText;
    private InputMethodManager inputMethodManager;
    private UserProfile currentUser;
    private ConfirmDialog networkErrorDialog;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private Dialog quitDialog;
    private ImageView voiceToggleButton;
    private View pressToSpeakLayout;
    private View recordingContainer;
    private CountDownTimer recordTimer;
    private LinearLayout micVolumeLayout;
    private ImageView micImage;
    private SendGiftFragment sendGiftFragment;
    private String messageText;
    private GiftData giftData;
    /**
     * Kept apart from the expression codes 1 to 4 in messageHandler. Only for this code is msg.obj
     * a SendGiftData instead of a String.
     */
    private final static int MSG_SEND_GIFT = 10;
    /**
     * Read from the "skipFlag" fragment argument, default 0. When it equals
     * DiscoverFragment.CHAT_SKIP_FLAG, the gift and catch buttons are hidden, onStop skips its
     * write, and the analytics events use their "One" names.
     */
    private int skipFlag;
    private String giftName;
    private boolean canSendGift;
    private String cardName;
    private Dialog teacherDialog;
    private View headerBackContainer;
    private TextView headerTitle;
    private CustomListView messageListView;
    private ChatMessageAdapter messageAdapter;
    private View headerContainer;
    /**
     * Read only inside the list scroll listener. That listener's parameter has the same name, so
     * the field is reached as ChatroomFragment.this.scrollState.
     */
    private int scrollState = 0;
    private ImageView filterImage;
    private View bottomBar;
    private MyEditView messageEditText;
    private View btnSetKeyboard;
    private View btnShowExpression;
    private View btnSend;
    private ImageView btnMore;
    /**
     * Set at the start of the more-button rotation and cleared at its end. showMoreMenu and
     * hideMoreMenu ignore taps while it is true, so two rotations never run at once.
     */
    private boolean animating = false;
    private View btnMoreClose;
    private Dialog loadingDialog;
    private ImageView micImageCancel;
    private TextView recordingHint;
    private TextView pressToSpeakTip;
    /**
     * Number of volume-flag views that fit in the mic image's height, worked out at the end of
     * initViews. onEvent(AudioAmplitudeEvent) scales the number of bars by it.
     */
    private int volumeStep;
    private View rootView;
    private View contentPortrait;
    private View contentLandscape;
    private View videoPlayButton;
    private View videoPauseButton;
    private View btnKeyboardLandscape;
    private View btnExpressionLandscape;
    private EditText landscapeEditText;
    private TextView landscapeTextNum;
    private View landscapeGiftImage;
    private Button landscapeSendButton;
    /**
     * Output file for the camera intent. It is saved in onSaveInstanceState and restored in
     * onCreate, so onActivityResult can still find the photo when the fragment was recreated while
     * the camera was open.
     */
    private File cameraFile;
    private VideoControlListener videoCallback;
    private String caughtTeacherName;
    private String giftTeacherName;
    private List<Teacher> teachers;
    private boolean chatEnabled;
    private boolean isLiveMode;
    private boolean hasLoadedGiftRank;
    private int liveId;
    private boolean giftSendPending;
    private Conversation.ConversationType conversationType;
    /**
     * Filled elsewhere and drained by MessageFlushTimer.onFinish, which posts only the last entry
     * and clears the list.
     */
    private List<ChatBodyInfo> pendingMessages;
    private List<ChatBodyInfo> historyMessages;
    /**
     * Timers built in initViews from catchCooldownMs, flushIntervalMs and tickIntervalMs. The
     * fields' initializers run before the constructor, so the values are already set when
     * onCreateView calls initViews.
     */
    private CatchCooldownTimer catchCooldownTimer;
    private MessageFlushTimer pendingFlushTimer;
    /**
     * Cleared on every flush-timer tick and set again when that timer finishes or the room is
     * left.
     */
    private boolean flushReady = true;
    /**
     * Gate for the catch-teacher button, switched by CatchCooldownTimer.
     */
    private boolean catchEnabled = true;
    private View giftPanelLandscape;
    private ConfirmDialog.OnDialogButtonListener errorListener;
    private ExpressionView.ExpressionListener expressionListener;
    private int giftCount;
    private Handler uiHandler;
    private Runnable hideKeyboardRunnable;
    private View.OnTouchListener touchListener;
    private Runnable hidePanelRunnable;
    private Runnable scrollToEndRunnable;
    private Runnable showExpressionRunnable;
    private Runnable refreshHistoryRunnable;
    private Runnable historyDoneRunnable;
    private Runnable teacherHistoryDoneRunnable;
    private Runnable refreshAdapterRunnable;
    private ConfirmDialog.OnDialogButtonListener finishListener;
    /**
     * Drives rankRefreshRunnable, which re-posts itself every rankRefreshMs. onLeaveRoom removes
     * its callbacks to stop the loop.
     */
    private Handler rankHandler;
    private Runnable rankRefreshRunnable;
    public ExpressionView expressionView;
    public FrameLayout expressionContainer;
    public FrameLayout expressionContainerLandscape;

    /**
     * Set in onCreate. onEventMainThread drops QuestionStart commands that arrive within 10
     * seconds of it.
     */
    long enterTime;

    // Receives expression input and gift results posted by SendGiftFragment
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached, getHostActivity() is null and every message is
            // dropped, so getResources and insertText are never reached without a host.
            if (getHostActivity() != null) {
                // For the expression codes msg.obj is the picked String. For MSG_SEND_GIFT it is a
                // SendGiftData, so the cast to String must be skipped there.
                if (msg.what != MSG_SEND_GIFT) {
                    messageText = (String) msg.obj;
                }
                switch (msg.what) {
                    // Codes 1 to 4 all go through insertText, which drops the text when it would
                    // push the field past maxInputLength.
                    case 1:
                        insertText(messageText);
                        break;
                    case 2:
                        insertText(messageText);
                        break;
                    case 3:
                        insertText(messageText);
                        break;
                    case 4:
                        insertText(messageText);
                        break;
                    case MSG_SEND_GIFT:
                        // Gift result from the SendGiftFragment set up by showGiftFragment. Its
                        // data, count and teacher name are copied into fields, and uiHandler reads
                        // giftTeacherName later when it rewrites this user's own gift message.
                        sendGiftData = (SendGiftData) msg.obj;
                        if (sendGiftData != null) {
                            giftData = sendGiftData.getGiftData();
                            giftCount = sendGiftData.getSendGiftNum();
                            giftTeacherName = sendGiftData.getTeacherName();
                            if (giftData != null) {
                                // An empty or null sign-in name falls back to the default
                                // user-name string resource.
                                String userName = SignInUser.getInstance().getUserName();
                                String displayName = TextUtils.isEmpty(userName)
                                        ? getResources().getString(R.string.defult_user_name) : userName;
                                giftName = giftData.gift_name;
                                String content = String.format(getResources().getString(R.string.chatroom_give_gift_format),
                                        displayName,
                                        TextUtils.isEmpty(sendGiftData.getTeacherName()) ? "" : sendGiftData.getTeacherName());
                                // The teacher name is passed as "" when empty, so the format call
                                // and the send never get null for it.
                                sendGiftMessage(content, giftCount, giftData.gift_icon,
                                        TextUtils.isEmpty(sendGiftData.getTeacherName()) ? "" : sendGiftData.getTeacherName());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Drops the previous GiftRankModel singleton before setting this room's live id and event key.
     * Without the reset, rank data from an earlier live session would carry over.
     */
    private void setupGiftRank() {
        GiftRankModel.reset();
        GiftRankModel.getInstance().setLiveId(liveId);
        GiftRankModel.getInstance().setEventKey(getRoomKey() + GIFT_RANK_TAG);
    }

    /**
     * Cancels requests tagged with this fragment and any in-flight load of each model singleton.
     * This stops responses for a room that has been left.
     */
    private void releaseModels() {
        cancelRequests();
        ChatRoomFansModel.getInstance().cancel();
        ChatRoomHistoryMessageModel.getInstance().cancel();
        ChatRoomTeacherHistoryMessageModel.getInstance().cancel();
        GiftRankModel.getInstance().cancel();
    }

    private void loadMoreFans() {
        ChatRoomFansModel.getInstance().loadDataMore();
    }

    /**
     * Pull-to-refresh for older messages. In teacher-only mode only the footer state is updated.
     * Otherwise the history model is set up again with this room id, ROLE_NONE and the room's
     * history key, so its completion event passes the room filter in
     * onEvent(LoadDataCompletedEvent).
     */
    private void loadMoreMessages() {
        if (isTeacherOnly) {
            if (ChatRoomTeacherHistoryMessageModel.getInstance().hasMore()) {
            }
            messageListView.updateRefreshState(ChatRoomTeacherHistoryMessageModel.getInstance().hasMore(), "刷啊刷啊~~", "刷到底儿了");
        } else {
            if (ChatRoomHistoryMessageModel.getInstance().hasMore()) {
                messageListView.setRefresh(0);
                ChatRoomHistoryMessageModel.getInstance().setChatRoomId(chatRoomId);
                ChatRoomHistoryMessageModel.getInstance().setFilterRole(ROLE_NONE);
                ChatRoomHistoryMessageModel.getInstance().setEventKey(
                        getRoomKey() + HISTORY_TAG);
                ChatRoomHistoryMessageModel.getInstance().loadDataMore();
            }
            messageListView.updateRefreshState(ChatRoomHistoryMessageModel.getInstance().hasMore(), "刷啊刷啊~~", "刷到底儿了");
        }
    }

    /**
     * Runs only when onCreateView has inflated rootView. Views are looked up, then listeners
     * attached. updateGiftButtons is called only after every view it touches has been found, and
     * the volume step is measured last.
     */
    private void initViews() {
        if (rootView != null) {
            pendingMessages = new ArrayList<>();
            catchCooldownTimer = new CatchCooldownTimer(catchCooldownMs, tickIntervalMs);
            pendingFlushTimer = new MessageFlushTimer(flushIntervalMs, tickIntervalMs);

            contentContainer = (SoftOperatorRelativaLayout) rootView.findViewById(R.id.chatroom_content_container);
            headerContainer = rootView.findViewById(R.id.chatroom_header_container);
            expressionContainer = (FrameLayout) rootView.findViewById(R.id.expression_container);
            expressionContainerLandscape = (FrameLayout) rootView.findViewById(R.id.expression_container_landscape);
            // The ExpressionView is created once and kept across view recreation. Its listener is
            // attached again each time.
            if (expressionView == null) {
                expressionView = new ExpressionView(getActivity());
            }

            expressionView.setExpressionListener(expressionListener);
            headerBackContainer = rootView.findViewById(R.id.chatroom_header_back_container);
            headerTitle = (TextView) rootView.findViewById(R.id.chatroom_headbar_title);

            filterImage = (ImageView ) rootView.findViewById(R.id.chatroom_header_filter_msg_image);

            messageListView = (CustomListView) rootView.findViewById(R.id.chatroom_message_listview);

            voiceToggleButton = (ImageView ) rootView.findViewById(R.id.btn_keyboard_or_voice);
            pressToSpeakLayout = rootView.findViewById(R.id.press_to_speak_layout);
            pressToSpeakLayout.setOnTouchListener(new PressToSpeakListener());
            recordingContainer = rootView.findViewById(R.id.recording_container);
            pressToSpeakTip = (TextView ) rootView.findViewById(R.id.btn_press_to_speak_tip);

            messageEditText = (MyEditView ) rootView.findViewById(R.id.et_sendmessage);
            privateChatContainer = rootView.findViewById(R.id.private_chat_container);
            privateChatAvatar = (TextView ) rootView.findViewById(R.id.private_chat_avacor);
            btnSetKeyboard = rootView.findViewById(R.id.btn_set_mode_keyboard);
            btnShowExpression = rootView.findViewById(R.id.btn_show_expression);
            btnSend = rootView.findViewById(R.id.btn_send);
            btnMore = (ImageView ) rootView.findViewById(R.id.btn_more);
            btnMoreClose = rootView.findViewById(R.id.btn_more_close);

            catchTeacherButton = (ImageView ) rootView.findViewById(R.id.btn_catch_teacher);

            messageNumText = (TextView ) rootView.findViewById(R.id.message_text_num);

            micImage = (ImageView ) rootView.findViewById(R.id.mic_image);
            micVolumeLayout = (LinearLayout ) rootView.findViewById(R.id.mic_volume);
            micImageCancel = (ImageView ) rootView.findViewById(R.id.mic_image_release_cancel);
            recordingHint = (TextView ) rootView.findViewById(R.id.recording_hint);

            sendGiftButton = rootView.findViewById(R.id.chatroom_send_gift);
            selectPicButton = rootView.findViewById(R.id.chatroom_select_pic);
            takePhotoButton = rootView.findViewById(R.id.chatroom_take_photo);
            // Must follow the lookups of the catch, voice, photo, picture and gift buttons and the
            // edit field, since updateGiftButtons changes all of them.
            updateGiftButtons();

            giftPanel = rootView.findViewById(R.id.layout_chatting_gift);
            giftPanelLandscape = rootView.findViewById(R.id.layout_chatting_gift_landscape);
            chattingPlusContainer = rootView.findViewById(R.id.chatroom_chatting_plus_container);

            if (skipFlag == DiscoverFragment.CHAT_SKIP_FLAG) {
                sendGiftButton.setVisibility(View.INVISIBLE);
            }

            selectPicButton.setOnClickListener(this);
            takePhotoButton.setOnClickListener(this);
            sendGiftButton.setOnClickListener(this);

            // The empty footer is added before setAdapter, which ListView requires on older
            // platform versions. The footer count also enters the index scrollToEndRunnable
            // computes.
            messageListView.addFooterView(LayoutInflater.from(hostActivity).inflate(R.layout.view_empty_foot_view, null));
            messageAdapter = new ChatMessageAdapter(getHostActivity());
            messageListView.setAdapter(messageAdapter);

            // The title uses the room's subject name plus a fixed suffix when GlobalData has room
            // info with a non-empty subject. Otherwise it is just the suffix.
            if (GlobalData.getInstance().getChatRoomInfo() != null
                    && !TextUtils.isEmpty(GlobalData.getInstance().getChatRoomInfo().subject_name)) {
                headerTitle.setText(GlobalData.getInstance().getChatRoomInfo().subject_name + "-聊课室");
            } else {
                headerTitle.setText("聊课室");
            }

            bottomBar = rootView.findViewById(R.id.bar_bottom);

            inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Keeps the keyboard hidden on entry, even though the edit field requests focus
            // further down.
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            toEndContainer = rootView.findViewById(R.id.message_totheend_container);
            toEndNewIndicator = rootView.findViewById(R.id.message_totheend_new);
            contentPortrait = rootView.findViewById(R.id.chatroom_content_portrait);
            contentLandscape = rootView.findViewById(R.id.chatroom_content_landscape);
            videoPlayButton = rootView.findViewById(R.id.video_console_play);
            videoPauseButton = rootView.findViewById(R.id.video_console_pause);
            btnKeyboardLandscape = rootView.findViewById(R.id.btn_set_mode_keyboard_landscape);
            btnExpressionLandscape = rootView.findViewById(R.id.btn_show_expression_landscape);
            landscapeEditText = (EditText ) rootView.findViewById(R.id.et_sendmessage_landscape);
            landscapeTextNum = (TextView ) rootView.findViewById(R.id.message_text_num_landscape);
            landscapeGiftImage = rootView.findViewById(R.id.videolive_gift_image_landscape);
            landscapeSendButton = (Button ) rootView.findViewById(R.id.videolive_btn_send_landscape);

            videoPlayButton.setOnClickListener(this);
            videoPauseButton.setOnClickListener(this);
            btnKeyboardLandscape.setOnClickListener(this);
            btnExpressionLandscape.setOnClickListener(this);
            landscapeGiftImage.setOnClickListener(this);
            landscapeSendButton.setOnClickListener(this);
            rootView.findViewById(R.id.video_refresh_button_container).setOnClickListener(this);

            // The remaining-character counter starts at the full limit. For example, 200 in a
            // normal room and 100 after onLiveLogin has rebuilt the filters.
            landscapeTextNum.setText(String.valueOf(maxInputLength));

            landscapeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The landscape send button is enabled only while the field has text, so an
                    // empty send can't be tapped.
                    if (TextUtils.isEmpty(s.toString())) {
                        landscapeSendButton.setEnabled(false);
                    } else {
                        landscapeSendButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        // Shows how many characters are left. For example, with a limit of 100 and
                        // 37 typed, the counter reads 63.
                        landscapeTextNum.setText(String.valueOf(maxInputLength - s.length()));
                    }
                }
            });

            landscapeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        // The keyboard's Done action hides the keyboard and is consumed. Every
                        // other action returns false so the platform handles it.
                        case EditorInfo.IME_ACTION_DONE:
                            hideSoftKeyboard();
                            return true;

                        default:
                            break;
                    }
                    return false;
                }
            });

            // The same touch listener serves both edit fields. It branches on which field was
            // touched.
            landscapeEditText.setOnTouchListener(touchListener);

            btnMore.setOnClickListener(this);
            btnMoreClose.setOnClickListener(this);
            toEndContainer.setOnClickListener(this);

            messageEditText.setFocusable(true);
            messageEditText.requestFocus();
            messageEditText.setOnTouchListener(touchListener);
            btnSend.setOnClickListener(this);
            filterImage.setOnClickListener(this);
            catchTeacherButton.setOnClickListener(this);
            voiceToggleButton.setOnClickListener(this);
            btnShowExpression.setOnClickListener(this);
            btnSetKeyboard.setOnClickListener(this);

            rootView.findViewById(R.id.private_chat_close).setOnClickListener(this);
            rootView.findViewById(R.id.chatroom_header_filter_msg_container).setOnClickListener(this);

            messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // getCount() includes header and footer rows, so being at or past the
                            // last row counts as at the bottom. That hides the jump-to-end button
                            // and clears the new-message state.
                            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                                toEndContainer.setVisibility(View.GONE);
                                toEndNewIndicator.setVisibility(View.GONE);
                                atBottom = true;
                                hasNewMessage = false;
                            } else {
                                // The jump-to-end button appears only while the fragment-level
                                // scroll state reads idle.
                                if (ChatroomFragment.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    toEndContainer.setVisibility(View.VISIBLE);

                                }
                                atBottom = false;
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            messageListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the list closes the expression grid, keyboard, more menu and
                    // gift panel. It returns false so the list still scrolls.
                    if (expressionView.getVisibility() == View.VISIBLE) {
                        showKeyboardPanel();
                    }
                    hideSoftKeyboard();
                    if (btnMoreClose.getVisibility() == View.VISIBLE) {
                        hideMoreMenu();
                    }
                    giftPanel.setVisibility(View.GONE);
                    return false;
                }
            });

            headerBackContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The activity finishes only when handleBackKey() returns false. With the
                    // keyboard open it hides the keyboard and returns true, so that tap only
                    // closes the keyboard.
                    if (!handleBackKey()) {
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    }
                }
            });

            messageEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // With empty text the more button comes back, and the private-chat bar too
                    // when anonymous. Any text swaps in the send button and hides that bar.
                    if (TextUtils.isEmpty(s.toString())) {
                        btnSend.setVisibility(View.INVISIBLE);
                        btnMore.setVisibility(View.VISIBLE);
                        if (isAnonymous) {
                            privateChatContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btnSend.setVisibility(View.VISIBLE);
                        btnMore.setVisibility(View.GONE);
                        privateChatContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        messageNumText.setText(String.valueOf(maxInputLength - s.length()));
                    }
                }
            });
            // Filters are applied after the watchers are attached. They must be rebuilt each time
            // maxInputLength changes.
            applyInputFilters();
            View view_flag = View.inflate(hostActivity, R.layout.view_volume_flag, null);
            // measure(0, 0) measures with UNSPECIFIED specs, which gives natural sizes before
            // layout. The integer cast truncates. For example, a 125 px mic image over 10 px flags
            // gives a step of 12.
            view_flag.measure(0, 0);
            micImage.measure(0, 0);
            volumeStep = (int) ((micImage.getMeasuredHeight() / (float) (view_flag.getMeasuredHeight())));
        }
    }

    /**
     * A teacher outside live mode gets the voice toggle in place of the catch-teacher button.
     * Everyone else gets the catch button, unless the skip flag is set or a live session is
     * running.
     */
    private void updateGiftButtons() {
        if (rootView != null) {
            if (SignInUser.getInstance().isTeacher() && !isLiveMode) {
                catchTeacherButton.setVisibility(View.GONE);
                voiceToggleButton.setVisibility(View.VISIBLE);
            } else {
                catchTeacherButton.setVisibility(View.VISIBLE);
                voiceToggleButton.setVisibility(View.GONE);

                if (skipFlag == DiscoverFragment.CHAT_SKIP_FLAG) {
                    catchTeacherButton.setVisibility(View.GONE);
                }

                if (GlobalData.getInstance().isLiving())
                    catchTeacherButton.setVisibility(View.GONE);

                // During a live session the photo and picture buttons are hidden. The gift button
                // is then given wrap-content width and a left padding so it sits alone in the row.
                if (GlobalData.getInstance().isLiving()) {
                    takePhotoButton.setVisibility(View.GONE);
                    selectPicButton.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    sendGiftButton.setLayoutParams(params);
                    sendGiftButton.setPadding(getResources().getDimensionPixelOffset(R.dimen.give_gift_padding_left), 0,
                            0, 0);
                } else {
                    takePhotoButton.setVisibility(View.VISIBLE);
                    selectPicButton.setVisibility(View.VISIBLE);
                }

                // For a signed-in non-teacher in a non-live room not reached through the skip
                // path, the confirm dialog is shown only when CommonPrefs.addSignInUser returns
                // true for this user id.
                if (!GlobalData.getInstance().isLiving && skipFlag != DiscoverFragment.CHAT_SKIP_FLAG && SignInUser.getInstance().isSignIn()
                        && !SignInUser.getInstance().isTeacher()) {
                    if (CommonPrefs.getInstance(getActivity()).addSignInUser(SignInUser.getInstance().getUserId(),
                            CommonPrefs.SignInType.TEACHER)) {
                        teacherDialog = DialogUtils.showConfirmDialog(getHostActivity());
                    }
                }
            }

            // Live mode shows a fixed prompt as the hint. A plain room has an empty hint.
            messageEditText.setHint(isLiveMode ? "快点输入来一发！" : "");
        }

    }

    private void hideGiftPanels() {
        if (giftPanel != null && giftPanel.getVisibility() == View.VISIBLE) {
            giftPanel.setVisibility(View.GONE);
        }
        if (giftPanelLandscape != null && giftPanelLandscape.getVisibility() == View.VISIBLE) {
            giftPanelLandscape.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard is hidden first. At the end of the rotation the plus panel replaces the
     * expression grid. The close button appears only if the send button is hidden, so typed text
     * keeps the send button in that slot.
     */
    private void showMoreMenu() {
        hideSoftKeyboard();
        if (!animating) {
            CourserApplication.getAppDelegate().onEvent("AddMenu");
            Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.rotate_chat_more_btn_positive);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showKeyboardInput();
                    showChattingPlus();
                    expressionView.setVisibility(View.GONE);
                    btnMore.clearAnimation();
                    btnMoreClose.clearAnimation();
                    btnMore.setVisibility(View.GONE);
                    if (btnSend.getVisibility() != View.VISIBLE) {
                        btnMoreClose.setVisibility(View.VISIBLE);
                    }
                    animating = false;
                }
            });
            btnMore.startAnimation(anim);
        }
    }

    private void hideMoreMenu() {
        // With the close button showing, the state is restored after a reverse rotation. Otherwise
        // the same end state is applied at once: more button back unless text is present, keyboard
        // panel shown, plus panel and gift panels hidden.
        if (btnMoreClose.getVisibility() == View.VISIBLE) {
            if (!animating) {
                Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.rotate_chat_more_btn_back);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        btnMore.clearAnimation();
                        btnMoreClose.clearAnimation();
                        if (btnSend.getVisibility() != View.VISIBLE) {
                            btnMore.setVisibility(View.VISIBLE);
                        }
                        btnMoreClose.setVisibility(View.GONE);
                        animating = false;
                        showKeyboardPanel();
                        showKeyboardInput();
                        hideChattingPlus();
                        hideGiftPanels();
                    }

                });
                btnMoreClose.startAnimation(anim);
            }
        } else {
            if (btnSend.getVisibility() != View.VISIBLE) {
                btnMore.setVisibility(View.VISIBLE);
            }
            btnMoreClose.setVisibility(View.GONE);
            showKeyboardPanel();
            showKeyboardInput();
            hideChattingPlus();
            hideGiftPanels();
        }
    }

    private void hideExpression() {
        expressionView.setVisibility(View.GONE);
    }

    /**
     * Leaves anonymous mode and re-enables sending. It also posts a SendGiftEvent with canSendGift
     * true, the event onEvent(SendGiftEvent) handles by showing the gift button.
     */
    private void resetPrivateChat() {
        setSendEnabled(true);
        messageEditText.setHint(isLiveMode ? "快点输入来一发！" : "");
        privateChatContainer.setVisibility(View.GONE);
        isAnonymous = false;
        SendGiftEvent sendGiftEvent = new SendGiftEvent();
        sendGiftEvent.setCanSendGift(true);
        EventBus.getDefault().post(sendGiftEvent);
    }

    /**
     * GET with the session id and GlobalData's room id, tagged with this fragment. A response goes
     * to handleCatchTeacherResult. A transport failure only shows an error toast.
     */
    private void requestCatchTeacher() {
        String urlString = String.format(ApiUrls.catchTeacherUrl, SignInUser.getInstance().getSessionId(),
                GlobalData.getInstance().getChatRoomId());
        Response.Listener<CatchTeacherInfo> onCatchTeacherSuccess = new Response.Listener<CatchTeacherInfo>() {

            @Override
            public void onResponse(CatchTeacherInfo response) {
                handleCatchTeacherResult(response);
            }
        };

        Response.ErrorListener onCatchTeacherFailed = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.getInstance().show(getHostActivity(), "抓老师出错喽，请检查网络", ToastUtil.ToastType.ERROR);
            }
        };

        RequestManager.add(new GsonRequest<CatchTeacherInfo>(Request.Method.GET, urlString, CatchTeacherInfo.class, null,
                onCatchTeacherSuccess, onCatchTeacherFailed), this);
    }
    /**
     * 2 s catch cooldown, 1 s tick, and a 3-minute pending-message flush.
     */
    private long catchCooldownMs = 2 * 1000;
    private long tickIntervalMs = 1 * 1000;
    private long flushIntervalMs = 3 * 60 * 1000;
    /**
     * Toggled by the header filter. It switches the adapter to teacher-only display and decides
     * which role filter new history models get.
     */
    private boolean isTeacherOnly = false;
    /**
     * Debounce for the catch-teacher button. onClick starts it, and its first tick runs right
     * after start() and clears catchEnabled. For example, a tap at 0 s sends a request, a tap at 1
     * s is ignored, and taps are accepted again once onFinish runs at 2 s.
     */
    private class CatchCooldownTimer extends CountDownTimer {
        public CatchCooldownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            catchEnabled = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            catchEnabled = false;
        }

    }

    // Collects pending messages and posts only the latest one when the timer finishes
    public class MessageFlushTimer extends CountDownTimer {
        public MessageFlushTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Drops null bodies and bodies without a userprofile before posting MSG_ADD_MESSAGE, since
         * uiHandler compares that profile's chat_name.
         */
        public void postMessage(ChatBodyInfo bodyInfo) {
            if (messageAdapter != null && bodyInfo != null && bodyInfo.userprofile != null) {
                Message message = new Message();
                message.what = MSG_ADD_MESSAGE;
                message.obj = bodyInfo;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            // Only the newest pending body is posted. For example, with three queued, the first
            // two are discarded when the list is cleared.
            flushReady = true;
            if (pendingMessages != null && pendingMessages.size() > 0) {
                postMessage(pendingMessages.get(pendingMessages.size() - 1));
                pendingMessages.clear();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            flushReady = false;
        }
    }

    private void showKeyboardInput() {
        // Only ROLE_TEACHER gets the text field back and any recording stopped; other roles are left
        // as they are.
        if (SignInUser.getInstance().getRole() == ROLE_TEACHER) {
            messageEditText.setVisibility(View.VISIBLE);

            if (pressToSpeakLayout != null) {
                voiceToggleButton.setImageResource(R.drawable.post_voice_record_selector);
                pressToSpeakTip.setText(R.string.button_pushtotalk);
                pressToSpeakLayout.setVisibility(View.GONE);
                // Passing false discards any recording in progress instead of sending it.
                // stopRecording returns at once when the recorder is idle.
                stopRecording(pressToSpeakLayout, false);
            }
        }
    }

    /**
     * Flips between press-to-speak and typing. The edit field is made INVISIBLE rather than GONE,
     * so the bar keeps its layout. The way back goes through showKeyboardInput, which only acts
     * for ROLE_TEACHER.
     */
    private void toggleVoiceKeyboard() {
        if ((pressToSpeakLayout != null) && (pressToSpeakLayout.getVisibility() == View.GONE)) {
            messageEditText.setVisibility(View.INVISIBLE);
            pressToSpeakLayout.setVisibility(View.VISIBLE);
            voiceToggleButton.setImageResource(R.drawable.chat_keyboard_selector);
        } else {
            showKeyboardInput();
        }
    }

    private void showKeyboard() {
        showSoftInput(messageEditText);
    }

    /**
     * Sends the leave-room notice only with a session id. Both callbacks ignore the result.
     * Teachers add their teacher id as tid. The request is tagged with hostActivity, while the
     * other requests here use this fragment.
     */
    private void sendChatLogout() {
        if (!TextUtils.isEmpty(SignInUser.getInstance().getSessionId())) {

            Response.Listener<ContractBase> onLeaveRoomSuccess = new Response.Listener<ContractBase>() {

                @Override
                public void onResponse(ContractBase response) {

                }
            };

            Response.ErrorListener onLeaveRoomFailed = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            String urlString = String.format(ApiUrls.chatLogoutUrl, SignInUser.getInstance().getChatName(),
                    String.valueOf(chatRoomId), SignInUser.getInstance().getSessionId(),
                    SignInUser.getInstance().getRole());

            if (SignInUser.getInstance().isTeacher()) {
                urlString += "&tid=" + SignInUser.getInstance().getTeacherId();
            }

            RequestManager.add(new GsonRequest<ContractBase>(Request.Method.GET, urlString, ContractBase.class, null,
                            onLeaveRoomSuccess, onLeaveRoomFailed),
                    hostActivity);
        }
    }

    /**
     * Joins the room on the server with a POST of uid, rid and sid. The reply is handled in order:
     * ignored when the room was already left, then common error statuses, then success, then
     * status 30 or 34, then anything else as a network error.
     */
    private void requestChatRoom() {

        Response.Listener<ChatRoomModel> onJoinRoomSuccess = new Response.Listener<ChatRoomModel>() {

            @Override
            public void onResponse(final ChatRoomModel model) {
                // When the room has been left, only the loading dialog is dismissed and the reply
                // is otherwise ignored.
                if (!inRoom) {
                    DialogManager.getInstance(hostActivity).dismissLoading();
                } else if (model != null
                        && CommonResponseHandler.handleCommonStatus(hostActivity, model.status, model.error_info,
                        errorListener)) {
                    DialogManager.getInstance(hostActivity).dismissLoading();
                } else if (model != null) {
                    if (model.isSeccuss()) {
                        // On success the model is stored globally and the user's role is taken
                        // from it. The teacher list is kept only if non-empty, and teacher id and
                        // name only if non-zero or non-empty, so earlier values survive a reply
                        // without them.
                        GlobalData.getInstance().setChatRoomModel(model);

                        SignInUser.getInstance().getUserProfile().role = model.role;
                        teachers = model.teachers;
                        if (teachers != null && teachers.size() > 0) {
                            GlobalData.getInstance().setChatroomTeacherList(teachers);
                        }
                        if (model.teacher_id != 0) {
                            SignInUser.getInstance().getUserProfile().teacher_id = model.teacher_id;
                        }
                        if (!TextUtils.isEmpty(model.teacher_name)) {
                            SignInUser.getInstance().getUserProfile().teacher_name = model.teacher_name;
                        }

                        if (model.history != null && model.history.size() > 0) {
                        }

                        CourserApplication.getMainHandler().post(new Runnable() {

                            @Override
                            public void run() {

                                // Both history singletons are reset before this room's history is
                                // added, so messages from a previous room do not mix in. The same
                                // list feeds both models.
                                ChatRoomHistoryMessageModel.reset();
                                ChatRoomTeacherHistoryMessageModel.reset();

                                ChatRoomHistoryMessageModel.getInstance().setChatRoomId(chatRoomId);
                                ChatRoomHistoryMessageModel.getInstance()
                                        .setFilterRole(isTeacherOnly ? ROLE_TEACHER : ROLE_NONE);
                                ChatRoomHistoryMessageModel.getInstance().setEventKey(
                                        getRoomKey() + HISTORY_TAG);
                                ChatRoomHistoryMessageModel.getInstance().addData(model.history);
                                ChatRoomTeacherHistoryMessageModel.getInstance().addData(model.history);

                                // With no history the footer is set to say there is no more.
                                // Otherwise it follows hasMore().
                                if (ChatRoomHistoryMessageModel.getInstance().getCurrentSize() == 0) {
                                    messageListView.updateRefreshState(false, "刷啊刷啊~~", "刷到底儿了");
                                } else {
                                    messageListView.updateRefreshState(ChatRoomHistoryMessageModel.getInstance()
                                            .hasMore(), "刷啊刷啊~~", "刷到底儿了");
                                }
                            }
                        });

                        if (GlobalData.getInstance().getChatRoomModel() == null) {
                        }
                    } else if (model.status == STATUS_TEACHER_NOT_IN_ROOM) {
                        DialogManager.getInstance(hostActivity).dismissLoading();
                        Dialog mNoSigninDialog = DialogUtils.showCustomAlertWithNullCheck(hostActivity,
                                "本聊课室不对你开放", "", finishListener);
                        mNoSigninDialog.setCancelable(false);
                        mNoSigninDialog.setCanceledOnTouchOutside(false);

                    } else if (model.status == 34) {
                        DialogManager.getInstance(hostActivity).dismissLoading();
                        Dialog mNoSigninDialog = DialogUtils.showCustomAlertWithNullCheck(
                                hostActivity,
                                TextUtils.isEmpty(model.getErrorInfo()) ? "美好时光总是短暂的，明天准时来参加哦" : model.getErrorInfo(),
                                "", finishListener);
                        mNoSigninDialog.setCancelable(false);
                        mNoSigninDialog.setCanceledOnTouchOutside(false);
                    } else {
                        showNetworkErrorDialog();
                    }

                } else {
                    showNetworkErrorDialog();
                }
            }
        };

        Response.ErrorListener onJoinRoomFailed = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkErrorDialog();
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", SignInUser.getInstance().getChatName());
        params.put("rid", String.valueOf(chatRoomId));
        params.put("sid", SignInUser.getInstance().getSessionId());

        RequestManager.add(
                new GsonRequest<ChatRoomModel>(Request.Method.POST, ApiUrls.chatPasswordUrl, ChatRoomModel.class, params, onJoinRoomSuccess,
                        onJoinRoomFailed), this);
    }

    /**
     * Only while the host is alive and not finishing, and only one copy at a time. The dialog
     * can't be cancelled and its key listener swallows every key including back, so only its
     * button, which finishes the activity, closes it.
     */
    private void showNetworkErrorDialog() {
        if (hostActivity != null && !hostActivity.isFinishing()) {
            DialogManager.getInstance(hostActivity).dismissLoading();
            if (networkErrorDialog == null || !networkErrorDialog.isShowing()) {
                networkErrorDialog = DialogUtils.showCustomAlertWithNullCheck(hostActivity, "网络不给力，请检查网络", "",
                        finishListener);
                networkErrorDialog.setCancelable(false);
                networkErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Reloads the user's role from roleUrl. Unlike requestChatRoom, a successful reply overwrites
     * teacher id and name even when they are 0 or empty. The adapter is told about the change two
     * main-loop turns later.
     */
    private void refreshRoomRole() {
        Response.Listener<ChatRoomModel> onRoleLoaded = new Response.Listener<ChatRoomModel>() {

            @Override
            public void onResponse(final ChatRoomModel model) {
                if (!inRoom) {
                    return;
                }
                if (model == null
                        || !CommonResponseHandler.handleCommonStatus(hostActivity, model.status, model.error_info,
                        errorListener)) {
                    if (model != null) {
                        if (model.isSeccuss()) {

                            SignInUser.getInstance().getUserProfile().role = model.role;
                            SignInUser.getInstance().getUserProfile().teacher_id = model.teacher_id;
                            SignInUser.getInstance().getUserProfile().teacher_name = model.teacher_name;

                            CourserApplication.getMainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    CourserApplication.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            messageAdapter.onUserRoleChanged(SignInUser.getInstance().getChatName(),
                                                    model.teacher_id, model.teacher_name, model.role);
                                        }
                                    });
                                }
                            });

                        }
                    }
                }
            }
        };

        Response.ErrorListener onRoleFailed = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        String urlString = String.format(ApiUrls.roleUrl, SignInUser.getInstance().getSessionId());

        RequestManager.add(new GsonRequest<ChatRoomModel>(Request.Method.GET, urlString, ChatRoomModel.class, null,
                        onRoleLoaded, onRoleFailed),
                this);
    }

    private void hideChattingPlus() {
        if ((chattingPlusContainer != null) && (chattingPlusContainer.getVisibility() == View.VISIBLE)) {
            chattingPlusContainer.setVisibility(View.GONE);
        }
    }

    private void showChattingPlus() {
        if ((chattingPlusContainer != null) && (chattingPlusContainer.getVisibility() == View.GONE)) {
            chattingPlusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hold to record, release to send, and drag above the button to cancel.
     */
    class PressToSpeakListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressToSpeakTip.setText(R.string.button_releasetofinish);

                    updateRecordingUi(false);

                    // Returning false here when recording fails means the view receives no further
                    // events from this gesture.
                    result = startRecording(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressToSpeakTip.setText(R.string.button_pushtotalk);

                    // getY() is relative to the button's top edge, so a finger released 40 px
                    // above it reads -40 and the recording is discarded. A release anywhere at or
                    // below the top sends it.
                    stopRecording(v, (event.getY() >= 0));
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateRecordingUi((event.getY() < 0));
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        private void updateRecordingUi(boolean isCanceling) {
            // Stored so the record timer's ticks don't overwrite the cancel hint with the
            // countdown while the finger is above the button.
            isCancelingRecord = isCanceling;
            if (isCanceling) {
                recordingHint.setText(getString(R.string.release_to_cancel));

                micImage.setVisibility(View.GONE);
                micVolumeLayout.setVisibility(View.GONE);
                micImageCancel.setVisibility(View.VISIBLE);
            } else {
                // With 10 seconds or less left the hint shows the countdown. Otherwise it tells
                // the user to slide up to cancel.
                if (recordSecondsLeft <= 10) {
                    recordingHint.setText(String.format(getString(R.string.time_to_say), String.valueOf(recordSecondsLeft)));
                } else {
                    recordingHint.setText(getString(R.string.move_up_to_cancel));
                }
                recordingHint.setBackgroundColor(Color.TRANSPARENT);

                micImage.setVisibility(View.VISIBLE);
                micVolumeLayout.setVisibility(View.VISIBLE);
                micImageCancel.setVisibility(View.GONE);
            }
        }
    }

    private boolean isCancelingRecord = false;
    private int recordSecondsLeft = 60;

    /**
     * Caps a recording at 60 seconds. Each tick stores the truncated whole seconds left, so 9500
     * ms gives 9. When the time runs out, onFinish sends the recording as if the finger had been
     * released, then resets the counter to 60.
     */
    private void startRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        recordTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                recordSecondsLeft = (int) (millisUntilFinished / 1000);

                if (!isCancelingRecord && recordSecondsLeft <= 10) {

                    recordingHint.setText(String.format(getString(R.string.time_to_say), String.valueOf(recordSecondsLeft)));
                }
            }

            @Override
            public void onFinish() {
                if (LogUtils.debugEnabled) {
                    LogUtils.debug(TAG, "count time finish");
                }
                stopRecording(pressToSpeakLayout, true);

                recordSecondsLeft = 60;
            }

        };
        recordTimer.start();
    }

    /**
     * Resets the counter to 60 so the next recording's hint starts fresh.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        recordSecondsLeft = 60;
    }

    /**
     * Resolves a picked image to a file. A content URI is queried for its data path, with the
     * literal text "null" treated as missing. When the resolver returns no cursor, the URI's own
     * path is used. Either way the image goes through rotateImageAsync into the image dir and then
     * to sendImage.
     */
    private void handlePickedImage(Uri uri) {
        Cursor cursor = hostActivity.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            String path = FileUtils.getDataPath(cursor);
            cursor.close();
            if ((path != null) && !path.equals("null")) {
                ImageUtils.rotateImageAsync(hostActivity, new File(path), FileUtils.getImageDir(hostActivity),
                        new ImageUtils.FileCallback() {

                            @Override
                            public void onResult(File file) {
                                sendImage(file.getAbsolutePath());
                            }
                        });
            } else {
                showToast("找不到图片", ToastUtil.ToastType.ERROR);
            }
        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                showToast("找不到图片", ToastUtil.ToastType.ERROR);
            } else {
                ImageUtils.rotateImageAsync(hostActivity, file, FileUtils.getImageDir(hostActivity),
                        new ImageUtils.FileCallback() {
                            @Override
                            public void onResult(File file) {
                                sendImage(file.getAbsolutePath());
                            }
                        });
            }
        }
    }

    /**
     * Needs external storage. Any playing voice message is stopped before recording starts. Any
     * exception stops the recorder, restores the button and overlay, and returns false, so
     * PressToSpeakListener gives up the gesture.
     */
    private boolean startRecording(View v) {
        boolean result = false;

        if (!DeviceUtils.isExternalStorageReady()) {
            showToastText("发送语音需要sdcard支持！", ToastUtil.ToastType.ERROR);
        } else {
            try {
                v.setPressed(true);

                AudioPlayerHelper.getInstance().stopPlayback();
                recordingContainer.setVisibility(View.VISIBLE);

                AudioRecorderHelper.getInstance().startRecording(
                        CourserUtils.createAudioFilePath(hostActivity.getApplicationContext()));

                startRecordTimer();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                AudioRecorderHelper.getInstance().stopRecording();

                v.setPressed(false);
                recordingContainer.setVisibility(View.INVISIBLE);

                showToastRes(R.string.recoding_fail, ToastUtil.ToastType.ERROR);
            }
        }
        return result;
    }

    /**
     * Does nothing without a view or when the recorder is idle, so repeated calls from
     * showKeyboardInput and the timer are harmless. When sending, more than 1000 ms is sent as
     * voice, exactly 0 shows the no-permission toast, and 1 to 1000 ms shows the too-short toast.
     * For example, 800 ms is too short and 1500 ms is sent.
     */
    private void stopRecording(View v, boolean isSend) {
        long duration;
        if ((v == null) || AudioRecorderHelper.getInstance().isIdle()) {
            return;
        }
        cancelRecordTimer();
        duration = AudioRecorderHelper.getInstance().stopRecording();
        v.setPressed(false);

        recordingContainer.setVisibility(View.INVISIBLE);
        if (isSend) {
            try {
                if (duration > 1 * 1000) {
                    sendVoiceMessage(
                            AudioRecorderHelper.getInstance().getOutputPath(),
                            duration,
                            false);
                } else {
                    if (duration == 0) {
                        showToastText("无录音权限", ToastUtil.ToastType.ERROR);
                    } else {
                        showToastText("录音时间太短", ToastUtil.ToastType.ERROR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToastText("发送失败，请检测服务器是否连接", ToastUtil.ToastType.ERROR);
            }
        }
    }

    /**
     * Removing before posting folds several calls in the same main-loop turn into one run of
     * hideKeyboardRunnable.
     */
    public void hideSoftKeyboard() {
        CourserApplication.getMainHandler().removeCallbacks(hideKeyboardRunnable);
        CourserApplication.getMainHandler().post(hideKeyboardRunnable);
    }

    /**
     * Forces the keyboard up, then scrolls to the end 300 ms later so the latest message is still
     * visible above it. Any pending scroll is removed first, so only the last request in that
     * window runs.
     */
    private void showSoftInput(EditText editText) {
        InputMethodManager mg = (InputMethodManager) hostActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mg.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
        CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
    }

    private void createAudioMessage(ChatAudioInfo extra) {
        ChatBodyInfo.createAudioMsg(extra, isAnonymous, currentUser == null ? "" : currentUser.user_name);
        CustomizeMessage.createAudioMsg(extra, isAnonymous, currentUser == null ? "" : currentUser.user_name);

        if (isAnonymous) {

        }
    }

    /**
     * Status 0 counts as a catch. 31 means the teacher was already caught. 30 and 33 both mean not
     * in the room. A null result or any other status is ignored without a message.
     */
    private void handleCatchTeacherResult(CatchTeacherInfo result) {
        if (result != null) {
            if (result.getStatus() == CATCH_SUCCESS_STATUS) {
                onCatchTeacherSuccess(result);
            } else if ((result.getStatus() == STATUS_TEACHER_CAUGHT)) {
                ToastUtil.getInstance().show(getHostActivity(), R.string.chatroom_teacher_has_caught, ToastUtil.ToastType.ATTENTION);
            } else if ((result.getStatus() == STATUS_TEACHER_NOT_IN_ROOM)
                    || (result.getStatus() == STATUS_TEACHER_NOT_IN_ROOM_ALT)) {
                ToastUtil.getInstance().show(getHostActivity(), R.string.chatroom_teacher_not_in_room, ToastUtil.ToastType.ATTENTION);
            }
        }
    }

    private void handleIcon(UserIcon icon) {

    }

    /**
     * Only a signed-in teacher can change another user's role. The target id is user_id, or
     * chat_name when that is empty. The loading dialog is created once and shown again on later
     * calls. Here role is the target's current role: 0 is granted and the profile becomes role 2
     * with this teacher's id and name, 1 is revoked back to role 0.
     */
    private void setUserRole(final UserProfile profile, final int role) {
        if ((profile != null) && SignInUser.getInstance().isTeacher()) {
            final String userId = TextUtils.isEmpty(profile.user_id) ? profile.chat_name : profile.user_id;

            if (loadingDialog == null) {
                loadingDialog = DialogManager.getInstance(hostActivity).showLoading(true, "正在执行操作...");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            Response.Listener<ContractBase> onSetRoleSuccess = new Response.Listener<ContractBase>() {

                @Override
                public void onResponse(ContractBase response) {
                    // The loading dialog is closed before the inRoom check, so it never stays up
                    // after the room is left.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (!inRoom) {
                        return;
                    }
                    if (response != null
                            && CommonResponseHandler.handleCommonStatus(hostActivity, response.status,
                            response.error_info, errorListener)) {
                        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                    } else if (response != null) {
                        if (response.isSeccuss()) {

                            String toastMsg = "";

                            if (role == 0) {
                                profile.role = 2;
                                profile.teacher_id = SignInUser.getInstance().getTeacherId();
                                profile.teacher_name = SignInUser.getInstance().getUserName();

                                toastMsg = String.format(
                                        getResources().getString(R.string.chatroom_fans_dialog_granted_admin_msg),
                                        TextUtils.isEmpty(profile.user_name) ? getResources().getString(
                                                R.string.defult_user_name) : profile.user_name, profile.teacher_name);
                            } else if (role == 1) {
                                profile.role = 0;
                                profile.teacher_id = 0;
                                profile.teacher_name = "";

                                toastMsg = String.format(
                                        getResources().getString(R.string.chatroom_fans_dialog_revoked_admin_msg),
                                        TextUtils.isEmpty(profile.user_name) ? getResources().getString(
                                                R.string.defult_user_name) : profile.user_name);
                            }

                            sendGrantMessage(toastMsg, profile, profile.role);

                            CourserApplication.getMainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // The adapter update is posted to the main handler, so rows
                                    // already shown for this chat_name change only after this
                                    // callback returns.
                                    messageAdapter.onUserRoleChanged(profile.chat_name, profile.teacher_id,
                                            profile.teacher_name, profile.role);
                                }
                            });
                            showToast(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);
                        } else {
                            // For status 32 the failure tip is shown. Any other unsuccessful
                            // status is silent.
                            if (response.status == 32) {
                                showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.DONE);
                            }
                        }
                    } else {
                        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                    }
                }
            };

            Response.ErrorListener onSetRoleFailed = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showNetworkErrorDialog();
                }
            };
            String urlString = String.format(ApiUrls.chatGrantAdminUrl, SignInUser.getInstance().getSessionId(),
                    SignInUser.getInstance().getTeacherId(), role, userId);
            RequestManager.add(
                    new GsonRequest<ContractBase>(Request.Method.GET, urlString, ContractBase.class, null, onSetRoleSuccess,
                            onSetRoleFailed), this);
        }
    }

    /**
     * Asks RongIMClient for count messages older than oldestMessageId. Each message's content is
     * turned back into a ChatBodyInfo by a Gson round trip, and a message that fails to convert is
     * skipped. setRefresh(0) runs as soon as the request is issued, not when it completes.
     */
    private void loadHistory(Conversation.ConversationType conversationType, String targetId, int oldestMessageId, int count) {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldestMessageId, count,
                new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                        Log.i(TAG, "成功获取历史消息");
                        if (messages != null && messages.size() > 0) {

                            for (io.rong.imlib.model.Message message : messages) {
                                try {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(message.getContent());
                                    ChatBodyInfo chatBodyInfo = gson.fromJson(json, ChatBodyInfo.class);
                                    historyMessages.add(chatBodyInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            historyMessages.clear();
                        } else {
                            messageListView.updateRefreshState(ChatRoomHistoryMessageModel.getInstance().hasMore(), "刷啊刷啊~~", "刷到底儿了");
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
        messageListView.setRefresh(0);
    }

    /**
     * videoCallback is used here without a null check, so setVideoCallback must have been called
     * before the first message is appended. Scrolling selects the adapter count and clears the
     * jump-to-end and new-message state.
     */
    private void appendMessage(io.rong.imlib.model.Message message, boolean scrollToEnd) {
        videoCallback.onMessageSent(message);
        messageAdapter.addMessage(message);
        if (scrollToEnd) {
            messageListView.setSelection(messageAdapter.getCount());
            toEndContainer.setVisibility(View.GONE);
            toEndNewIndicator.setVisibility(View.GONE);
            hasNewMessage = false;
            atBottom = true;
        }
    }

    private void handleText(String text) {
        sendTextMessage(text);
    }

    /**
     * Only the icon URL and count go into ChatMessageSender.sendGiftMessage, always as a CHATROOM
     * message to this room. On success a toast is shown if the activity is alive, and the sent
     * message is appended. Errors are ignored.
     */
    private void sendGiftMessage(final String msgContent, final int giftCount, ImageInfo giftIcon, final String teacherName) {

        String url = giftIcon.url;
        ChatMessageSender.sendGiftMessage(
                Conversation.ConversationType.CHATROOM,
                String.valueOf(chatRoomId),
                url,
                giftCount,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ToastUtil.getInstance().show(getActivity(),"发送成功",ToastUtil.ToastType.DONE);

                        }
                        appendMessage(message, true);
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

                    }
                }
        );
    }

    /**
     * The upload record stores create_time in seconds and the clip length in whole seconds in its
     * direction field. For example, 2700 ms gives 2. The local bubble uses the field
     * this.isAnonymous, not the parameter of the same name, and atBottom is set so uiHandler
     * scrolls to it.
     */
    private void sendVoiceMessage(String localFilePath, long length, boolean isAnonymous) {
        if (TextUtils.isEmpty(localFilePath)) {
            return;
        }

        final com.lorrorex.courser.model.contact.Message message = new com.lorrorex.courser.model.contact.Message();
        message.setType(com.lorrorex.courser.model.contact.Message.Type.VOICE);
        message.create_time = (new Date().getTime()) / 1000;
        message.localFilePath = localFilePath;

        message.direction = (int) (length / 1000);
        MessageHelper.getInstance(hostActivity).uploadMedia(message, localFilePath, SignInUser.getInstance().getSessionId());

        ChatAudioInfo extra = new ChatAudioInfo();
        extra.length = length / 1000;
        extra.localFilePath = localFilePath;

        ChatBodyInfo bodyInfo = ChatBodyInfo.createAudioMsg(extra, this.isAnonymous,
                currentUser == null ? "" : currentUser.user_name);
        final Message nMsg = new Message();
        nMsg.what = MSG_ADD_MESSAGE;
        nMsg.obj = bodyInfo;

        atBottom = true;
        uiHandler.sendMessage(nMsg);
    }

    private void sendGrantMessage(String text, UserProfile profile, int role) {
        String userId = TextUtils.isEmpty(profile.user_id) ? profile.chat_name : profile.user_id;
        ChatBodyInfo bodyInfo = ChatBodyInfo.createGranteMsg(text, userId);
        bodyInfo.role = role;
        CustomizeMessage customizeMessage = CustomizeMessage.createGranteMsg(text, userId);
        customizeMessage.role = role;
    }

    /**
     * A fresh SendGiftFragment is built each time, with messageHandler as its handler, so a gift
     * choice comes back as MSG_SEND_GIFT. The live teacher is set only when teacherId is at least
     * 0 and teacherName is non-empty. The container is emptied before replace, and
     * commitAllowingStateLoss lets the transaction go through even after onSaveInstanceState.
     */
    private void showGiftFragment(boolean portrait, final int containerId) {
        sendGiftFragment = new SendGiftFragment();
        sendGiftFragment.setShowSendGiftTip(false);
        if (teacherId >= 0 && !TextUtils.isEmpty(teacherName)) {
            Teacher teacher = new Teacher();
            teacher.teacher_id = teacherId;
            sendGiftFragment.setLiveTeacher(teacher);
            sendGiftFragment.setLiveId(liveId);
        }
        sendGiftFragment.setHandler(messageHandler);
        sendGiftFragment.setOrientation(portrait);
        CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
        CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
        giftPanel.setVisibility(portrait ? View.VISIBLE : View.GONE);
        giftPanelLandscape.setVisibility(portrait ? View.GONE : View.VISIBLE);

        FragmentManager giftFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = giftFragmentManager.beginTransaction();
        FrameLayout containerLayout = (FrameLayout ) rootView.findViewById(containerId);
        containerLayout.removeAllViews();

        fragmentTransaction.setCustomAnimations(R.anim.fragment_bottom_in, R.anim.fragment_bottom_out);
        fragmentTransaction.replace(containerId, sendGiftFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // In landscape the host is told to hide its video overlay while the gift panel is open.
        if (!portrait && videoCallback != null) {
            videoCallback.onVisibilityChanged(View.GONE);
        }
    }

    /**
     * Announces the catch as a room text message. A null user name falls back to the default name,
     * though an empty one does not. 100 is then added to the user's coin total held in SignInUser.
     */
    private void onCatchTeacherSuccess(CatchTeacherInfo info) {
        String userName = SignInUser.getInstance().getUserName();
        caughtTeacherName = info.teacher_name;
        handleText(String.format(getResources().getString(R.string.chatroom_catch_teacher_success),
                userName == null ? SignInUser.getDefaultUserName() : userName, info.teacher_name));
        SignInUser.getInstance().setUserCoinGold(SignInUser.getInstance().getUserCoinGold() + 100);
    }

    /**
     * Sends through conversationType, which the constructor sets to CHATROOM. The message is
     * appended only after onSuccess, and errors are ignored. The analytics event is logged when
     * the send is issued, whatever its outcome.
     */
    private void sendTextMessage(String text) {
        ChatMessageSender.sendTextMessage(conversationType, String.valueOf(chatRoomId), text,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        appendMessage(message, true);
                    }
                });
        CourserApplication.getAppDelegate().onEvent("TextChatting");
    }

    /**
     * The image is first compressed into a 300 dp by 300 dp bound in the app's image dir under the
     * same file name. Its size goes into msg_content_meta as imagewidth and imageheight, and the
     * upload starts. A local bubble is posted only when that meta was written, that is, when the
     * size had a positive width.
     */
    private void sendImage(String path) {
        String scaledPath = ImageUtils.compressImageFile(path, new File(FileUtils.getImageDir(hostActivity), new File(path).getName()).getAbsolutePath(),
                DensityUtil.dp2px(hostActivity, 300), DensityUtil.dp2px(hostActivity, 300));
        com.lorrorex.courser.model.contact.Message message = new com.lorrorex.courser.model.contact.Message();
        message.setType(com.lorrorex.courser.model.contact.Message.Type.IMAGE);
        message.create_time = new Date().getTime() / 1000;
        message.localFilePath = scaledPath;
        Point size = ImageUtils.getImageSize(scaledPath);
        if (size != null && size.x > 0) {
            JSONObject meta = new JSONObject();
            try {
                meta.put("imagewidth", size.x);
                meta.put("imageheight", size.y);
                message.msg_content_meta = meta.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MessageHelper.getInstance(hostActivity).uploadImage(message, scaledPath, SignInUser.getInstance().getSessionId());
        try {
            if (!TextUtils.isEmpty(scaledPath) && !TextUtils.isEmpty(message.msg_content_meta)) {
                JSONObject meta = new JSONObject(message.msg_content_meta);
                UserIcon icon = new UserIcon();
                icon.url = message.msg_content;
                icon.height = meta.optInt("imageheight");
                icon.width = meta.optInt("imagewidth");
                icon.localFilePath = scaledPath;
                ChatBodyInfo bodyInfo = ChatBodyInfo.crreateImageMsg(icon, isAnonymous,
                        currentUser == null ? "" : currentUser.user_name);
                Message nMsg = new Message();
                nMsg.what = MSG_ADD_MESSAGE;
                nMsg.obj = bodyInfo;
                atBottom = true;
                uiHandler.sendMessage(nMsg);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Works on whichever field matches the current orientation. The insert happens only when the
     * total stays within maxInputLength, otherwise the text is dropped. For example, inserting
     * "[x]" into "hello" with the cursor at 2 gives "he[x]llo" with the cursor at 5.
     */
    private void insertText(String text) {
        EditText editText = messageEditText;
        if (isLandscape()) {
            editText = landscapeEditText;
        }
        String current = editText.getText().toString();
        if (current.length() + text.length() <= maxInputLength) {
            if (text != null) {
                int selectionEnd = editText.getSelectionEnd();
                editText.setText(current.substring(0, selectionEnd) + text + current.substring(selectionEnd, current.length()));
                editText.setSelection(text.length() + selectionEnd);
            }
            if (atBottom && messageAdapter.getCount() > 0) {
                CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
                CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
            }
        }
    }

    // Keeps the landscape content clear of the navigation bar while it is shown
    private void adjustLandscapeMargin(boolean navigationVisible) {
        // The navigation bar size is the longer side of the real screen minus the longer side of
        // the usable area. For example, 1920 minus 1794 gives a 126 px right margin while the bar
        // is visible.
        int navigationSize = Math.max(DeviceUtils.getRealScreenSize(getContext()).x, DeviceUtils.getRealScreenSize(getContext()).y)
                - Math.max(DeviceUtils.getScreenSize(getContext()).x, DeviceUtils.getScreenSize(getContext()).y);
        // With no bar (a difference of 0) the layout is left as it is.
        if (navigationSize > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLandscape.getLayoutParams();
            if (navigationVisible) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, navigationSize, layoutParams.bottomMargin);
            } else {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            }
            contentLandscape.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sends the leave command, then quits the RongIMClient room whether the send succeeds or
     * fails.
     */
    private void sendLeaveAndQuit() {
        ChatMessageSender.sendLeaveChatRoom(String.valueOf(chatRoomId), new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                quitChatRoom();
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                quitChatRoom();
            }
        });
    }

    private void quitChatRoom() {
        RongIMClient.getInstance().quitChatRoom("" + chatRoomId, new RongIMClient.OperationCallback() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.debug("CourserIM", "退出" + chatRoomId + "聊天室失败！");
            }

            @Override
            public void onSuccess() {
                LogUtils.debug("CourserIM", "退出" + chatRoomId + "聊天室成功！");
            }
        });
    }

    /**
     * Joins the RongIMClient room, pulling JOIN_HISTORY_COUNT earlier messages. A failure only
     * shows a toast.
     */
    private void joinChatRoom() {
        RongIMClient.getInstance().joinChatRoom("" + chatRoomId, JOIN_HISTORY_COUNT, new RongIMClient.OperationCallback() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToastText("加入聊天室失败", ToastUtil.ToastType.ERROR);
            }

            @Override
            public void onSuccess() {
                LogUtils.debug("CourserIM", "加入聊天室" + chatRoomId);
                CourserApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatRoomModel roomModel = GlobalData.getInstance().getChatRoomModel();
                        if (roomModel != null) {
                            io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
                            message.setContent(CommandMessage.obtain("SystemTips", roomModel.sys_tip));
                            // A local SystemTips message built from the stored ChatRoomModel is shown
                            // before the join command goes out. The tip is skipped when no model is
                            // stored yet when this runs, 500 ms after the join succeeds.
                            appendMessage(message, true);
                        }
                        // The join command is sent after the local tip, so the tip comes first in
                        // the list.
                        sendJoinMessage();
                    }
                }, 500);
            }
        });
    }

    /**
     * On success the sent join command is appended and scrolled to. A failure is only logged.
     */
    private void sendJoinMessage() {
        ChatMessageSender.sendJoinChatRoom(String.valueOf(chatRoomId), new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                LogUtils.info(TAG, "send join chat room onError : (" + errorCode + ")");
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                LogUtils.info(TAG, "send join chat room success : " + new Gson().toJson(message));
                appendMessage(message, true);
            }
        });
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * One filter array is shared by both fields. The emoji filter runs first, then the length cap.
     * setFilters replaces any earlier filters, which is how a new maxInputLength takes effect.
     */
    private void applyInputFilters() {
        InputFilter[] filters = new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxInputLength)};
        if (messageEditText != null) {
            messageEditText.setFilters(filters);
        }
        if (landscapeEditText != null) {
            landscapeEditText.setFilters(filters);
        }
    }

    /**
     * Resets the fans model for this room and its event key, then resets the gift rank model the
     * same way.
     */
    private void resetFansModel() {
        ChatRoomFansModel.reset();
        ChatRoomFansModel.getInstance().setChatRoomId(chatRoomId);
        ChatRoomFansModel.getInstance().setEventKey(getRoomKey() + FANS_TAG);
        setupGiftRank();
    }

    private final int maxLengthLive = 100;
    private final int maxLengthNormal = 200;
    /**
     * Starts at 200. onEnterRoom sets 200 and onLiveLogin sets 100. Both rebuild the LengthFilter
     * objects, so the filters, the remaining-count text and insertText use the current limit.
     */
    private int maxInputLength = maxLengthNormal;

    /**
     * The four listed symbols are removed before the emoji check, so they can be typed even if
     * containsEmoji would flag them. Returning "" rejects the whole inserted chunk, so pasting
     * "hi" plus an emoji inserts nothing. Returning null accepts the input unchanged.
     */
    private InputFilter emojiFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return ((source != null) && StringUtils.containsEmoji(source.toString().replace("✄", "").replace("♡", "")
                    .replace("✧", "")
                    .replace("☞", ""))) ? "" : null;
        }
    };

    /**
     * MODE_CHAT shows the portrait layout and copies the landscape text into the portrait field
     * with the cursor at the end. MODE_EXPRESSION closes the more menu, hides the portrait layout
     * and copies text the other way. Every mode then leaves private chat and hides both gift
     * panels.
     */
    public void setPageMode(int mode) {
        switch (mode) {
            case MODE_CHAT:
                contentPortrait.setVisibility(View.VISIBLE);
                contentLandscape.setVisibility(View.GONE);
                messageEditText.setText(landscapeEditText.getText().toString());
                messageEditText.setSelection(messageEditText.length());
                break;
            case MODE_EXPRESSION:
                if (btnMoreClose.getVisibility() == View.VISIBLE) {

                    hideMoreMenu();
                }
                contentPortrait.setVisibility(View.GONE);
                landscapeEditText.setText(messageEditText.getText().toString());
                landscapeEditText.setSelection(landscapeEditText.length());
                break;
            default:
                break;
        }
        resetPrivateChat();
        giftPanelLandscape.setVisibility(View.GONE);
        giftPanel.setVisibility(View.GONE);
    }

    /**
     * Stored for later. showGiftFragment reads the teacher and live id, and setupGiftRank reads
     * the live id.
     */
    public void setGiftTarget(int teacherId, String teacherName, int liveId) {
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.liveId = liveId;
    }

    public void setVideoCallback(VideoControlListener videoCallback) {
        this.videoCallback = videoCallback;
    }

    public enum VideoAction {
        PLAY,
        PAUSE,
        REFRESH
    }

    /**
     * PLAY shows the pause button and PAUSE shows the play button. REFRESH changes nothing here.
     * The call is ignored until initViews has found both buttons.
     */
    public void updateVideoControls(VideoAction action) {
        if (videoPauseButton != null && videoPlayButton != null) {
            switch (action) {
                case PLAY:
                    videoPlayButton.setVisibility(View.GONE);
                    videoPauseButton.setVisibility(View.VISIBLE);
                    break;
                case PAUSE:
                    videoPlayButton.setVisibility(View.VISIBLE);
                    videoPauseButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the message's text with its own JSON form from ObjectToJson.
     */
    public void encodeMessage(CustomizeMessage message) {
        if (message != null) {
            message.text = message.ObjectToJson();
        }
    }

    /**
     * Enters a live-video room without requestChatRoom. The ChatRoomModel is built from the login
     * event's fields and stored globally. Live mode and the 100-character limit are set before
     * applyInputFilters and updateGiftButtons, since both read them.
     */
    public void onLiveLogin(LiveLoginData event) {
        if (!inRoom && event != null) {
            chatRoomId = GlobalData.getInstance().getChatRoomId();
            inRoom = true;
            loginPending = false;
            hasLoadedGiftRank = false;
            hasNewMessage = false;
            GlobalData.getInstance().setCanQuitChatroom(true);
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            final ChatRoomModel model = new ChatRoomModel();
            model.host = event.getChatHost();
            model.password = event.getChatPassword();
            model.port = event.getChatPort();
            model.role = event.getChatRole();
            model.history = event.getChatHistory();
            model.sys_tip = event.getChatSysTip();

            // As in requestChatRoom, teacher id and name are overwritten only with non-zero or
            // non-empty values.
            if (event.getChatTeacherId() != 0) {
                SignInUser.getInstance().getUserProfile().teacher_id = event.getChatTeacherId();
            }
            if (!TextUtils.isEmpty(event.getChatTeacherName())) {
                SignInUser.getInstance().getUserProfile().teacher_name = event.getChatTeacherName();
            }

            GlobalData.getInstance().setChatRoomModel(model);

            SignInUser.getInstance().getUserProfile().role = model.role;

            teachers = GlobalData.getInstance().getChatroomTeacherList();

            isLiveMode = true;
            maxInputLength = maxLengthLive;
            applyInputFilters();
            updateGiftButtons();

            // History is loaded 500 ms later. It first checks again that the room is still entered
            // and the list exists, because onLeaveRoom may have run in between.
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inRoom && messageListView != null) {
                        if (model.history != null && model.history.size() > 0) {
                        }

                        ChatRoomHistoryMessageModel.reset();
                        ChatRoomTeacherHistoryMessageModel.reset();

                        ChatRoomHistoryMessageModel.getInstance().setChatRoomId(chatRoomId);
                        ChatRoomHistoryMessageModel.getInstance().setFilterRole(isTeacherOnly ? ROLE_TEACHER : ROLE_NONE);
                        ChatRoomHistoryMessageModel.getInstance().setEventKey(
                                getRoomKey() + HISTORY_TAG);
                        ChatRoomHistoryMessageModel.getInstance().addData(model.history);
                        ChatRoomTeacherHistoryMessageModel.getInstance().addData(model.history);
                        if (ChatRoomHistoryMessageModel.getInstance().getCurrentSize() == 0) {
                            messageListView.updateRefreshState(false, "刷啊刷啊~~", "刷到底儿了");
                        } else {
                            messageListView.updateRefreshState(ChatRoomHistoryMessageModel.getInstance().hasMore(), "刷啊刷啊~~", "刷到底儿了");
                        }
                    }

                }
            }, 500);
        }
    }

    private boolean hasNewMessage = false;

    /**
     * Switches the adapter to teacher-only display, scrolls to the end and updates the filter
     * icon. The footer refresh state is restored only when turning the filter off. messageAdapter
     * must exist, so this can only be called after initViews.
     */
    public void setTeacherOnly(boolean onlyTeacher) {
        isTeacherOnly = onlyTeacher;

        messageAdapter.setShowGiftsOnly(isTeacherOnly);

        CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
        CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);

        if (!isTeacherOnly) {
            messageListView.updateRefreshState(ChatRoomHistoryMessageModel.getInstance().hasMore(), "刷啊刷啊~~", "刷到底儿了");
        }

        filterImage.setImageResource(isTeacherOnly ? R.drawable.chatroom_onlyteacher_see
                : R.drawable.chatroom_onlyteacher_no);

        hideSoftKeyboard();
    }

    private boolean atBottom = true;

    private boolean loginPending = false;

    public void setExpressionVisibility(int visibility) {
        expressionView.setVisibility(visibility);
    }

    /**
     * Unlike hideSoftKeyboard, this hides the keyboard at once instead of posting. Any exception,
     * such as getActivity() being null after detach, is swallowed.
     */
    public void hideKeyboard(boolean dismissTouch) {
        try {
            if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                EditText editText = isLandscape() ? landscapeEditText : messageEditText;
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    public void setGiftVisibility(int visibility) {
        giftPanel.setVisibility(visibility);
    }

    /**
     * Opens the landscape input with the expression grid and gift panel hidden, and with the
     * expression button, not the keyboard button, offered.
     */
    public void showLandscapeLayout() {
        if (contentLandscape != null) {
            contentLandscape.setVisibility(View.VISIBLE);
        }
        expressionView.setVisibility(View.GONE);
        if (giftPanelLandscape != null) {
            giftPanelLandscape.setVisibility(View.GONE);
        }
        btnKeyboardLandscape.setVisibility(View.GONE);
        btnExpressionLandscape.setVisibility(View.VISIBLE);
    }

    public void setPlusVisibility(int visibility) {
        chattingPlusContainer.setVisibility(visibility);
    }

    public void hideLandscapeLayout() {
        if (contentLandscape != null) {
            contentLandscape.setVisibility(View.GONE);
        }
        if (giftPanelLandscape != null) {
            giftPanelLandscape.setVisibility(View.GONE);
        }
        hideSoftKeyboard();
    }

    /**
     * Does nothing when already in the room. The limit is reset to 200 and the filters rebuilt,
     * then chatRoomId is taken from GlobalData before requestChatRoom uses it. The adapter is
     * cleared so no messages from an earlier room remain.
     */
    public void onEnterRoom() {
        if (!inRoom) {
            maxInputLength = maxLengthNormal;
            applyInputFilters();
            chatRoomId = GlobalData.getInstance().getChatRoomId();
            inRoom = true;
            loginPending = false;
            hasLoadedGiftRank = false;
            hasNewMessage = false;
            GlobalData.getInstance().setCanQuitChatroom(true);
            if (messageAdapter != null) {
                messageAdapter.clear();
            }
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            requestChatRoom();
            updateGiftButtons();
        }
    }

    public void onLeaveRoom() {
        if (inRoom) {
            // inRoom is cleared first, so callbacks that check it (join reply, role replies,
            // history load, scroll-to-end) stop acting on this room.
            inRoom = false;
            isLiveMode = false;
            hideSoftKeyboard();
            if (expressionView != null && expressionView.getVisibility() == View.VISIBLE) {
                showKeyboardPanel();
            }
            if (giftPanel != null && giftPanel.getVisibility() == View.VISIBLE) {
                giftPanel.setVisibility(View.GONE);
            }
            if (giftPanelLandscape != null && giftPanelLandscape.getVisibility() == View.VISIBLE) {
                giftPanelLandscape.setVisibility(View.GONE);
            }
            if (chattingPlusContainer != null && chattingPlusContainer.getVisibility() == View.VISIBLE) {
                chattingPlusContainer.setVisibility(View.GONE);
            }
            // Pending requests and model loads are cancelled before the list is cleared, so a late
            // result doesn't fill the empty list.
            releaseModels();
            btnMore.setVisibility(View.VISIBLE);
            btnMoreClose.setVisibility(View.GONE);

            messageAdapter.clear();
            messageListView.resetFooterText();

            isTeacherOnly = false;

            filterImage.setImageResource(R.drawable.chatroom_onlyteacher_no);

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if ((quitDialog != null) && quitDialog.isShowing()) {
                quitDialog.dismiss();
            }
            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if ((teacherDialog != null) && teacherDialog.isShowing()) {
                teacherDialog.dismiss();
            }
            atBottom = true;

            DialogUtils.dismissCurrentDialog();
            AudioPlayerHelper.getInstance().stopPlayback();
            toEndContainer.setVisibility(View.GONE);
            messageEditText.setText("");

            GlobalData.getInstance().setCanQuitChatroom(true);
            isAnonymous = false;
            privateChatContainer.setVisibility(View.GONE);

            hasNewMessage = false;
            toEndNewIndicator.setVisibility(View.GONE);

            showKeyboardInput();
            setSendEnabled(true);
            // The server is told the user left while the session fields are still set, then the
            // flush timer and rank loop are stopped.
            sendChatLogout();

            if ((networkErrorDialog != null) && networkErrorDialog.isShowing()) {
                networkErrorDialog.dismiss();
            }
            if (pendingFlushTimer != null) {
                pendingFlushTimer.cancel();
            }
            rankHandler.removeCallbacks(rankRefreshRunnable);

            flushReady = true;
            // The gift button is shown again, so the next room does not start with it hidden.
            SendGiftEvent sendGiftEvent = new SendGiftEvent();
            sendGiftEvent.setCanSendGift(true);
            EventBus.getDefault().post(sendGiftEvent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The RongCloud HTTP token is requested before super.onCreate. The restored camera path
        // lets onActivityResult find the photo after recreation.
        RongCloudModel.getInstance().getHttpToken();
        enterTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // historyMessages must exist before initViews and the RongIMClient join. The screen-dim
        // wake lock keeps the display on while the chat is open, and onLeaveRoom releases it.
        cardName = GlobalData.getInstance().getCardName();
        rootView = inflater.inflate(R.layout.fragment_chatroom_chatroomfragment, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            skipFlag = arguments.getInt("skipFlag", 0);
        }
        historyMessages = new ArrayList<>();
        initViews();
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        joinChatRoom();
        getHostActivity().getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            adjustLandscapeMargin((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
                        }
                    }
                });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // If onDestroyView already left the room, onLeaveRoom does nothing here. The RongIMClient
        // leave command and quit are sent in every case.
        onLeaveRoom();
        sendLeaveAndQuit();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Also clears the global room info and live flag and closes every dialog this fragment
        // opened, before the view is destroyed.
        onLeaveRoom();
        GlobalData.getInstance().setChatRoomInfo(null);
        if ((quitDialog != null) && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if ((teacherDialog != null) && teacherDialog.isShowing()) {
            teacherDialog.dismiss();
        }
        DialogUtils.dismissCurrentDialog();
        GlobalData.getInstance().setLiving(false);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // For everyone but ROLE_TEACHER, and not on the skip path, isShowCatch is set to false
        // with a synchronous commit.
        if (SignInUser.getInstance().getRole() != ROLE_TEACHER && skipFlag != DiscoverFragment.CHAT_SKIP_FLAG) {
            getHostActivity().getSharedPreferences(CATCH_TEACHER_PREFS, Context.MODE_PRIVATE).edit().putBoolean("isShowCatch", false).commit();
        }
    }

    /**
     * A null chattingPlusContainer means initViews has not run. In that case GONE is reported.
     */
    public int getGiftVisibility() {
        return chattingPlusContainer == null ? View.GONE : giftPanel.getVisibility();
    }

    public int getPlusVisibility() {
        return chattingPlusContainer == null ? View.GONE : chattingPlusContainer.getVisibility();
    }

    public int getExpressionVisibility() {
        return expressionView == null ? View.GONE : expressionView.getVisibility();
    }

    /**
     * Prefix for every model event key. For example, room 42 gives "ChatroomFragment42", and the
     * history key adds HISTORY_TAG to that.
     */
    public String getRoomKey() {
        return ChatroomFragment.class.getSimpleName() + chatRoomId;
    }

    /**
     * setCanQuitChatroom(false) holds while the camera app is open. onActivityResult sets it back
     * to true whatever the result. The parent folders of the output file are created first so the
     * camera can write there.
     */
    public void openCamera() {
        if (!DeviceUtils.isExternalStorageReady()) {
            showToastText("SD卡不存在，不能拍照", ToastUtil.ToastType.ERROR);
        } else {
            GlobalData.getInstance().setCanQuitChatroom(false);
            cameraFile = new File(CourserUtils.createImageFilePath(hostActivity));
            cameraFile.getParentFile().mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraFile)), REQUEST_CAMERA);
        }
    }

    public void openGallery() {
        GlobalData.getInstance().setCanQuitChatroom(false);
        try {
            Intent intent;
            // Below API 19 an image GET_CONTENT chooser is used. From 19 a PICK on the external
            // image store is used. A launch failure shows a toast.
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            showToastText("操作失败", ToastUtil.ToastType.ERROR);
        }
    }

    @Override
    public boolean handleBackKey() {
        // A back press with the keyboard open only hides the keyboard and is consumed. Otherwise
        // the base class decides.
        if ((contentContainer != null) && contentContainer.isKeyboardShown()) {
            hideSoftKeyboard();
            return true;
        }
        return super.handleBackKey();
    }

    public void showImageSourceDialog() {
        expressionView.setVisibility(View.GONE);
        hideSoftKeyboard();
        // The dialog is stored in quitDialog so onLeaveRoom and onDestroyView can dismiss it.
        quitDialog = DialogUtils.showCaptureDialog(hostActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_custom_selector_first:
                        openCamera();
                        break;
                    case R.id.view_custom_selector_second:
                        openGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result is read from the saved cameraFile, since the intent carries no data when
        // EXTRA_OUTPUT was given. A gallery result comes from the returned URI. Cancelled or
        // unmatched results send nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                if ((cameraFile != null) && cameraFile.exists()) {
                    ImageUtils.rotateImageAsync(hostActivity, cameraFile, FileUtils.getImageDir(hostActivity),
                            new ImageUtils.FileCallback() {

                                @Override
                                public void onResult(File file) {
                                    sendImage(file.getAbsolutePath());
                                }
                            });
                }
            } else if (requestCode == REQUEST_PICK_IMAGE && data != null) {
                Uri uri = data.getData();

                if (uri != null) {
                    handlePickedImage(uri);
                }
            }
        }
        GlobalData.getInstance().setCanQuitChatroom(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatroom_header_filter_msg_image:

                setTeacherOnly(!isTeacherOnly);
                break;

            case R.id.chatroom_select_pic:
                hideMoreMenu();
                openGallery();
                if (skipFlag == DiscoverFragment.CHAT_SKIP_FLAG) {
                    CourserApplication.getAppDelegate().onEvent("PicChattingOne");
                } else {
                    CourserApplication.getAppDelegate().onEvent("PicChatting");
                }
                break;

            case R.id.chatroom_take_photo:
                hideMoreMenu();
                openCamera();
                if (skipFlag == DiscoverFragment.CHAT_SKIP_FLAG) {
                    CourserApplication.getAppDelegate().onEvent("CameraChattingOne");

                } else {
                    CourserApplication.getAppDelegate().onEvent("CameraChatting");
                }
                break;
            // The plus panel closes and the more button returns before the portrait gift panel
            // opens.
            case R.id.chatroom_send_gift:

                hideChattingPlus();
                btnMore.setVisibility(View.VISIBLE);
                btnMoreClose.setVisibility(View.GONE);
                showGiftFragment(true, R.id.layout_chatting_gift);
                CourserApplication.getAppDelegate().onEvent("GiftTwo");
                break;

            // The scroll runs 300 ms later through scrollToEndRunnable, which also clears the
            // new-message indicator.
            case R.id.message_totheend_container:

                CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
                CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
                break;

            case R.id.video_console_pause:
                if (videoCallback != null) {
                    videoCallback.onVideoControl(VideoAction.PAUSE);
                }
                updateVideoControls(VideoAction.PAUSE);

                break;

            case R.id.video_console_play:
                if (videoCallback != null) {
                    videoCallback.onVideoControl(VideoAction.PLAY);
                }
                updateVideoControls(VideoAction.PLAY);
                break;

            case R.id.video_refresh_button_container:
                if (videoCallback != null) {
                    videoCallback.onVideoControl(VideoAction.REFRESH);
                }
                break;

            case R.id.btn_set_mode_keyboard_landscape:
                btnKeyboardLandscape.setVisibility(View.GONE);
                btnExpressionLandscape.setVisibility(View.VISIBLE);

                hideExpression();
                showSoftInput(landscapeEditText);
                if (videoCallback != null) {
                    videoCallback.onVisibilityChanged(View.VISIBLE);
                }
                break;

            case R.id.btn_show_expression_landscape:
                btnExpressionLandscape.setVisibility(View.GONE);
                btnKeyboardLandscape.setVisibility(View.VISIBLE);

                hideSoftKeyboard();

                // The ExpressionView can have only one parent, so both containers are emptied
                // before it is added to the landscape one. It is shown 300 ms later.
                expressionContainerLandscape.removeAllViews();
                expressionContainer.removeAllViews();
                expressionContainerLandscape.addView(expressionView);
                expressionView.setLandscape(true);
                CourserApplication.getMainHandler().removeCallbacks(showExpressionRunnable);
                CourserApplication.getMainHandler().postDelayed(showExpressionRunnable, 300);
                if (videoCallback != null) {
                    videoCallback.onVisibilityChanged(View.VISIBLE);
                }
                break;

            case R.id.videolive_gift_image_landscape:
                hideExpression();
                hideSoftKeyboard();
                // The landscape gift panel opens 300 ms after the keyboard and expression grid
                // start hiding.
                CourserApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGiftFragment(false, R.id.layout_chatting_gift_landscape);
                    }
                }, 300);

                break;

            case R.id.videolive_btn_send_landscape:
                // Whitespace-only text is rejected with a toast. Valid text is sent and the field
                // cleared, and the host is told to hide its overlay.
                if (StringUtils.isWhitespaceOnly(landscapeEditText.getText().toString())) {
                    ToastUtil.getInstance().show(hostActivity, R.string.input_illegal_tip, ToastUtil.ToastType.ATTENTION);
                } else {
                    hideExpression();
                    hideSoftKeyboard();

                    sendTextMessage(landscapeEditText.getText().toString());
                    landscapeEditText.setText("");
                    if (videoCallback != null) {
                        videoCallback.onVisibilityChanged(View.GONE);
                    }
                }
                break;

            case R.id.btn_send:
                // After sending, the field is cleared and the send button hidden. The text watcher
                // then shows the more button again.
                if (StringUtils.isWhitespaceOnly(messageEditText.getText().toString())) {
                    ToastUtil.getInstance().show(hostActivity, R.string.input_illegal_tip, ToastUtil.ToastType.ATTENTION);
                } else {

                    sendTextMessage(messageEditText.getText().toString());
                    messageEditText.setText("");
                    btnSend.setVisibility(View.INVISIBLE);

                }
                break;

            case R.id.btn_show_expression:
                // The more menu and keyboard close, and the ExpressionView is moved into the
                // portrait container. showExpressionRunnable shows it 300 ms later.
                hideMoreMenu();
                hideSoftKeyboard();

                expressionContainerLandscape.removeAllViews();
                expressionContainer.removeAllViews();
                expressionContainer.addView(expressionView);
                expressionView.setLandscape(false);
                CourserApplication.getMainHandler().removeCallbacks(showExpressionRunnable);
                CourserApplication.getMainHandler().postDelayed(showExpressionRunnable, 300);

                if (skipFlag == DiscoverFragment.CHAT_SKIP_FLAG) {
                    CourserApplication.getAppDelegate().onEvent("AvatarChattingOne");
                }

                break;

            case R.id.btn_keyboard_or_voice:
                hideSoftKeyboard();

                // Restores the keyboard panel before toggling, so the expression grid is closed
                // whichever way the toggle goes.
                showKeyboardPanel();
                toggleVoiceKeyboard();
                break;

            case R.id.btn_catch_teacher:
                // Ignored during the 2-second cooldown. Starting the timer before the request
                // blocks a second tap right away.
                if (catchEnabled) {
                    catchCooldownTimer.start();
                    requestCatchTeacher();
                    CourserApplication.getAppDelegate().onEvent("TeacherCatch");
                }
                break;

            case R.id.btn_set_mode_keyboard:
                hideMoreMenu();
                showKeyboard();
                break;

            case R.id.private_chat_close:
                resetPrivateChat();
                break;

            case R.id.btn_more:
                showMoreMenu();
                break;

            case R.id.btn_more_close:
                hideMoreMenu();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the text field and expression button with the expression grid hidden, and requests
     * focus. The send button is visible only when the field has text.
     */
    public void showKeyboardPanel() {
        btnSetKeyboard.setVisibility(View.GONE);
        expressionView.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        btnShowExpression.setVisibility(View.VISIBLE);
        messageEditText.requestFocus();
        if (TextUtils.isEmpty(messageEditText.getText())) {
            btnSend.setVisibility(View.INVISIBLE);
        } else {
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has an effect only in live mode. Disabling also closes the more menu. The more button is
     * dimmed to alpha 127 out of 255, using setImageAlpha from API 16 and setAlpha below that, and
     * any exception is ignored.
     */
    private void setSendEnabled(boolean enabled) {
        if (isLiveMode) {
            if (!enabled) {
                hideMoreMenu();
            }

            try {
                if (Build.VERSION.SDK_INT >= 16) {
                    btnMore.setImageAlpha(enabled ? 255 : 127);
                } else {
                    try {
                        btnMore.setAlpha(enabled ? 255 : 127);
                    } catch (Exception e) {

                    }
                }
                btnMore.setEnabled(enabled);
            } catch (Exception e) {

            }

        }
    }

    public void onEvent(LoadDataCompletedEvent event) {
        // Accepts only keys containing this room's key, while the room is entered and
        // hasRequestError reports no error. The matching done-runnable is removed and posted
        // again, so bursts of events run it once.
        if (event != null && event.getEventKey().contains(getRoomKey()) && inRoom && !hasRequestError()) {
            if (event.getEventKey().endsWith(HISTORY_TAG)) {
                CourserApplication.getMainHandler().removeCallbacks(historyDoneRunnable);
                CourserApplication.getMainHandler().post(historyDoneRunnable);
            }

            if (event.getEventKey().endsWith(TEACHER_HISTORY_TAG)) {
                CourserApplication.getMainHandler().removeCallbacks(teacherHistoryDoneRunnable);
                CourserApplication.getMainHandler().post(teacherHistoryDoneRunnable);
            }
        }
    }

    /**
     * Checks one model: the fans model when it has a result, otherwise the history model. For
     * example, if the fans result exists, the history result is never examined. With neither
     * result present it returns false.
     */
    private boolean hasRequestError() {

        if (ChatRoomFansModel.getInstance() != null && ChatRoomFansModel.getInstance().getResult() != null) {
            return CommonResponseHandler.handleCommonStatus(getHostActivity(), ChatRoomFansModel.getInstance()
                    .getResult().getStatus(), ChatRoomFansModel.getInstance().getResult().getErrorInfo(), errorListener);
        } else if (ChatRoomHistoryMessageModel.getInstance() != null
                && ChatRoomHistoryMessageModel.getInstance().getResult() != null) {
            return CommonResponseHandler.handleCommonStatus(getHostActivity(), ChatRoomHistoryMessageModel.getInstance()
                    .getResult().getStatus(), ChatRoomHistoryMessageModel.getInstance().getResult().getErrorInfo(),
                    errorListener);
        }
        return false;
    }

    public void onEvent(LoadDataErrorEvent event) {
        // Requires the event key to equal this room's key exactly before the footer text is reset.
        if ((event != null) && getRoomKey().equals(event.getEventKey()) && inRoom) {
            messageListView.resetFooterText();
        }
    }

    public void onEvent(FansEvent event) {
        if (event != null && event.getFans() == null) {
        }
    }

    public void onEvent(SignInEvent event) {
        resetFansModel();
    }

    /**
     * The runnable is posted to messageHandler. A posted Runnable runs directly and never reaches
     * handleMessage's switch.
     */
    public void onEvent(VoicePlayCompletedEvent event) {
        if (event != null) {
            messageHandler.removeCallbacks(refreshAdapterRunnable);
            messageHandler.post(refreshAdapterRunnable);
        }
    }

    public void onEvent(MoveSelectionEvent event) {
        if ((event != null)) {
            // MSG_MOVE_SELECTION has no case of its own. It reaches the shared check that scrolls
            // to the end when atBottom is true.
            uiHandler.sendEmptyMessage(MSG_MOVE_SELECTION);
        }
    }

    public void onEvent(QuestionResultEvent questionResultEvent) {
        // The event's data is forwarded to the room as an answer command when present. Every send
        // callback is empty.
        QuestionResultData data = questionResultEvent.getQuestionResultData();
        if (data != null) {
            ChatMessageSender.sendAnswerCommand(
                    String.valueOf(chatRoomId),
                    data,
                    new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {
                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {

                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
                        }
                    }
            );
        }
    }

    public void onEvent(SendGiftEvent event) {
        if (event != null) {
            canSendGift = event.isCanSendGift();
            if (sendGiftButton != null) {
                if (canSendGift) {
                    sendGiftButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space in the plus panel.
                    sendGiftButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void onEvent(MessageSendEvent event) {
        // Result of an upload. On success only images are handled: the stored width and height are
        // read back, the list may move to the end, and the row keyed by localFilePath is marked 1.
        // On failure the message status is set to FAIL and the row is marked 2.
        if ((event != null) && (event.message != null)) {
            if (event.success && (event.message != null)) {
                try {
                    switch (event.message.getType()) {
                        case IMAGE:
                            JSONObject json = new JSONObject(event.message.msg_content_meta);
                            UserIcon icon = new UserIcon();
                            icon.url = event.message.msg_content;
                            icon.height = json.optInt("imageheight");
                            icon.width = json.optInt("imagewidth");
                            handleIcon(icon);
                            uiHandler.sendEmptyMessage(MSG_MOVE_SELECTION);
                            try {
                                messageAdapter.onUserStateChanged(event.message.localFilePath, 1);
                            } catch (Exception ex) {
                                if (LogUtils.debugEnabled) {
                                    ex.printStackTrace();
                                }
                            }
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
                event.message.status = com.lorrorex.courser.model.contact.Message.Status.FAIL;
                try {
                    messageAdapter.onUserStateChanged(event.message.localFilePath, 2);
                } catch (Exception ex) {
                    if (LogUtils.debugEnabled) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void onEvent(AudioAmplitudeEvent event) {
        if (event != null) {
            // Redrawn only while the volume meter is visible. One base flag is always shown, plus
            // a number scaled by decibel / 35 × volumeStep. For example, decibel 70 with a step of
            // 12 gives 24 extra flags, 25 in all.
            if (micVolumeLayout.getVisibility() == View.VISIBLE) {
                micVolumeLayout.removeAllViews();
                micVolumeLayout.addView(View.inflate(hostActivity, R.layout.view_volume_flag, null));
                for (int i = 0; i < event.decibel / 35.0F * volumeStep; i++) {
                    micVolumeLayout.addView(View.inflate(hostActivity, R.layout.view_volume_flag, null));
                }
            }
        }
    }

    public void onEvent(LoadGiftFailedEvent event) {
        // The failed gift fragment is removed with a plain commit, and both gift panels are
        // closed.
        if (sendGiftFragment != null) {
            FragmentManager giftFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = giftFragmentManager.beginTransaction();
            fragmentTransaction.remove(sendGiftFragment);
            fragmentTransaction.commit();
        }
        hideGiftPanels();
        ToastUtil.getInstance().show(getHostActivity(), "网络不给力", ToastUtil.ToastType.ERROR);
    }

    public void onEvent(ChatRoomRefreshGiftEvent event) {
        if ((event != null) && (giftPanel != null)) {
            hideGiftPanels();
            if (videoCallback != null) {
                videoCallback.onVisibilityChanged(View.GONE);
            }
        }
    }

    /**
     * Runs on the main thread. Null events, LeaveChatRoom commands and messages for other rooms
     * are dropped before any other handling.
     */
    public void onEventMainThread(ChatMessageEvent event) {
        if (event == null)
        {
            return;
        }
        io.rong.imlib.model.Message message = event.chatMessage;
        if (message == null ||(message.getContent() instanceof CommandMessage && ((CommandMessage) message.getContent()).getName().equals("LeaveChatRoom")) || !String.valueOf(chatRoomId).equals(message.getTargetId()))
        {
            return;
        }

        if ((message.getContent() instanceof CommandMessage) && ((CommandMessage) message.getContent()).getName().equals("QuestionStart")) {
            // QuestionStart commands within 10 seconds of onCreate are ignored. Later ones are
            // parsed from the command's JSON data, with the number string also parsed into
            // realnumber, and posted as a QuestionStartEvent.
            if (System.currentTimeMillis()-enterTime>10*1000) {
                QuestionStartData questionStartData = new QuestionStartData();
                questionStartData.name = ((CommandMessage) message.getContent()).getName();
                questionStartData.data = new Gson().fromJson(((CommandMessage) message.getContent()).getData(), QuestionStartInfo.class);
                questionStartData.data.realnumber = Integer.parseInt(questionStartData.data.number);
                EventBus.getDefault().post(new QuestionStartEvent(questionStartData));
            }
        }else if((message.getContent() instanceof CommandMessage)&& ((CommandMessage) message.getContent()).getName().equals("QuestionStop"))
        {
            QuestionStopData questionStopData = new QuestionStopData();
            questionStopData.name = ((CommandMessage) message.getContent()).getName();
            questionStopData.data = new Gson().fromJson(((CommandMessage) message.getContent()).getData(), QuestionStopInfo.class);
            EventBus.getDefault().post(new QuestionStopEvent(questionStopData));
        }else if ((message.getContent() instanceof TextMessage) || (message.getContent() instanceof CommandMessage
                && ((((CommandMessage) message.getContent()).getName().equals("SystemTips"))||( ((CommandMessage) message.getContent()).getName().equals("JoinChatRoom"))))) {
            // Text messages and the SystemTips and JoinChatRoom commands are shown. Other content
            // types are dropped. When the last visible position equals the adapter count the
            // message is appended and scrolled to. Otherwise it is appended in place and the
            // jump-to-end button and new-message indicator are shown.
            if (messageListView.getLastVisiblePosition()==messageAdapter.getCount()) {
                appendMessage(message, true);
            } else {
                hasNewMessage = true;
                toEndContainer.setVisibility(View.VISIBLE);
                toEndNewIndicator.setVisibility(View.VISIBLE);
                appendMessage(message, false);
            }
        }
    }

    /**
     * Implemented by the host that shows the video. onMessageSent receives every appended message,
     * onVideoControl receives the play, pause and refresh taps, and onVisibilityChanged hides or
     * shows the video overlay.
     */
    public interface VideoControlListener {

        public void onTeacherModeChanged(boolean teacherOnly);

        public void onVideoControl(VideoAction action);

        public void onVisibilityChanged(int visibility);

        public void onMessageSent(io.rong.imlib.model.Message message);

        public void onReset();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private String pendingText = "";
    private String pendingTextAlt = "";
    /**
     * True while private (anonymous) chat is active. The text watcher reads it to show the
     * private-chat bar, and voice, image and audio bubbles pass it to their builders.
     */
    private boolean isAnonymous = false ;
    private boolean inRoom = false ;
    /**
     * Taken from GlobalData in onEnterRoom and onLiveLogin. It names the RongIMClient room and
     * forms getRoomKey().
     */
    private int chatRoomId;
    private long rankRefreshMs = 5 * 1000;

    /**
     * Handlers and runnables are built here, not at their declarations. A Handler built with no
     * arguments binds to the Looper of the thread that constructs the fragment.
     */
    public ChatroomFragment() {
        chatEnabled = true;
        isLiveMode = false;
        hasLoadedGiftRank = false;
        liveId = -1;
        giftSendPending = false;
        conversationType = Conversation.ConversationType.CHATROOM;
        // For common-status errors. The activity is finished first. Ok then opens the login home
        // and sets the go-to-home flag, and Cancel posts ChangeMenuTypeEvent and starts
        // MainActivity.
        errorListener = new ConfirmDialog.OnDialogButtonListener() {

            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                if (getHostActivity() != null) {
                    GlobalData.getInstance().setCanQuitChatroom(true);
                    if (hostActivity != null) {
                        hostActivity.finish();
                    }
                    switch (button) {
                        case Ok:
                            ActivityNavigator.openLoginHome(getHostActivity());
                            GlobalData.getInstance().setGoToHome(true);
                            break;
                        case Cancel:
                            EventBus.getDefault().post(new ChangeMenuTypeEvent());
                            Intent intent = new Intent(getHostActivity(), MainActivity.class);
                            getHostActivity().startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        expressionListener = new ExpressionView.ExpressionListener() {

            @Override
            public void onDelete() {
                EditText editText = messageEditText;
                // A delete key press is sent to whichever field matches the orientation, so
                // deletion follows the normal key handling at the cursor.
                CourserUtils.sendKeyPress(isLandscape() ? landscapeEditText : editText, KeyEvent.KEYCODE_DEL);
            }

            @Override
            public void onExpressionPicked(String word) {
                insertText(word);
            }
        };
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getHostActivity() != null) {
                    switch (msg.what) {
                        case MSG_ADD_MESSAGE:
                            ChatBodyInfo data = (ChatBodyInfo) msg.obj;
                            if (messageAdapter != null) {
                                // A message from this user (matching chat_name) has its content
                                // rewritten. A catch message shows the you-caught text with
                                // caughtTeacherName. A gift message uses the gift format with a
                                // fixed subject and giftTeacherName, and shows the success toast
                                // once while giftSendPending is set.
                                if ((data.userprofile != null) && (SignInUser.getInstance().getChatName().equals(data.userprofile.chat_name))) {
                                    if (data.isCatchTeacherMsg()) {
                                        data.msg_content = String.format(getResources().getString(
                                                R.string.chatroom_you_catch_teacher_success) + "%s", TextUtils.isEmpty(caughtTeacherName) ? ""
                                                : caughtTeacherName);
                                    } else if (data.isGiftMsg()) {
                                        data.msg_content = String.format(getResources().getString(
                                                R.string.chatroom_give_gift_format), "你",
                                                TextUtils.isEmpty(giftTeacherName) ? ""
                                                        : giftTeacherName);
                                        if (giftSendPending) {

                                            ToastUtil.getInstance().show(getHostActivity(),
                                                    getResources().getString(R.string.chatroom_send_gift_success), ToastUtil.ToastType.DONE);
                                            giftSendPending = false;
                                        }
                                    }

                                }
                                // In teacher-only mode only user messages sent by a teacher can
                                // set the new-message indicator. Either way it is set only when
                                // the list is not at the bottom, direct is 2, and the message has
                                // msg_type 0, 1 or 5 or subtype 4.
                                if (isTeacherOnly && data.isUserMessage() && data.isTeacherSendMsg()) {
                                    if ((data.msg_type == 0) || (data.msg_type == 1)
                                            || (data.subtype == 4)
                                            || (data.msg_type == 5)) {

                                        if ((!atBottom) && (data.direct == 2)) {
                                            hasNewMessage = true;
                                            toEndNewIndicator.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    if (!isTeacherOnly && ((data.msg_type == 0)
                                            || data.msg_type == 1
                                            || (data.subtype == 4)
                                            || (data.msg_type == 5))) {
                                        if ((!atBottom) && (data.direct == 2)) {
                                            hasNewMessage = true;
                                            toEndNewIndicator.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    // For every what-code, including default, being at the bottom schedules a
                    // scroll to the end 300 ms later, provided the adapter has rows.
                    if (atBottom) {
                        if ((messageAdapter != null) && (messageAdapter.getCount() > 0)) {
                            CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
                            CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
                        }
                    }
                }
            }
        };
        hideKeyboardRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs only when the window's soft input mode isn't already the hidden state.
                    // The orientation's field takes focus first, so its window token is the one
                    // used to hide the keyboard.
                    if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                        EditText editText = messageEditText;
                        if (isLandscape()) {
                            editText = landscapeEditText;
                        }
                        editText.requestFocus();
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                } catch (Exception e) {

                }
            }
        };
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN. The landscape field closes the expression grid and
                // shows the video overlay. The portrait field closes its panels 300 ms later.
                // Returning false lets the field still place the cursor and open the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v == landscapeEditText) {
                        hideExpression();
                        if (videoCallback != null) {
                            videoCallback.onVisibilityChanged(View.VISIBLE);
                        }
                    } else {
                        CourserApplication.getMainHandler().removeCallbacks(hidePanelRunnable);
                        CourserApplication.getMainHandler().postDelayed(hidePanelRunnable, 300);
                    }
                }
                return false;
            }
        };
        // Closes the expression grid and plus panel, restores the expression button, and scrolls
        // to the end. hideMoreMenu is called last, so the menu buttons end in their closed state.
        hidePanelRunnable = new Runnable() {

            @Override
            public void run() {
                expressionView.setVisibility(View.GONE);
                chattingPlusContainer.setVisibility(View.GONE);
                btnShowExpression.setVisibility(View.VISIBLE);
                btnSetKeyboard.setVisibility(View.GONE);
                CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
                CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
                hideMoreMenu();
            }
        };
        scrollToEndRunnable = new Runnable() {
            @Override
            public void run() {
                if (inRoom) {
                    // The index counts headers and footers. For example, 20 messages with one
                    // header and one footer give 20 − 1 + 1 + 1 = 21. Nothing happens once the
                    // room has been left.
                    int index = messageAdapter.getCount() - 1 + messageListView.getFooterViewsCount() + messageListView.getHeaderViewsCount();
                    messageListView.setSelection(index);
                    atBottom = true;
                    hasNewMessage = false;
                    toEndContainer.setVisibility(View.GONE);
                    toEndNewIndicator.setVisibility(View.GONE);
                }
            }
        };
        showExpressionRunnable = new Runnable() {
            @Override
            public void run() {
                // In landscape only the grid is shown. In portrait the keyboard button replaces
                // the expression button, the list scrolls to the end, and the host's overlay is
                // shown.
                expressionView.setVisibility(View.VISIBLE);
                if (!isLandscape()) {
                    btnShowExpression.setVisibility(View.GONE);
                    btnSetKeyboard.setVisibility(View.VISIBLE);
                    CourserApplication.getMainHandler().removeCallbacks(scrollToEndRunnable);
                    CourserApplication.getMainHandler().postDelayed(scrollToEndRunnable, 300);
                    if (videoCallback != null) {
                        videoCallback.onVisibilityChanged(View.VISIBLE);
                    }
                }
            }
        };
        refreshHistoryRunnable = new Runnable() {

            @Override
            public void run() {
                if (ChatRoomHistoryMessageModel.getInstance().getCurrentSize() > 0) {
                }
                // An empty history sets the footer to no-more. Otherwise it follows hasMore().
                if (ChatRoomHistoryMessageModel.getInstance().getCurrentSize() == 0) {
                    messageListView.updateRefreshState(false, "刷啊刷啊~~", "刷到底儿了");
                } else {
                    messageListView.updateRefreshState(ChatRoomHistoryMessageModel.getInstance()
                            .hasMore(), "刷啊刷啊~~", "刷到底儿了");
                }
            }
        };
        historyDoneRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };
        teacherHistoryDoneRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };

        refreshAdapterRunnable = new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        };

        // Any button finishes the host activity. It is used for dialogs after which the room can't
        // continue.
        finishListener = new ConfirmDialog.OnDialogButtonListener() {

            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }
        };
        rankHandler = new Handler();
        // The gift rank loads only the first time after entering a room; onEnterRoom and
        // onLiveLogin clear hasLoadedGiftRank. The runnable keeps re-posting itself every
        // rankRefreshMs until onLeaveRoom removes it.
        rankRefreshRunnable = new Runnable() {

            @Override
            public void run() {
                if (!hasLoadedGiftRank) {
                    hasLoadedGiftRank = true;
                    GiftRankModel.getInstance().loadDataRefresh();
                }
                rankHandler.postDelayed(rankRefreshRunnable, rankRefreshMs);
            }
        };
    }
}
