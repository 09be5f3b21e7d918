/*
 * Plays one live lesson and hosts its chat room. onCreate reads the live id, title, cover and
 * teacher from the intent, builds the views and calls onRetry, which posts a live-login request. A
 * successful login hands the stream URLs to the LivePlayView and only then creates the chat and
 * member fragments, so chatroomFragment stays null before that. The player's screen and bar
 * callbacks move the window between portrait, landscape-with-chat and full-screen modes, and
 * onConfigurationChanged re-lays out the player and chat container for each orientation. Question
 * start and stop events from the EventBus show and clear an answer panel, and questionStartData
 * holds the open question in between.
 */
package com.lorrorex.courser.activity.videolive;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.ChangeMenuTypeEvent;
import com.lorrorex.courser.bean.KickedOfflineByOtherClientEvent;
import com.lorrorex.courser.bean.QuestionResultEvent;
import com.lorrorex.courser.bean.QuestionStartEvent;
import com.lorrorex.courser.bean.QuestionStopEvent;
import com.lorrorex.courser.chat.data.ChatExtraMsgGift;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.fragment.chatroom.ChatMemberFragment;
import com.lorrorex.courser.fragment.chatroom.ChatroomFragment;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.guide.DeviceInfo;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.LiveLoginData;
import com.lorrorex.courser.model.contact.PlayerConfig;
import com.lorrorex.courser.model.contact.QuestionResultData;
import com.lorrorex.courser.model.contact.QuestionStartData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.player.LivePlayView;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.videolive.AnswerViewPortrait;
import com.lorrorex.courser.view.videolive.QuestionResultListener;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements the title bar listener so that tab 0 shows the chat fragment and tab 1 the member
 * fragment, both in R.id.fl_chat_room.
 */
public class LiveActivity extends BaseActivity implements PageTitleBar.OnTitleClickListener {
    /**
     * Keys the caller puts on the launching Intent; onCreate reads the id, title, cover URL,
     * teacher id and teacher name keys.
     */
    public static final String LIVE_ID_EXTRA = "liveId";
    public static final String LIVE_TITLE_EXTRA = "liveTitle";
    public static final String LIVE_COVER_URL_EXTRA = "liveCoverURL";
    public static final String TEACHER_ID_EXTRA = "teacherId";
    public static final String TEACHER_NAME_EXTRA = "teacherName";
    public static final String START_LIVE_EXTRA = "startLive";
    private Dialog progressDialog;
    /**
     * -1 means no id. onCreate finishes for any negative value, and reportLiveProgress skips the
     * report.
     */
    private int liveId = -1;
    private String liveTitle;
    private String liveCoverUrl;
    /**
     * Set only by onLoginSuccess. enterFullscreen and enterLandscape do nothing while it is null,
     * so the window stays portrait until a login succeeds.
     */
    private LiveLoginData liveLoginData;

    private int teacherId = -1;
    private String teacherName;

    /**
     * Each successful login appends one Teacher that holds only teacherId, and then hands the
     * whole list to GlobalData.
     */
    private List<Teacher> teacherList = new ArrayList<>();
    private View videoPlayContainer;
    private RelativeLayout contentContainer;
    private LivePlayView livePlayView;
    private View chatroomContainer;
    private View decorView;
    private PageTitleBar titleBar;

    private String tag = LiveActivity.class.getSimpleName();

    //聊天室相关
    private ChatroomFragment chatroomFragment;
    //聊天室成员
    private ChatMemberFragment memberFragment;
    //当前fragment
    private Fragment currentFragment;

    //Question Answer related
    QuestionStartData questionStartData;
    /**
     * Portrait answer panel inside answerContainer; in full screen the player shows the question
     * itself through showQuestion.
     */
    AnswerViewPortrait answerView;
    /**
     * Built anew for each QuestionStartEvent and given to both the player and answerView, so an
     * answer from either view ends the question the same way.
     */
    QuestionResultListener answerFinishListener;
    private RelativeLayout answerContainer;

    /**
     * Callbacks from ChatroomFragment into the player; onReset and onTeacherModeChanged do
     * nothing.
     */
    private ChatroomFragment.VideoControlListener chatroomListener = new ChatroomFragment.VideoControlListener() {

        @Override
        public void onReset() {

        }

        @Override
        public void onVisibilityChanged(int visibility) {
            // The player's bars follow every visibility change of the chat overlay. When the chat
            // hides while full screen, the landscape chat layout is dropped and the window goes to
            // the no-limits full-screen mode.
            livePlayView.hideBarsInFullScreen(visibility);
            if (visibility == View.GONE) {
                // 当聊天室隐藏时，切换到专注模式
                if (livePlayView.isFullScreen()) {
                    chatroomFragment.hideLandscapeLayout();
                    enterFullscreen();
                }
            }
        }

        @Override
        public void onVideoControl(ChatroomFragment.VideoAction action) {
            // A null action is ignored, and any action other than REFRESH, PAUSE and PLAY falls to
            // the empty default.
            if (action == null)
                return;

            switch (action) {
                case REFRESH:
                    livePlayView.reload();
                    break;
                case PAUSE:
                    livePlayView.pause();
                    break;
                case PLAY:
                    livePlayView.play();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onMessageSent(Message message) {
            // Sent messages become danmaku only in full screen; in portrait nothing is drawn over
            // the video.
            if (message == null || !livePlayView.isFullScreen()) {
                return;
            }
            MessageContent content = message.getContent();
            if (content instanceof TextMessage) {
                TextMessage tm = (TextMessage) content;
                // 解析json
                ChatExtraMsgGift gift = new Gson().fromJson(tm.getExtra(), ChatExtraMsgGift.class);
                ChatUserProfileInfo user = gift.user;
                String giftUrl = gift.giftUrl;
                int giftCount = gift.giftCount;
                if (!TextUtils.isEmpty(giftUrl)) {
                    // Falls back to a fixed default name when the sender or its name is missing.
                    String prefix = user != null && !TextUtils.isEmpty(user.name) ? user.name : "小明";
                    prefix += " " + "已送出 ";
                    String suffix = giftCount <= 1 ? " " : "X" + giftCount;
                    // The flag passed to both danmaku kinds is true only when a sender exists and
                    // its role is 1.
                    livePlayView.loadImageDanmaku(prefix, giftUrl, suffix, user != null && user.role == 1);
                } else {
                    livePlayView.showTextDanmaku(tm.getContent(), user != null && user.role == 1);
                }
            }
        }

        @Override
        public void onTeacherModeChanged(boolean isTeacherMode) {
        }
    };

    /**
     * Puts the decor view into immersive mode; called on entering landscape or full screen.
     */
    private void showView(View rootView) {
        DeviceUtils.setImmersiveMode(rootView);
    }

    /**
     * Clears the decor view's system UI flags; called on returning to portrait.
     */
    private void hideView(View rootView) {
        DeviceUtils.clearSystemUiFlags(rootView);
    }

    /**
     * 获取直播登录信息
     */
    private void requestLiveLogin() {

        Response.Listener<LiveLoginData> listener = new Response.Listener<LiveLoginData>() {
            @Override
            public void onResponse(LiveLoginData data) {
                // Responses that arrive while the activity is finishing are dropped, including the
                // loading dismissal.
                if (!isFinishing()) {
                    if (data != null) {
                        if (data.isSeccuss()) {
                            onLoginSuccess(data);
                        } else {
                            // When handleCommonStatus returns true, only the error view is shown.
                            // In the listener passed to it, Cancel posts ChangeMenuTypeEvent and
                            // opens MainActivity, Ok opens the login home and sets goToHome, and
                            // both finish this activity. A false result falls through to
                            // showLoginError.
                            if (CommonResponseHandler.handleCommonStatus(LiveActivity.this, data.getStatus(), data.getErrorInfo(), new ConfirmDialog.OnDialogButtonListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog.DialogButton button) {
                                    switch (button) {
                                        case Cancel:
                                            EventBus.getDefault().post(new ChangeMenuTypeEvent());
                                            Intent in = new Intent(LiveActivity.this, MainActivity.class);
                                            startActivity(in);
                                            finish();
                                            break;
                                        case Ok:
                                            ActivityNavigator.openLoginHome(LiveActivity.this);
                                            GlobalData.getInstance().setGoToHome(true);
                                            finish();
                                            break;
                                    }
                                }
                            })) {
                                showErrorView();
                            } else {
                                showLoginError(data);
                            }
                        }
                    } else {
                        showLoginError((LiveLoginData) null);
                    }

                    // Dismisses the loading dialog from onRetry for every response handled here,
                    // success or failure.
                    DialogManager.getInstance(LiveActivity.this).dismissLoading();

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is shown as status -1, which gives the network message;
                // showErrorDialog dismisses the loading dialog.
                if (LiveActivity.this != null && !LiveActivity.this.isFinishing()) {
                    showLoginError((LiveLoginData) null);
                }
            }
        };

        // Sent as POST form parameters. liveId is 0 or more here, because onCreate finishes for a
        // negative id.
        Map<String, String> params = new HashMap<>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("live_id", String.valueOf(liveId));

        GsonRequest<LiveLoginData> dataRequest = new GsonRequest<LiveLoginData>(Request.Method.POST, ApiUrls.liveLoginUrl, LiveLoginData.class, params, listener, errorListener);

        RequestManager.add(dataRequest, this);
    }

    private void onLoginSuccess(LiveLoginData data) {
        if (data != null) {
            // Order matters: liveLoginData must be set before setupChatroom, which passes it to
            // chatroomFragment.onLiveLogin, and before any full-screen switch is allowed.
            hideErrorView();

            liveLoginData = data;

            Teacher teacher = new Teacher();
            teacher.teacher_id = teacherId;
            teacherList.add(teacher);
            GlobalData.getInstance().setChatroomTeacherList(teacherList);
            // Stored globally first because setupChatroom reads the room id back for the member
            // fragment.
            GlobalData.getInstance().setChatRoomId(liveLoginData.getChatRoomId());

            livePlayView.setLiveUrls(liveLoginData.getLiveUrls());

            setupChatroom();
        }
    }

    private void showLoginError(LiveLoginData data) {
        showErrorView(BaseErrorView.ErrorType.Error);
        // A null response maps to -1; otherwise the server's status picks the message through
        // getErrorMessage.
        showErrorDialog(getErrorMessage(data == null ? -1 : data.status));
    }

    private void showErrorDialog(String message) {
        DialogManager.getInstance(this).dismissLoading();
        // The dialog is modal, and either button closes the activity.
        showExitDialog(message);
    }

    /**
     * STATUS_VIDEO_LIVE_NOT_STARTED gives the not-started message and STATUS_VIDEO_LIVE_FINISHED
     * the ended message. Every other value, including -1, gives the network message.
     */
    private String getErrorMessage(int statusCode) {
        String message;
        switch (statusCode) {
            case ContractBase.STATUS_VIDEO_LIVE_NOT_STARTED://直播还未开始
                message = "直播还未开始，请耐心等待";
                break;
            case ContractBase.STATUS_VIDEO_LIVE_FINISHED://直播已经结束
                message = "直播已经结束";
                break;
            default: //网络不给力
                message = "网络不给力，请检查网络";
                break;
        }
        return message;
    }

    private void showExitDialog(String message) {
        // Both Ok and Cancel finish the activity. Back and outside taps are disabled, so only a
        // button leaves the dialog.
        ConfirmDialog dialog = DialogUtils.showCustomAlertWithNullCheck(this, message, "", new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                switch (button) {
                    case Ok:
                    case Cancel:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showSignedInElsewhereDialog() {
        // Ok clears the stored profile and opens the login home, and other buttons do nothing.
        // Unlike showExitDialog, this method calls show() itself.
        ConfirmDialog.OnDialogButtonListener listener = new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                if (!isFinishing()) {
                    switch (button) {
                        case Ok:
                            SignInUser.getInstance().clearUserProfile();
                            ActivityNavigator.openLoginHome(LiveActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        ConfirmDialog dialog = DialogUtils.showCustomAlertWithNullCheck(this, getString(R.string.status_sign_in_other_device_content), null, listener);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * 初始化聊天室
     */
    private void setupChatroom() {
        // Adds only the chat fragment. The member fragment is created here, but onTitleSelected
        // adds it the first time tab 1 is chosen.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Marks a live session as active in GlobalData once login has succeeded.
        GlobalData.getInstance().setLiving(true);


        // 添加聊天室Fragment
        chatroomFragment = new ChatroomFragment();

        chatroomFragment.setGiftTarget(teacherId, teacherName, liveId);
        chatroomFragment.setVideoCallback(chatroomListener);
        // Always true for the fresh fragment created just above, so the add always runs.
        if (!chatroomFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_chat_room, chatroomFragment);
        }

        // 添加聊天室成员Fragment
        memberFragment = new ChatMemberFragment();
        // Read back from GlobalData, which onLoginSuccess set just before this call.
        int roomId = GlobalData.getInstance().getChatRoomId();

        memberFragment.putArguments(liveId, roomId);

        fragmentTransaction.show(chatroomFragment);
        currentFragment = chatroomFragment;
        // commit only schedules the transaction, so onLiveLogin below can reach the fragment
        // before it is attached.
        fragmentTransaction.commit();

        chatroomFragment.onLiveLogin(liveLoginData);
    }

    private void initViews() {
        decorView = getWindow().getDecorView();
        contentContainer = (RelativeLayout) findViewById(R.id.live_content_container);
        // The error view sits in the content container, sized to the portrait player height.
        addErrorView(contentContainer, this.getResources().getDimensionPixelSize(R.dimen.coursemain_videoplay_height));

        videoPlayContainer = findViewById(R.id.live_videoplayview_container);
        livePlayView = (LivePlayView) findViewById(R.id.live_videoplayview);
        // Player full-screen toggle: entering goes to landscape with the chat overlay, and leaving
        // returns to portrait. The chat fragment's hideKeyboard gets the new state first.
        livePlayView.setOnScreenChangedListener(new LivePlayView.ScreenChangedListener() {
            @Override
            public void onScreenChanged(boolean fullScreen) {
                if (chatroomFragment != null) {
                    chatroomFragment.hideKeyboard(fullScreen);
                }
                if (fullScreen) {
                    enterLandscape();
                } else {
                    exitFullscreen();
                }
            }
        });
        livePlayView.setOnLiveCompletedListener(new LivePlayView.LiveCompletedListener() {
            @Override
            public void onLiveCompleted() {
                LiveActivity.this.onLiveCompleted();
            }
        });
        livePlayView.setOnBarChangedListener(new LivePlayView.BarChangedListener() {

            @Override
            public void onBarVisibilityChanged(int visibility) {
                if (chatroomFragment != null) {
                    // 0 is View.VISIBLE. With bars shown, the window goes to landscape with the
                    // chat overlay, or an open question replaces the chat. With bars hidden, the
                    // chat is dropped, the window goes to full screen and an open question is
                    // shown again.
                    if (visibility == 0) {
                        // Landscape
                        if (questionStartData != null) {
                            livePlayView.showQuestion(questionStartData);
                            chatroomFragment.hideLandscapeLayout();
                        } else {
                            chatroomFragment.showLandscapeLayout();
                        }
                        enterLandscape();
                    } else {
                        if (questionStartData != null) {
                            livePlayView.showQuestion(questionStartData);
                        }
                        chatroomFragment.hideLandscapeLayout();
                        enterFullscreen();
                    }
                }
            }


            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (chatroomFragment != null) {
                    // Keeps the chat's play and pause controls in step with the player's state.
                    ChatroomFragment.VideoAction action = isPlaying ? ChatroomFragment.VideoAction.PLAY : ChatroomFragment.VideoAction.PAUSE;
                    chatroomFragment.updateVideoControls(action);
                }
            }
        });
        livePlayView.setOnMsgFilterChangedListener(new LivePlayView.MsgFilterListener() {
            @Override
            public void onMsgFilterChanged(boolean isChecked) {
                if (chatroomFragment != null) {
                    // The player's message filter switch turns the chat's teacher-only filter on
                    // or off.
                    chatroomFragment.setTeacherOnly(isChecked);
                }
            }
        });
        livePlayView.setOnBackPressedListener(new LivePlayView.BackPressedListener() {
            @Override
            public void onBackPressed() {
                // The player's own back control reports progress and closes the activity even in
                // full screen, unlike the system back key.
                reportLiveProgress();
                finish();
            }
        });
        chatroomContainer = findViewById(R.id.live_chatroom_container);

        TableLayout hudView = (TableLayout) findViewById(R.id.tl_video_info_hud);
        // When ApiConfig.getDao() returns true, the info HUD is hidden; otherwise the player is
        // given the HUD to fill.
        if (ApiConfig.getDao()) {
            hudView.setVisibility(View.GONE);
        } else {
            hudView.setVisibility(View.VISIBLE);
            livePlayView.setHudView(hudView);
        }
        //加载播放器设置
        PlayerConfig playerConfig = CommonPrefs.getInstance(this).getPlayerConfig();
        // Applies the saved player configuration from CommonPrefs to the player's on-screen
        // display.
        livePlayView.initOSD(playerConfig);

        String[] barTitles = new String[]{
                getResources().getString(R.string.classroom_main_chat_title),
                getResources().getString(R.string.classroom_main_fans_online)
        };
        titleBar = (PageTitleBar) findViewById(R.id.ptv_content);
        // Tab titles in order: chat first, online members second, matching the positions in
        // onTitleSelected.
        titleBar.setTitles(barTitles, 0);
        titleBar.setOnTitleClickListener(this);

        answerContainer = (RelativeLayout) findViewById(R.id.answerContainer);
        // Brought to front so the answer panel draws above the player and chat.
        answerContainer.bringToFront();
        // 拦截点击，避免穿透到下层
        answerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // answerView lives inside answerContainer, so hideAnswerView hides it together with the
        // container.
        answerView = (AnswerViewPortrait) findViewById(R.id.rl_answer);
    }


    private void onLiveCompleted() {

    }

    private void loadCoverImage() {
        livePlayView.setTitleAndSource(liveCoverUrl, liveTitle);
    }


    /**
     * Clears both window flags and forces portrait. The orientation change then reaches
     * onConfigurationChanged, which resizes the player. Also ends any answer shown in the player.
     * Exceptions are swallowed and printed only in debug builds.
     */
    private void exitFullscreen() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            hideView(decorView);
            livePlayView.onAnswerFinished();
        } catch (Exception e) {
            if (ApiConfig.debugFlag) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as enterLandscape except that FLAG_LAYOUT_NO_LIMITS is added rather than cleared, so
     * the layout may extend past the screen decorations.
     */
    private void enterFullscreen() {
        if (liveLoginData != null) {
            try {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                showView(decorView);
            } catch (Exception e) {
                if (ApiConfig.debugFlag) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void enterLandscape() {
        if (liveLoginData != null) {
            try {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                showView(decorView);
            } catch (Exception e) {
                if (ApiConfig.debugFlag) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void showErrorView() {
        showErrorView(BaseErrorView.ErrorType.Error);
    }

    @Override
    protected void onRetry() {
        DialogManager.getInstance(this).showLoading(true, "正在进入...");
        showErrorView(BaseErrorView.ErrorType.Loading);
        requestLiveLogin();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only returns to portrait; otherwise progress is reported before the
        // activity closes.
        if (livePlayView.isFullScreen()) {
            exitFullscreen();
        } else {
            reportLiveProgress();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape: the player fills the parent, and the chat container, with wrap-content
            // height at the bottom, overlays it. The member tab is swapped to chat on screen while
            // currentFragment stays memberFragment, so portrait can restore it.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                livePlayView.setLayoutParams(params);
                livePlayView.setFullScreen(true);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                chatroomContainer.setLayoutParams(params2);
                // memberFragment can be non-null but never added; the check on currentFragment
                // means the swap runs only after tab 1 was chosen.
                if (memberFragment != null && currentFragment == memberFragment) {
                    // 切换到landscape时如果在聊天室成员，自动跳到聊天室
                    getSupportFragmentManager().beginTransaction().hide(memberFragment).show(chatroomFragment).commit();
                }
                titleBar.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.coursemain_videoplay_height));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                livePlayView.setLayoutParams(params);
                livePlayView.setFullScreen(false);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params2.addRule(RelativeLayout.BELOW, videoPlayContainer.getId());
                chatroomContainer.setLayoutParams(params2);
                if (memberFragment != null && currentFragment == memberFragment) {
                    getSupportFragmentManager().beginTransaction().hide(chatroomFragment).show(memberFragment).commit();
                }
                titleBar.setVisibility(View.VISIBLE);
            }

            //设置聊天页面的横竖屏信息
            if (chatroomFragment != null) chatroomFragment.setPageMode(newConfig.orientation);

        } catch (Exception ex) {
            if (LogUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 非指定设备时禁止截屏
        String showView = DeviceUtils.getManufacturer() + DeviceUtils.getModel();
        String hideView = DeviceInfo.BRAND + DeviceInfo.MODEL;
        // Compares the concatenated strings exactly, so a difference in case or spacing also sets
        // FLAG_SECURE. This is set before super.onCreate and setContentView.
        if (!hideView.equals(showView)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_liveactivity);
        // Loads the native player libraries before any playback. profileBegin is paired with
        // native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        if (getIntent() != null) {
            liveId = getIntent().getIntExtra(LIVE_ID_EXTRA, -1);
            liveTitle = getIntent().getStringExtra(LIVE_TITLE_EXTRA);
            liveCoverUrl = getIntent().getStringExtra(LIVE_COVER_URL_EXTRA);
            teacherId = getIntent().getIntExtra(TEACHER_ID_EXTRA, -1);
            teacherName = getIntent().getStringExtra(TEACHER_NAME_EXTRA);

        }
        // Set before the id check. While the flag stays set, onPause finishes the activity.
        GlobalData.getInstance().setCanQuitChatroom(true);
        if (liveId < 0) {
            finish();
            return;
        }
        // Registers only past the id check, so the early finish path never subscribes.
        EventBus.getDefault().register(this);
        initViews();
        loadCoverImage();
        // Starts the first login through the same path that the error view's retry uses.
        onRetry();
    }


    @Override
    protected void onDestroy() {
        // Can be null in onDestroy when onCreate finished early, before initViews ran.
        if (livePlayView != null) {
            livePlayView.onDestroy();
        }

        EventBus.getDefault().unregister(this);

        IjkMediaPlayer.native_profileEnd();
        super.onDestroy();
    }

    public void onEvent(QuestionStartEvent event) {
        // Stores the question, wires one listener for both answer views, clears the landscape chat
        // or the keyboard, and shows the question in the player and the portrait panel.
        // chatroomFragment must exist, which means a login has succeeded.
        final QuestionStartData startData = event.getQuestionStartData();
        questionStartData = startData;
        answerFinishListener = new QuestionResultListener() {
            @Override
            public void onQuestionResult(QuestionResultData questionResultData) {
                //核对答案后回调
                EventBus.getDefault().post(new QuestionResultEvent(questionResultData));
                hideAnswerView();
                livePlayView.onAnswerFinished();
                // The dialog gets true when the returned options equal the started question's
                // options under equals.
                DialogUtils.showAnswerFinishDialog(LiveActivity.this, questionResultData.data.options.equals(startData.data.options)).show();
                // Cleared once the result has been handled.
                questionStartData = null;
            }
        };
        livePlayView.setOnAnswerFinishListener(answerFinishListener);
        if (livePlayView.isFullScreen()) {
            chatroomFragment.hideLandscapeLayout();
        } else {
            chatroomFragment.hideSoftKeyboard();
        }

        livePlayView.showQuestion(questionStartData);
        showAnswerView(questionStartData);
    }

    public void onEvent(QuestionStopEvent event) {
        // Stops the question in the player, clears the stored question and hides the portrait
        // panel, the same cleanup as after an answer but without a result dialog.
        livePlayView.onAnswerFinished();
        questionStartData = null;
        hideAnswerView();
    }

    /**
     * Runs on the main thread because it shows a dialog; null events are ignored.
     */
    public void onEventMainThread(KickedOfflineByOtherClientEvent event) {
        if (event == null) {
            return;
        }
        showSignedInElsewhereDialog();
    }

    @Override
    protected void onPause() {
        livePlayView.onPause();
        super.onPause();
        // onCreate sets this flag, so pausing finishes the activity while the flag stays set.
        if (GlobalData.getInstance().isCanQuitChatroom()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        livePlayView.onResume();
    }

    @Override
    public void onTitleSelected(int position) {
        // Hides the current fragment, picks the new one by position, with any unknown position
        // falling back to chat, then adds it on first use and shows it. currentFragment is null
        // until setupChatroom has run.
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        if (currentFragment.isAdded()) {
            fm.hide(currentFragment);
        }

        switch (position) {
            case 0:
                currentFragment = chatroomFragment;
                break;
            case 1:
                currentFragment = memberFragment;
                break;
            default:
                currentFragment = chatroomFragment;
                break;
        }

        if (!currentFragment.isAdded()) { // 先判断是否被add过
            fm.add(R.id.fl_chat_room, currentFragment);
        }
        fm.show(currentFragment);
        fm.commit();
    }

    public void showAnswerView(QuestionStartData questionStartData) {
        // Logs the VerticalAnswerBox event, then shows the container and sets the listener before
        // loading the question data.
        CourserApplication.getAppDelegate().onEvent("VerticalAnswerBox");
        answerContainer.setVisibility(View.VISIBLE);
        answerView.setOnAnswerFinishListener(answerFinishListener);
        answerView.setData(questionStartData);
    }

    /**
     * 上报直播课程进度
     */
    public void reportLiveProgress() {
        // Runs only for a signed-in user with an id of 0 or more. It sends a GET with live_id and
        // sid in the query, and the result is only logged.
        if (SignInUser.getInstance().isSignIn() && liveId >= 0) {
            String url = String.format(Locale.getDefault(), "%s?live_id=%s&sid=%s", ApiUrls.liveProgressUrl, liveId, SignInUser.getInstance().getSessionId());

            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase data) {
                    if (data != null) {
                        LogUtils.debug(tag, String.format("live progress code:%s,info:%s", data.status, data.error_info));
                    } else {
                        LogUtils.debug(tag, "live progress ContractBase data is null");
                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtils.debug(tag, "live progress error");

                }
            };

            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(url, ContractBase.class, listener, errorListener);
            RequestManager.add(request, "live_progress");
        }
    }

    public void hideAnswerView() {
        // Hides only the portrait container; call sites clear the player's copy through
        // onAnswerFinished.
        answerContainer.setVisibility(View.GONE);
    }
}
