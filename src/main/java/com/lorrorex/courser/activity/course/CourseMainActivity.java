/*
 * Shows one course video with a player above a three-tab pager (info, test, comments) and runs the
 * play, purchase, download, rating, sharing and reply flows around it. onCreate takes the course
 * from GlobalData, shows it from cached data, then asks CourseDetailModel to reload it; the fresh
 * copy arrives over EventBus and replaces selectedCourse and currentCourse. Play and Download
 * requests go through handleAction, which records pendingActionType; purchase replies end in
 * onPurchaseComplete, which reads that field to either play or queue a download. Lifecycle
 * callbacks register and unregister the phone receiver and the bus in pairs.
 */
package com.lorrorex.courser.activity.course;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.activity.pay.PayStatus;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.RequestHelper;
import com.lorrorex.courser.bean.ControlReplyViewEvent;
import com.lorrorex.courser.bean.DeletePriceContainerEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.bean.MainActionEvent;
import com.lorrorex.courser.bean.PayResultEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.UpdateCommentEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.bean.VideoChangeStatusEvent;
import com.lorrorex.courser.bean.VideoPlayProgressEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.fragment.course.CourseCommentFragment;
import com.lorrorex.courser.fragment.course.CourseInfoFragment;
import com.lorrorex.courser.fragment.course.CourseTestFragment;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.guide.DeviceInfo;
import com.lorrorex.courser.model.CourseDetailModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.CourseTeacherReplyData;
import com.lorrorex.courser.model.contact.PayBuyData;
import com.lorrorex.courser.model.contact.PayFinishData;
import com.lorrorex.courser.model.contact.PlayerConfig;
import com.lorrorex.courser.model.contact.RealVideoInfo;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.EvaluateView;
import com.lorrorex.courser.view.player.VideoPlayView;
import com.lorrorex.courser.view.shared.ActionBar;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.NoScrollViewPager;
import com.lorrorex.courser.view.widget.ReplyInputView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class CourseMainActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate into tabExtra; the only value the code checks for is
     * TAB_TEST_VALUE.
     */
    public static final String EXTRA_TAB = "tab";

    public static final int TAB_INFO = 0;

    public static final int TAB_TEST = 1;

    /**
     * When EXTRA_TAB carries this value, showCourse opens the pager on index 1 (the test tab)
     * instead of selectedTab.
     */
    public static final String TAB_TEST_VALUE = "test";

    public static final String TAB_SUBVIDEO_VALUE = "subvideo";

    public static final int DEFAULT_TAB_INDEX = 1;

    /**
     * Index of the page last chosen from the title bar; it starts at 0 and is reused when
     * showCourse rebuilds the pager after a reload.
     */
    private int selectedTab;

    private PageTitleBar pageTitleBar;

    private RelativeLayout contentContainer;

    private View backContainer;

    private ImageView backButton;

    private NoScrollViewPager viewPager;

    private VideoPlayView videoPlayView;

    private CommonFragmentPagerAdapter pagerAdapter;

    private boolean eventBusRegistered;

    private List<Fragment> fragments;

    private CourseInfoFragment infoFragment;

    private CourseTestFragment testFragment;

    private CourseCommentFragment commentFragment;

    private boolean refreshed;

    private View decorView;

    private ActionBar actionBar;

    /**
     * Course taken from GlobalData in onCreate. onEvent(LoadDataCompletedEvent) replaces it with
     * the model's fresh copy and writes that back to GlobalData. Progress saving, replies, chat
     * and sharing all read it.
     */
    private Course selectedCourse;

    /**
     * Lets logVideoView send its analytics event at most once per activity instance, however often
     * playback starts.
     */
    private boolean videoViewLogged;

    /**
     * Set to true only in loadCourse, when the download record has status 8 and its file exists.
     * While it is true, network and request errors do not put the player into its error state.
     */
    private boolean downloadedLocally;

    /**
     * 问答输入框
     */
    private ReplyInputView replyInputView;

    /**
     * 发送按钮
     */
    private View sendButton;

    /**
     * 问答输入框
     */
    private EditText messageInput;

    /**
     * 输入框灰色背景
     */
    private FrameLayout replyDimLayer;

    /**
     * 当前选择的回复ID
     */
    private int commentId;

    /**
     * 回复字数限制
     */
    private int maxCommentLength = 500;

    /**
     * Built only after the cover image has loaded in onEvent(LoadDataCompletedEvent). Until then
     * it is null, and both Share handlers show a failure toast instead.
     */
    private Dialog shareDialog;

    /**
     * 从推送消息进入
     */
    private boolean skipFromPush;

    /**
     * Last action passed to handleAction; nothing resets it. onPurchaseComplete reads it to choose
     * between starting playback and queueing a download. resumePlay and stopPlayIfNotCached act
     * only when it is Play.
     */
    private MainActionEvent.ActionType pendingActionType;

    private boolean playbackFlag;

    /**
     * Handles links the player forwards. Only URLs that start with the app's custom scheme prefix
     * are acted on, and full screen is left first so the next screen opens in portrait.
     */
    private VideoPlayView.OnForwardListener forwardListener =
            new VideoPlayView.OnForwardListener() {

                @Override
                public void onForward(String url) {
                    if (!TextUtils.isEmpty(url) && url.startsWith("lexuegaokao://")) {
                        exitFullScreen();
                        if (url.startsWith("lexuegaokao://pub")) {
                            ActivityNavigator.openCafeHome(CourseMainActivity.this);
                        } else if (url.startsWith("lexuegaokao://chat")) {
                            if (SignInUser.getInstance().isSignIn()) {
                                // parseLastNumber takes the trailing number of the URL as the room
                                // id. A negative result counts as no id, and nothing happens.
                                int chatRoomId = CourserUtils.parseLastNumber(url);
                                if (chatRoomId >= 0) {
                                    // Playback is stopped and reset before leaving, so the video
                                    // does not keep running behind the chat room. The subject name
                                    // is stored in GlobalData only when the course has one.
                                    videoPlayView.onStop();
                                    videoPlayView.resetToInit();
                                    if (!TextUtils.isEmpty(currentCourse.video_subject_name)) {
                                        ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
                                        chatRoomInfo.subject_name =
                                                currentCourse.video_subject_name;
                                        GlobalData.getInstance().setChatRoomInfo(chatRoomInfo);
                                    }
                                    ActivityNavigator.openChatRoom(CourseMainActivity.this,
                                            chatRoomId);
                                }
                            } else {
                                ActivityNavigator.openLoginHome(CourseMainActivity.this);
                            }

                        } else if (url.startsWith("lexuegaokao://discover")) {
                            GlobalData.getInstance().setClickMe(false);
                            ActivityNavigator.openMainForward(CourseMainActivity.this,
                                    "discover");
                        } else if (url.startsWith("lexuegaokao://exam")) {
                            if (SignInUser.getInstance().isSignIn()) {
                                int videoId = CourserUtils.parseLastNumber(url);
                                // Same video as this screen: switch the title bar and pager to tab
                                // 1 without leaving. Another video: open its course screen on the
                                // test tab, using the model's cached Course when there is one,
                                // else a stub Course holding only video_id.
                                if (videoId >= 0 && selectedCourse != null
                                        && selectedCourse.video_id == videoId) {
                                    pageTitleBar.setSelectedIndex(1);
                                    viewPager.setCurrentItem(1, false);
                                } else if (videoId >= 0) {
                                    Course course = findCourseById(videoId);
                                    if (course == null) {
                                        course = new Course();
                                        course.video_id = videoId;
                                    }
                                    ActivityNavigator.openCourseTab(CourseMainActivity.this, course,
                                            CourseMainActivity.TAB_TEST_VALUE);
                                }
                            } else {
                                ActivityNavigator.openLoginHome(CourseMainActivity.this);
                            }
                        }
                    }
                }
            };

    /**
     * Receives like/dislike progress from the action bar's evaluate control. onVoteStart disables
     * the button and shows the chosen icon with a zoom animation. onVoteSuccess updates the counts
     * locally. onVoteFailed re-enables the button and restores the neutral icon.
     */
    private EvaluateView.EvaluateListener evaluateListener =
            new EvaluateView.EvaluateListener() {

                @Override
                public void onVoteSuccess(EvaluateView.VoteType type) {
                    if (selectedCourse != null && actionBar != null
                            && actionBar.getEvaluteBtn() != null) {
                        // Counts are raised locally rather than refetched. For example,
                        // user_praise 12 becomes 13 and the info tab shows 13 at once. praised and
                        // criticaled mark the vote on the in-memory course.
                        if (type == EvaluateView.VoteType.Like) {
                            selectedCourse.praised = true;
                            selectedCourse.user_praise++;
                            if (infoFragment != null) {
                                infoFragment.setPraiseCount(selectedCourse.user_praise);
                            }
                            ToastUtil.getInstance().show(CourseMainActivity.this,
                                    R.string.course_main_dialog_like_success,
                                    ToastType.DONE);
                            CourserApplication.getAppDelegate().onEvent("VideoRate+");
                        } else if (type == EvaluateView.VoteType.UnLike) {
                            selectedCourse.user_critical++;
                            if (infoFragment != null) {
                                infoFragment.setDispraiseCount(selectedCourse.user_critical);
                            }
                            selectedCourse.criticaled = true;
                            ToastUtil.getInstance().show(CourseMainActivity.this,
                                    R.string.course_main_dialog_unlike_success,
                                    ToastType.DONE);
                            CourserApplication.getAppDelegate().onEvent("VideoRate-");
                        }
                        // The button stays disabled after success. It is re-enabled only by
                        // onVoteFailed.
                        actionBar.getEvaluteBtn().setEnabled(false);
                    }
                }

                @Override
                public void onVoteFailed(EvaluateView.VoteType type) {
                    if (actionBar != null
                            && actionBar.getEvaluteBtn() != null) {
                        ToastUtil.getInstance().show(CourseMainActivity.this,
                                R.string.course_main_dialog_like_failed,
                                ToastType.ERROR);
                        actionBar.getEvaluteBtn().setEnabled(true);
                        actionBar.getEvaluteImageView()
                                .setImageResource(R.drawable.tab_good_btn_selector);
                    }
                }

                @Override
                public void onVoteStart(EvaluateView.VoteType type) {
                    if (actionBar != null
                            && actionBar.getEvaluteBtn() != null) {
                        actionBar.getEvaluteBtn().setEnabled(false);
                        if (type == EvaluateView.VoteType.Like) {
                            actionBar.getEvaluteImageView().setImageResource(
                                    R.drawable.toolbar_appraise_good_btn_selected);
                        } else if (type == EvaluateView.VoteType.UnLike){
                            actionBar.getEvaluteImageView()
                            .setImageResource(R.drawable.toolbar_appraise_bad_btn_selected);
                        }
                        actionBar.getEvaluteImageView().startAnimation(AnimationUtils
                                .loadAnimation(CourseMainActivity.this, R.anim.action_zoom_anim));
                    }
                }
            };

    /**
     * 手机通话状态监听器
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the call state on each phone broadcast. Only RINGING pauses playback; other
            // states leave the player alone, so playback does not resume by itself after a call.
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电时暂停播放
                    videoPlayView.onPause();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 电话状态监听是否已注册
     */
    private boolean phoneReceiverRegistered;

    /**
     * 判断是否是全屏并退出
     */
    private boolean exitFullScreenIfHidden() {
        // Only onConfigurationChanged hides contentContainer, and it does so in landscape, so GONE
        // means the player is full screen. Returns true when it left full screen, so callers skip
        // their normal back handling.
        if (contentContainer.getVisibility() == View.GONE) { // full screen
            exitFullScreen();
            return true;
        } else
            return false;
    }

    /**
     * Reports the playing position to the server and caches it locally. It runs only when the
     * player holds this course's video, the user is signed in, and the position is 0 to 6000
     * seconds. For example, 6000999 ms counts as 6000 s and passes, while 6001000 ms gives 6001 s
     * and is skipped.
     */
    private void saveWatchProgress() {
        if (selectedCourse != null && selectedCourse.video_id == videoPlayView.getVideoId()
                && videoPlayView.getCurrentPosition() / 1000 >= 0
                && videoPlayView.getCurrentPosition() / 1000 <= 6000
                && SignInUser.getInstance().isSignIn()) {
            // Position, total play time and max progress are sent in whole seconds. Integer
            // division drops the remainder, so 125999 ms is sent as 125.
            RequestHelper.sendRequest(String.format(ApiUrls.videoProgressUrl,
                    selectedCourse.video_id, SignInUser.getInstance().getSessionId(),
                    videoPlayView.getCurrentPosition() / 1000,
                    videoPlayView.getPlayTotalTime() / 1000, videoPlayView.getMaxProgress() / 1000),
                    CourseMainActivity.this);
            // 以秒为单位保存观看进度
            selectedCourse.watch_progress = videoPlayView.getCurrentPosition() / 1000;
            // Cached in GlobalData so that loadCourse and showCourse prefer this session value
            // over the server's watch_progress when the screen is opened again.
            GlobalData.getInstance().cacheVideoWatchProgress(selectedCourse.video_id,
                    selectedCourse.watch_progress); // 临时缓存单次观看进度
            // This event carries the position in milliseconds, unlike the seconds stored just
            // above.
            EventBus.getDefault().post(
                    VideoChangeStatusEvent.build(selectedCourse.video_id,
                            videoPlayView.getCurrentPosition()));
        }
    }

    /**
     * Both helpers call handleVolleyError with a null error. The toast text therefore comes from
     * ErrorMessages for a null error, and the player shows an error if a Play is pending.
     */
    private void handleRequestError(int courseId) {
        handleVolleyError((VolleyError) null, courseId);
    }

    private void handleVideoError(int courseId) {
        handleVolleyError((VolleyError) null, courseId);
    }

    /**
     * 订购商品
     */
    private void purchaseProduct(final int courseId, final int productId,
            final String title, final String cover) {
        // First step of a diamond purchase: POST a buy order for one unit of the product. On
        // success the server trade number goes to confirmPurchase.
        Response.Listener<PayBuyData> listener = new Response.Listener<PayBuyData>() {
            @Override
            public void onResponse(PayBuyData response) {
                if (response != null && response.isSeccuss())
                    confirmPurchase(courseId, response.getServerTradeNO());
                else {
                    // Not enough funds: store the balance the server reports and open the product
                    // screen for this course, without an error toast.
                    if (response!=null && response.isLackCNY()) {
                        SignInUser.getInstance().setUserDiamondBalance(response.getDiamondBalance());
                        ActivityNavigator.openProductVideo(
                                CourseMainActivity.this, courseId,
                                String.valueOf(productId), title, cover);
                    } else {
                        // Any other failure: CommonResponseHandler reacts to the status when there
                        // is a response. The shared error path then closes the loading dialog.
                        if (response!=null) {
                            CommonResponseHandler.handleCommonStatus(CourseMainActivity.this, response.getStatus(), response.getErrorInfo());
                        }
                        handleRequestError(courseId);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleRequestError(courseId);
            }
        };

        // The session id and product id go in the POST body, OEMTag is the channel id as text, and
        // the channel name fills the URL template.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("product_id", String.valueOf(productId));
        params.put("num", "1");
        params.put("OEMTag",CourserUtils.getChannelId(CourserApplication.getAppContext())+"");

        String url = String.format(ApiUrls.payBuyUrl, CourserApplication.getChannel());
        RequestManager.add(new GsonRequest<PayBuyData>(Request.Method.POST, url, PayBuyData.class, params,
                listener, errorListener), CourseMainActivity.this);
    }

    /**
     * 购买完成的第二步是传服务端交易流水号确认购买
     */
    private void confirmPurchase(final int courseId, String tradeNo) {
        // Second step: confirm the trade number. On success, onPurchaseSuccess continues with the
        // server's real video id and diamond balance; every failure goes through handleVideoError.
        Response.Listener<PayFinishData> listener = new Response.Listener<PayFinishData>() {
            @Override
            public void onResponse(PayFinishData response) {
                if (response != null && response.isSeccuss())
                    onPurchaseSuccess(response.getRealVideoId(), courseId,
                            response.getDiamondBalance());
                else {
                    if (response != null) {
                        CommonResponseHandler.handleCommonStatus(CourseMainActivity.this, response.getStatus(), response.getErrorInfo());
                    }
                    handleVideoError(courseId);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleVideoError(courseId);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("server_trade_no", tradeNo);

        String url = String.format(ApiUrls.payFinishUrl, CourserApplication.getChannel());
        RequestManager.add(new GsonRequest<PayFinishData>(Request.Method.POST, url, PayFinishData.class, params,
                listener, errorListener), CourseMainActivity.this);
    }

    /**
     * 隐藏输入法
     *
     * @param context
     * @param view    请求焦点的View
     */
    public static void hideSoftInput(Context context, View view) {
        // Hides the keyboard through the view's window token. A null view does nothing, so callers
        // may pass a field that is not set yet.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 强制隐藏键盘
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void keepViewAwake(View view) {
        DeviceUtils.setImmersiveMode(view);
    }

    /**
     * Common failure path. It closes any loading dialog opened by showBuyConfirmDialog, shows the
     * player error when a Play is pending and the video is not stored locally, and toasts
     * ErrorMessages' text for the error, which may be null.
     */
    private void handleVolleyError(VolleyError error, int courseId) {
        DialogManager.getInstance(CourseMainActivity.this).dismissLoading();
        stopPlayIfNotCached(courseId);
        String msg = ErrorMessages.getNoNetworkMessage(error, this);
        showToast2(msg, ToastType.ERROR);
    }

    /**
     * Entry point for Play and Download from events and buttons. Other types, such as Chat, reach
     * the default branch and only update pendingActionType.
     */
    private void handleAction(final MainActionEvent.ActionType actionType) {
        pendingActionType = actionType;
        switch (actionType) {
            case Play:
                // Playing while signed out is allowed only for free courses, where all three
                // prices are 0; otherwise the login screen opens.
                if (!SignInUser.getInstance().isSignIn() && !isFreeCourse(currentCourse)) {
                    ActivityNavigator.openLoginHome(this);
                } else {
                    if (SignInUser.getInstance().isSignIn()) {
                        // A bought course plays at once when its real video id is known. Without
                        // one, fetchRealVideo asks the server first, and handleRealVideoInfo
                        // continues from the reply.
                        if (currentCourse.bought) {
                            if (TextUtils.isEmpty(currentCourse.getRealVideoId())) {
                                // 先将会话ID附加到URL地址
                                fetchRealVideo();
                            } else {
                                videoPlayView.setRealVideoId(currentCourse.getRealVideoId());
                                logVideoView();
                                videoPlayView.play();
                            }
                        } else {
                            // Unbought course, checked in this order: real_diamond_price above 0
                            // opens the product screen (with validity when expiration_time is
                            // above 0); diamond_price above 0 buys directly; video_price above 0
                            // asks for confirmation; a course with no price goes through
                            // purchaseVideo.
                            if (currentCourse.real_diamond_price > 0) { // 钻石收费
                                if(currentCourse.expiration_time > 0){
                                    ActivityNavigator.openProductVideoWithValidity(
                                            CourseMainActivity.this,
                                            currentCourse.video_id,
                                            String.valueOf(currentCourse.product_id),
                                            currentCourse.video_title,
                                            currentCourse.video_cover != null ?
                                                    currentCourse.video_cover.url : null,
                                            true,
                                            currentCourse.expiration_time);
                                }else {
                                    ActivityNavigator.openProductVideo(
                                            CourseMainActivity.this,
                                            currentCourse.video_id,
                                            String.valueOf(currentCourse.product_id),
                                            currentCourse.video_title,
                                            currentCourse.video_cover != null ?
                                                    currentCourse.video_cover.url : null);
                                }
                            } else if (currentCourse.diamond_price > 0) {
                                purchaseVideo();
                            } else if (currentCourse.video_price > 0) { // 乐币收费
                                // For example, video_price 20 with 25 coins shows the confirm
                                // dialog, while 15 coins shows the not-enough dialog, which leads
                                // to earning coins.
                                if (currentCourse.video_price > 0
                                        && SignInUser.getInstance().getUserCoinGold() >= currentCourse.video_price) {
                                    showBuyEnoughPrompt();
                                } else {
                                    showBuyNotEnoughPrompt();
                                }
                            } else { // 免费播放
                                purchaseVideo();
                            }
                        }
                    } else {
                        // 免费播放
                        if (!currentCourse.bought) {
                            // Being signed out here means the course is free, as checked above. An
                            // unbought free course still goes through purchaseVideo to obtain its
                            // real video id.
                            purchaseVideo();
                        } else {
                            if (TextUtils.isEmpty(currentCourse.getRealVideoId())) {
                                // 先将会话ID附加到URL地址
                                fetchRealVideo();
                            } else {
                                videoPlayView.setRealVideoId(currentCourse.getRealVideoId());
                                logVideoView();
                                videoPlayView.play();
                            }
                        }
                    }
                }
                break;
            case Download:
                // Downloads always need sign-in. Any existing download record, with status 8 or
                // any other, only opens the downloaded-videos screen. downloadInfo is refreshed
                // from DownloadManager here.
                if (!SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openLoginHome(this);
                } else {
                    CourserApplication.getAppDelegate().onEvent("VideoDownload");
                    // 检查是否已经添加到缓存列表
                    downloadInfo = DownloadManager.findFirstByVideoId(currentCourse.video_id);
                    if (downloadInfo != null && downloadInfo.getStatus() == 8) {
                        ActivityNavigator.openDownloadCourseMyVideo(this, true);
                        return;
                    } else if (downloadInfo != null) {
                        ActivityNavigator.openDownloadCourseMyVideo(this, true);
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        ToastUtil.getInstance().show(
                                this,
                                R.string.no_internet_available,
                                ToastType.ERROR);
                        return;
                    }
                    // 下载非免费课程，需要订购
                    if (currentCourse.videoDownloads != null && currentCourse.videoDownloads.size() != 0) {
                        // Only courses with at least one download entry can be cached. An unbought
                        // course with real_diamond_price or video_price above 0 gets a dialog
                        // chosen by the matching balance; for example, real_diamond_price 3 with 5
                        // diamonds gives the confirm dialog. Others go through purchaseVideo, and
                        // onPurchaseComplete then queues the download because pendingActionType is
                        // Download.
                        if (!currentCourse.bought) {
                            // 收费处理
                            if (currentCourse.real_diamond_price > 0 || currentCourse.video_price > 0) {
                                if ((currentCourse.video_price > 0 && SignInUser.getInstance().getUserCoinGold() >= currentCourse.video_price)
                                        || (currentCourse.real_diamond_price > 0 && SignInUser.getInstance().getUserDiamondBalance() >= currentCourse.real_diamond_price)) {
                                    showDownloadEnoughPrompt();
                                } else {
                                    showDownloadNotEnoughPrompt();
                                }
                            } else {
                                // 免费课程
                                purchaseVideo();
                            }
                        } else {
                            // 已订购，则直接下载
                            if (NetworkUtil.isWifiConnected(this)) {
                                // Bought and on Wi-Fi: queue immediately. On any other network the
                                // user must confirm in the dialog before addToDownloadCache runs.
                                addToDownloadCache();
                            } else {
                                DialogUtils
                                        .showCustomAlertWithFourTexts(
                                                this,
                                                "",
                                                getString(R.string.course_main_dialog_download_non_wifi_title),
                                                getString(R.string.course_main_dialog_download_non_wifi_ok),
                                                getString(R.string.course_main_dialog_non_wifi_cancel),
                                                new ConfirmDialog.OnDialogButtonListener() {

                                                    @Override
                                                    public void onButtonClick(
                                                            ConfirmDialog.DialogButton button) {
                                                        if (button == ConfirmDialog.DialogButton.Ok) {
                                                            // 加到下载缓存列表并启动下载功能
                                                            addToDownloadCache();
                                                        }
                                                    }
                                                });
                            }
                        }
                    } else {
                        ToastUtil.getInstance().show(
                                this,
                                R.string.course_main_download_not_permitted,
                                ToastType.ERROR);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载信息
     */
    private DownloadInfo downloadInfo;

    /**
     * Shows a course from cached data before the network reload. It checks for a finished local
     * download, fills the tabs and player through showCourse, restores the watch position, and
     * then merges the model's cached copy into the course.
     */
    private void loadCourse(Course course) {
        Course cacheCourse = findCourseById(course.video_id);
        // 获取下载状态
        downloadInfo = DownloadManager.findFirstByVideoId(course.video_id);
        // Local playback is assumed only for status 8 with a non-empty path whose file exists. A
        // record whose file is missing leaves downloadedLocally false.
        if (downloadInfo != null && downloadInfo.getStatus() == 8
                && !TextUtils.isEmpty(downloadInfo.getVideoFilePath())
                && new File(downloadInfo.getVideoFilePath()).exists())
            downloadedLocally = true;
        showCourseDetail(course);
        videoPlayView.setVideoId(course == null ? -1 : course.video_id);
        videoPlayView.setCoverAndTitle(
                course != null && course.video_cover != null ? course.video_cover.url : null,
                course.video_title);
        if (!TextUtils.isEmpty(course.getRealVideoId())) {
            videoPlayView.setRealVideoId(course.getRealVideoId());
        }
        // 设置当前进度
        int cacheSeconds = GlobalData.getInstance().getVideoWatchProgress(course.video_id); // 先检查是否有缓存中的单次观看进度
        // Position priority: first the session cache from saveWatchProgress (the code treats a
        // negative value as none), then the course's own watch_progress, then the model's cached
        // copy. Seconds become milliseconds, so 90 s sets 90000. This overrides the position
        // showCourse has just set.
        if (cacheSeconds >= 0) {
            videoPlayView.setCurrentPosition(cacheSeconds * 1000);
        } else if (course.watch_progress > 0) {
            videoPlayView.setCurrentPosition(course.watch_progress * 1000);
        } else if (cacheCourse != null && cacheCourse.watch_progress > 0) {
            videoPlayView.setCurrentPosition(cacheCourse.watch_progress * 1000);
        }
        // The merge runs after the course has been displayed, so what it changes appears only on a
        // later showCourse call.
        if (cacheCourse != null) {
            course.merge(cacheCourse);
        }
    }

    /**
     * Does nothing while the player view is not yet set.
     */
    public void pauseVideo() {
        if (videoPlayView != null) {
            videoPlayView.onPause();
        }
    }

    /**
     * Handle back button or invisible back button click.
     *
     * @param backFromTeacher Indicates a back from teacher's fragment view.
     */
    public void handleBack(boolean backFromTeacher) {
        // Logs BackTeacher when asked to. It then either leaves full screen or, when not in full
        // screen, logs BackHome and closes the activity. So the first back press in full screen
        // only returns to portrait.
        if (backFromTeacher) {
            CourserApplication.getAppDelegate()
                    .onEvent("BackTeacher");
        }
        if (!exitFullScreenIfHidden()) {
            CourserApplication.getAppDelegate().onEvent("BackHome");
            finish();
        }
    }

    /**
     * 显示问答输入框
     */
    public void showReplyInput() {
        // Shows the keyboard, the reply box and the dim layer together. A tap on the dim layer
        // calls hideReplyInput.
        replyInputView.showKeyboard();
        replyInputView.setVisibility(View.VISIBLE);
        replyDimLayer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏问答输入框
     */
    public void hideReplyInput() {
        // The null checks let onDestroy call this even when onCreate finished early, before any
        // view was found.
        if (replyInputView != null) {
            replyInputView.hideKeyboard();
            replyInputView.setVisibility(View.GONE);
        }
        if (replyDimLayer != null) {
            replyDimLayer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载中提示
     */
    public void resumePlay() {
        // Does not start playback itself. It only shows the player's loading state while a Play
        // purchase or fetch request is pending.
        if (pendingActionType != null && pendingActionType == MainActionEvent.ActionType.Play) {
            // 显示缓冲加载状态
            videoPlayView.showLoading();
        }
    }

    /**
     * Builds the tab pager and fills the player for a course; a null course does nothing.
     * loadCourse calls it with refresh false, and each reload calls it with true. Every call
     * replaces the title and page listeners and the fragment list.
     */
    private void showCourse(final Course course, boolean refresh) {
        if (course != null) {
            refreshed = refresh;
            hideErrorView();
            // Keeps three pages on each side alive, so switching between the info, test and
            // comment tabs does not recreate them.
            viewPager.setOffscreenPageLimit(3);
            pageTitleBar.setVisibility(View.VISIBLE);
            // The first tab is 1 when the intent asked for the test tab, otherwise selectedTab.
            // tabExtra is set only in onCreate, so every reload reopens tab 1 in that case.
            pageTitleBar.setTitles(
                    getTabTitles(course),
                    TAB_TEST_VALUE.equals(tabExtra) ? 1 : selectedTab);
            pageTitleBar.setOnTitleClickListener(new PageTitleBar.OnTitleClickListener() {

                @Override
                public void onTitleSelected(int index) {
                    // Tab 1 logs VideoAnchor when the course has anchors and VideoTest otherwise;
                    // tab 2 logs VideoTest. The pager then moves to the tab without animation.
                    switch (index) {
                        case 1:
                            if(course.anchors != null && course.anchors.size() > 0){
                                CourserApplication.getAppDelegate().onEvent("VideoAnchor");
                            }else {
                                CourserApplication.getAppDelegate().onEvent("VideoTest");
                            }
                            break;
                        case 2:
                            CourserApplication.getAppDelegate().onEvent("VideoTest");
                            break;
                    }
                    selectedTab = index;
                    viewPager.setCurrentItem(index, false);
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int index) {
                    pageTitleBar.selectTitle(index);
                    // Page index 3 hides that title's indicator and, when online, sends the
                    // sub-video pull URL for the selected course. Any page holding a
                    // CourseTestFragment also logs Test.
                    if (index == 3) {
                        pageTitleBar.hideIndicator(3);
                        if (NetworkUtil.isNetworkAvailable(CourseMainActivity.this)) {
                            RequestHelper.sendRequest(
                                    String.format(ApiUrls.subVideoPullUrl,
                                            selectedCourse.video_id), CourseMainActivity.this);
                        }
                    }
                    if (pagerAdapter.getFragment(index) instanceof CourseTestFragment) {
                        activityTracker.onEvent("Test");
                    }
                }
            });
            // The fragment list is set before the adapter is attached, so the pager builds its
            // pages from the new list.
            pagerAdapter.setFragments(createFragments(course));
            viewPager.setAdapter(pagerAdapter);
            if (TAB_TEST_VALUE.equals(tabExtra)) {
                viewPager.setCurrentItem(1, false);
            } else {
                viewPager.setCurrentItem(selectedTab, false);
            }

            videoPlayView
                    .setCoverAndTitle(course != null && course.video_cover != null ?
                            course.video_cover.url : null, course.video_title);
            videoPlayView.setGuide(course.forward_note, course.forward);
            // A missing recommendation is passed to the player as id -1 with null title and cover.
            if (course.recommend_video == null) {
                videoPlayView.updateRecommend(-1, null, null);
            } else {
                videoPlayView.updateRecommend(course.recommend_video.video_id,
                        course.recommend_video.video_title, course.recommend_video.video_cover != null ?
                        course.recommend_video.video_cover.url : null);
            }
            // 设置当前进度
            int seconds = GlobalData.getInstance().getVideoWatchProgress(course.video_id); // 先检查是否有缓存中的单次观看进度
            // A cached session value of 0 seconds or more wins. Otherwise the server's
            // watch_progress is used, even when it is 0.
            if (seconds >= 0) {
                videoPlayView.setCurrentPosition(seconds * 1000);
            } else {
                videoPlayView.setCurrentPosition(course.watch_progress * 1000);
            }
            videoPlayView.setAnchors(course.anchors);
            // downloadInfo comes from loadCourse or handleAction. When it is present, the action
            // bar and the info tab show it.
            if (downloadInfo != null) {
                actionBar.setDownloadInfo(downloadInfo);
                infoFragment.onDownloadInfo(downloadInfo);
            }
        }
    }

    /**
     * Returns the shared fragments list, filled in pager order: info, test, comment. The fragment
     * instances and the info listener are created once and reused on every showCourse call. The
     * comment fragment gets the course only when created; later updates come from setCourse in
     * onEvent(LoadDataCompletedEvent).
     */
    private List<Fragment> createFragments(Course course) {
        if (fragments != null) {
            fragments.clear();
        }
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        if (infoFragment == null) {
            infoFragment = new CourseInfoFragment();
            infoFragment.setListener(new CourseInfoFragment.OnTabActionListener() {

                @Override
                public void onAction(CourseInfoFragment.ActionType type) {
                    // Same handling as the action bar: Download and Question go through
                    // handleAction, Back finishes, Share shows the share dialog and pauses the
                    // player, and Chat opens the chat room.
                    switch (type) {
                        case Download:
                            CourseMainActivity.this.handleAction(MainActionEvent.ActionType.Download);
                            break;
                        case Back:
                            CourserApplication.getAppDelegate().onEvent("BackHome");
                            finish();
                            break;
                        case Question:
                            CourseMainActivity.this.handleAction(MainActionEvent.ActionType.Chat);
                            break;
                        case Share:
                            if (shareDialog == null) {
                                ToastUtil.getInstance().show(CourseMainActivity.this, "分享失败",
                                        ToastType.ERROR);
                                break;
                            }
                            if (!shareDialog.isShowing()) {
                                // 显示分享对话框
                                shareDialog.show();
                                if (videoPlayView != null) {
                                    videoPlayView.onPause();
                                }
                            }
                            break;
                        case Chat:
                            CourserApplication.getAppDelegate().onEvent("ChattingVideo");
                            openChat();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        fragments.add(infoFragment);
        if (testFragment == null) {
            testFragment = new CourseTestFragment();
        }
        fragments.add(testFragment);
        if (commentFragment == null) {
            commentFragment = new CourseCommentFragment();
            commentFragment.setCourse(course);
        }
        fragments.add(commentFragment);
        return fragments;
    }

    /**
     * Always three titles, in the same order as createFragments; the course argument is not read.
     */
    private String[] getTabTitles(Course course) {
        return new String[] {
                getResources().getString(R.string.course_main_course_info_title),
                getResources().getString(R.string.course_main_course_test_title),
                getResources().getString(R.string.course_main_course_comment_title)
        };
    }

    /**
     * 顶部选择的Tab
     */
    private String tabExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate and setContentView, so the window starts with
        // it. Courses with real_diamond_price or diamond_price above 0 block screenshots and
        // recording. The exception is a device whose manufacturer and model equal DeviceInfo.BRAND
        // plus DeviceInfo.MODEL.
        selectedCourse = GlobalData.getInstance().getSelectedCourse();
        // 付费视频禁止截屏（指定设备除外）
        if (selectedCourse != null && (selectedCourse.real_diamond_price > 0 || selectedCourse.diamond_price > 0)) {
            String manufacturer = DeviceUtils.getManufacturer();
            String model = DeviceUtils.getModel();
            String device1 = manufacturer + model;
            String device2 = DeviceInfo.BRAND + DeviceInfo.MODEL;
            if (!device2.equals(device1)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_coursemainactivity);
        activityTracker.onEvent("VideoDetail");

        Intent intent = getIntent();
        skipFromPush = intent.getBooleanExtra("skipFromPush", false);
        tabExtra = intent.getStringExtra(EXTRA_TAB);

        // With no course in GlobalData there is nothing to show. The activity finishes before any
        // view or bus setup, and onDestroy is written to cope with that.
        if (selectedCourse == null) {
            // finish immediately if no course for playing.
            finish();
            return;
        }

        // The adapter starts with a null list, which showCourse fills. The event bus is registered
        // next, before loadCourse and reloadCourse, so the load events answering the reload reach
        // this activity.
        pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), null);

        // 注册事件总线
        registerEventBus();
        // 初化界面控件和参数
        initViews();

        if (selectedCourse != null)
            loadCourse(selectedCourse);

        // When starting offline, the network error view is shown, plus the player error unless a
        // local copy exists. reloadCourse still runs afterwards and switches the error view to
        // Loading.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
            if (!downloadedLocally) {
                videoPlayView.showError();
            }
        }

        reloadCourse();

        // currentCourse is assigned last, after reloadCourse. From here on it is the same object
        // as selectedCourse until a reload replaces both.
        currentCourse = selectedCourse;
    }

    private Course currentCourse;

    private boolean paused;

    @Override
    protected void onDestroy() {
        // Releases the player, cancels toasts and leaves the bus, so no event handler runs after
        // destruction.
        if (videoPlayView != null) {
            videoPlayView.onDestroy();
        }
        ToastUtil.getInstance().cancel();
        unregisterEventBus();
        hideReplyInput();
        super.onDestroy();
    }

    /**
     * 购买成功事件
     */
    public void onEvent(PayInfo payInfo) {
        // Marks the current course as bought when the pay result's getProductName equals its
        // product_id and getProductId is productVideo. A non-empty extra becomes the real video
        // id, so the next Play starts without fetching it.
        if (payInfo != null && currentCourse != null
                && String.valueOf(currentCourse.product_id).equals(
                payInfo.getProductName())) {
            if ("productVideo".equals(payInfo.getProductId())) {
                currentCourse.bought = true;
                if (!android.text.TextUtils.isEmpty(payInfo.getExtra())) {
                    currentCourse.setRealVideoId(payInfo.getExtra());
                }
            }
        }
    }

    /**
     * 控制输入框显示状态
     */
    public void onEvent(ControlReplyViewEvent event) {
        // Shows or hides the reply box and stores the comment the reply targets; postTeacherReply
        // sends this id as cid.
        if (event != null) {
            if (event.bool)
                showReplyInput();
            else
                hideReplyInput();
            commentId = event.comment_id;
        }
    }

    public void onEvent(final MainActionEvent event) {
        // 未处于暂停状态才处理
        if (!paused) {
            // Ignored while paused. Only Play events whose key equals this course's video id as
            // text are handled.
            if (event != null && currentCourse != null
                    && String.valueOf(currentCourse.video_id).equals(event.getEventKey())) {
                switch (event.type) {
                    case Play:
                        handleAction(event.type);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 支付成功后刷新最新课程信息
     */
    public void onEvent(PayResultEvent event) {
        // Any other payResultType leaves the course as it is.
        if (event.payResultType == PayStatus.SUCCESS) {
            reloadCourse();
        }
    }

    /**
     * 重新刷新课程信息
     */
    public void onEvent(SignInEvent event) {
        // Runs for every SignInEvent without reading it. The refetched course comes back through
        // onEvent(LoadDataCompletedEvent).
        reloadCourse();
    }

    /**
     * Applies the model's fresh course when the event key matches the selected video id. A cache
     * load while offline is ignored, so the screen keeps what loadCourse showed.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && selectedCourse != null
                && String.valueOf(selectedCourse.video_id).equals(event.getEventKey())) {
            switch (event.getType()) {
                case LoadFromCache:
                    if (!NetworkUtil.isNetworkAvailable(this))
                        return;
                    break;
                default:
                    break;
            }
            // CommonResponseHandler gets the course status first; the course is still applied
            // afterwards when the ids match.
            Course course = findCourseById(selectedCourse.video_id);
            if (course != null) {
                CommonResponseHandler.handleCommonStatus(this, course.getStatus(), course.getErrorInfo());
            }
            if (course != null && selectedCourse.video_id == course.video_id) {
                // A changed watcher count is stored and broadcast, with -1 for the last two event
                // arguments.
                if (selectedCourse.watcher_count != course.watcher_count) {
                    selectedCourse.watcher_count = course.watcher_count;
                    EventBus.getDefault().post(
                            VideoWatchCountChangedEvent.build(selectedCourse.video_id,
                                    course.watcher_count, -1, -1));
                }
                // The model's copy replaces selectedCourse, so the real video id already known
                // from a purchase or PayInfo is carried over to it. UpdateCommentEvent is posted
                // before that id is restored.
                String videoId = selectedCourse.getRealVideoId();
                this.selectedCourse = course;
                EventBus.getDefault().post(UpdateCommentEvent.build(selectedCourse));
                selectedCourse.setRealVideoId(videoId);
                // GlobalData, currentCourse, the pager, the comment tab and the action bar all
                // switch to the new object, so later purchase updates change the object they all
                // hold.
                GlobalData.getInstance().setSelectedCourse(selectedCourse);
                currentCourse = selectedCourse;
                showCourse(selectedCourse, true);
                if (commentFragment != null) {
                    commentFragment.setCourse(selectedCourse);
                }
                actionBar.setData(selectedCourse);
                hideErrorView();
                // 加载分享需要的图片
                if (selectedCourse.video_cover != null) {
                    // The cover is loaded for sharing. Only a successful load gives the share
                    // image to the player and GlobalData and creates shareDialog. A failed or
                    // cancelled load leaves shareDialog unchanged.
                    ImageLoader.getInstance().loadImage(selectedCourse.video_cover.url,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap bitmap) {
                                    // 获取分享需要的图片
                                    UMImage umImage = new UMImage(CourseMainActivity.this, bitmap);
                                    videoPlayView.setSelectedCourse(selectedCourse);
                                    videoPlayView.setUmedia(umImage);
                                    GlobalData.getInstance().setSharedBitmap(bitmap);
                                    shareDialog = DialogUtils.showSharedDialog(
                                            CourseMainActivity.this,
                                            selectedCourse.video_title,
                                            getString(R.string.mylexueactivity_share_slogan),
                                            selectedCourse.share_url,
                                            umImage,
                                            String.valueOf(selectedCourse.video_id),
                                            CustomSharedView.ShareKind.video);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }
            } else {
                // The course is not in the model, or has another id: show the no-data view.
                showErrorView(BaseErrorView.ErrorType.NoData);
            }
        }
    }

    public void onEvent(LoadDataErrorEvent event) {
        // The reload failed for the course shown: show the network error view and, unless the
        // video is stored locally, the player error.
        if (event != null && currentCourse != null
                && String.valueOf(currentCourse.video_id).equals(event.getEventKey())) {
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
            if (!downloadedLocally) {
                videoPlayView.showError();
            }
        }
    }

    @Override
    protected void onPause() {
        // paused is set first, so MainActionEvents that arrive while paused are dropped. Progress
        // is saved every time the activity leaves the foreground. The phone receiver is
        // unregistered here and registered again in onResume.
        paused = true;
        saveWatchProgress();
        ToastUtil.getInstance().cancel();
        unregisterPhoneReceiver();
        if (messageInput != null)
            messageInput.clearFocus();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clears paused, resumes the player, registers the phone receiver again and hides any
        // keyboard left open for the reply box.
        super.onResume();
        paused = false;
        videoPlayView.onResume();
        registerPhoneReceiver();
        hideSoftInput(this, messageInput);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the player once the activity is no longer visible.
        if (videoPlayView != null) {
            videoPlayView.onPause();
        }
    }

    /**
     * Returns the model's cached copy; every caller treats null as no cached copy.
     */
    private Course findCourseById(int id) {
        return CourseDetailModel.getInstance().getCourse(id);
    }

    private void showCourseDetail(Course course) {
        showCourse(course, false);
    }

    /**
     * Free means all three prices are 0. A null course is not free, so handleAction sends a
     * signed-out user to login.
     */
    private boolean isFreeCourse(Course course) {
        return course != null && course.real_diamond_price == 0 && course.diamond_price == 0
                && course.video_price == 0;
    }

    /**
     * The flag keeps register and unregister paired, so the subscriber is registered once and
     * unregistered only while registered.
     */
    private void registerEventBus() {
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    private void unregisterEventBus() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
    }

    /**
     * Shows the loading view and asks CourseDetailModel to load by video id as text. The
     * load-event handlers match results by that same id text. Does nothing without a selected
     * course.
     */
    private void reloadCourse() {
        if (selectedCourse != null) {
            showErrorView(BaseErrorView.ErrorType.Loading);
            CourseDetailModel.getInstance().loadData(String.valueOf(selectedCourse.video_id));
        }
    }

    /**
     * 退出全屏
     */
    private void exitFullScreen() {
        // Clears the full-screen and no-limits window flags, asks for portrait and restores the
        // system UI flags. The portrait layout itself is restored in onConfigurationChanged.
        // Exceptions are swallowed and printed only when ApiConfig.debugFlag is set.
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            releaseViewAwake(decorView);
        } catch (Exception e) {
            if (ApiConfig.debugFlag)
                e.printStackTrace();
        }
    }

    /**
     * 进入全屏
     */
    private void enterFullScreen() {
        // Opposite of exitFullScreen: sets the full-screen and no-limits flags, asks for sensor
        // landscape so either landscape side works, and switches to immersive system UI through
        // keepViewAwake.
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            keepViewAwake(decorView);
        } catch (Exception e) {
            if (ApiConfig.debugFlag)
                e.printStackTrace();
        }
    }

    private void releaseViewAwake(View view) {
        DeviceUtils.clearSystemUiFlags(view);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Finds the views and wires their listeners. It must run before loadCourse, which uses
        // videoPlayView, pageTitleBar and viewPager.
        decorView = getWindow().getDecorView();
        errorView = (DefaultErrorView) findViewById(R.id.course_main_error_view);
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {

            @Override
            public void onRetry() {
                // reloadCourse shows Loading as well, so this first call only repeats it.
                showErrorView(BaseErrorView.ErrorType.Loading);
                reloadCourse();
            }
        });
        // The loading view stays up from the start until a load result or error replaces it.
        showErrorView(BaseErrorView.ErrorType.Loading);
        backContainer = findViewById(R.id.course_main_back_container);
        backButton = (ImageView) findViewById(R.id.course_main_back_btn);
        backContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the push-entry and full-screen rules also apply
                // to the on-screen back button.
                CourseMainActivity.this.onBackPressed();
            }
        });

        contentContainer = (RelativeLayout) findViewById(R.id.course_main_content_container);
        pageTitleBar = (PageTitleBar) findViewById(R.id.course_main_pagetitlebar);
        viewPager = (NoScrollViewPager) findViewById(R.id.course_main_viewpager);
        videoPlayView = (VideoPlayView) findViewById(R.id.course_main_videoplayview);
        replyInputView = (ReplyInputView) findViewById(R.id.reply_input_box_view);
        sendButton = findViewById(R.id.btn_send);
        messageInput = (EditText) findViewById(R.id.et_sendmessage);
        replyDimLayer = (FrameLayout) findViewById(R.id.reply_input_bg_dim);
        replyDimLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideReplyInput();
            }
        });
        videoPlayView.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // 初始化播放器全屏监听
        videoPlayView.setOnScreenChangedListener(new VideoPlayView.OnScreenChangedListener() {

            @Override
            public void onScreenChanged(boolean fullscreen) {
                // The player's full-screen toggle only changes window flags and orientation;
                // onConfigurationChanged adjusts the layout.
                if (fullscreen) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
            }
        });
        videoPlayView.setOnForwardListener(forwardListener);
        // No sequence mode: every callback here returns false, and onPlayStarted does nothing.
        videoPlayView.setOnPlayCompletedListener(new VideoPlayView.OnPlayCompletedListener() {

            @Override
            public void onPlayStarted(int videoId) {

            }

            @Override
            public boolean isSequenceMode() {
                return false;
            }

            @Override
            public boolean isLastVideo(int videoId) {
                return false;
            }

            @Override
            public boolean playNext(int videoId) {
                return false;
            }
        });
        TableLayout hud = (TableLayout) findViewById(R.id.tl_video_info_hud);
        // When ApiConfig.getDao() is true, the info HUD is hidden. Otherwise it is shown and
        // handed to the player.
        if (ApiConfig.getDao()) {
            hud.setVisibility(View.GONE);
        } else {
            hud.setVisibility(View.VISIBLE);
            videoPlayView.setHudView(hud);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Replies longer than maxCommentLength (500) are blocked with a toast: 500
                // characters are sent, 501 are not. On send, the box is hidden and cleared at
                // once, before the server answers.
                String msg = messageInput.getText().toString();
                if (messageInput.length() > maxCommentLength) {
                    showToast2(
                            String.format(
                                    getString(R.string.course_evaluator_publish_content_error_meet_limit),
                                    maxCommentLength),
                            ToastType.ATTENTION);
                } else {
                    // 发表老师回复
                    postTeacherReply(msg);
                    // 隐藏输入框
                    hideReplyInput();
                    messageInput.setText("");
                }
            }
        });

        // The action bar starts hidden; its evaluate control reports to evaluateListener.
        actionBar = (ActionBar) findViewById(R.id.course_main_actionbar);
        actionBar.setVisibility(View.GONE);
        actionBar.setOnEvaluateListener(evaluateListener);
        actionBar.setOnActionListener(new ActionBar.OnActionListener() {

            @Override
            public void onAction(ActionBar.ActionType type) {
                switch (type) {
                    // Share needs shareDialog, which exists only after the cover image has loaded.
                    // A dialog already showing is not shown again, and opening it pauses playback.
                    case Share:
                        if (shareDialog == null) {
                            ToastUtil.getInstance().show(CourseMainActivity.this, "分享失败",
                                    ToastType.ERROR);
                            return;
                        } else if (!shareDialog.isShowing()) {
                            // 显示分享对话框
                            shareDialog.show();
                            if (videoPlayView != null) {
                                videoPlayView.onPause(); // 显示分享时暂停播放
                            }
                        }
                        break;
                    case Download:
                        CourseMainActivity.this.handleAction(MainActionEvent.ActionType.Download);
                        break;
                    case Back:
                        CourserApplication.getAppDelegate().onEvent("BackHome");
                        finish();
                        break;
                    case Question:
                        CourseMainActivity.this.handleAction(MainActionEvent.ActionType.Chat);
                        break;
                    case Chat:
                        CourserApplication.getAppDelegate().onEvent("ChattingVideo");
                        openChat();
                        break;
                    default:
                        break;
                }
            }
        });
        // Player settings saved in CommonPrefs are applied once, at creation.
        PlayerConfig config = CommonPrefs.getInstance(this).getPlayerConfig();
        videoPlayView.applyPlayerConfig(config);
    }

    /**
     * Opens the course's chat room after these checks, in order: the activity is not finishing, a
     * course is selected, the network is available, and the user is signed in (otherwise the login
     * screen opens).
     */
    private void openChat() {
        if (isFinishing()) {
            return;
        }
        if (selectedCourse == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            ToastUtil.getInstance().show(this, R.string.no_internet_available, ToastType.ERROR);
            return;
        }

        if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(CourseMainActivity.this);
            return;
        }
        int chatRoomId = selectedCourse.chat_room_id;
        ActivityNavigator.openChatRoom(CourseMainActivity.this,
                chatRoomId);
    }

    /**
     * Used when the course is already bought. It picks the download URL, hands the course to
     * GlobalData as the download course, marks the buttons as downloaded, shows a toast and calls
     * startCourseDownload.
     */
    private void addToDownloadCache() {
        // 加到缓存列表
        prepareDownloadUrl();
        GlobalData.getInstance().setDownloadCourse(currentCourse);
        // 更新按钮状态
        actionBar.setDownloadStatus(true);
        infoFragment.setDownloaded(true);
        ToastUtil.getInstance().show(this, "添加缓存成功", ToastType.DONE);
        ActivityNavigator.startCourseDownload(this, currentCourse,
                1000);
    }

    /**
     * The first entry of videoDownloads supplies the URL. With no entry it only shows a toast;
     * callers carry on either way.
     */
    private void prepareDownloadUrl() {
        if (currentCourse != null && currentCourse.videoDownloads != null
                && currentCourse.videoDownloads.size() != 0) {
            currentCourse.videoDownloadUrl = currentCourse.videoDownloads.get(0).getUrl();
        } else {
            ToastUtil.getInstance().show(
                    this,
                    R.string.course_main_download_not_permitted,
                    ToastType.ERROR);
        }
    }

    private void logVideoView() {
        if (!videoViewLogged) {
            activityTracker.onEvent("VideoView");
            videoViewLogged = true;
        }
    }

    /**
     * The title shows the price in the course's currency: real_diamond_price when above 0, else
     * video_price. For example, real_diamond_price 0 and video_price 20 put 20 into the coin
     * title.
     */
    private void showDownloadEnoughPrompt() {
        String title = String.format(
                getResources().getString(
                        currentCourse.real_diamond_price > 0 ?
                                R.string.course_main_dialog_download_enough_diamond_title_format :
                                R.string.course_main_dialog_download_enough_title_format),
                currentCourse.real_diamond_price > 0 ? currentCourse.real_diamond_price :
                        currentCourse.video_price);
        String okText = getResources().getString(
                R.string.course_main_dialog_download_enough_ok);
        showBuyConfirmDialog(title, okText);
    }

    private void showBuyEnoughPrompt() {
        String title = String.format(
                getResources().getString(
                        currentCourse.real_diamond_price > 0 ?
                                R.string.course_main_dialog_buy_enough_diamond_title_format :
                                R.string.course_main_dialog_buy_enough_title_format),
                currentCourse.real_diamond_price > 0 ? currentCourse.real_diamond_price :
                        currentCourse.video_price);
        String okText = getResources()
                .getString(R.string.course_main_dialog_buy_enough_ok);
        showBuyConfirmDialog(title, okText);
    }

    /**
     * The body shows the matching balance: diamonds when real_diamond_price is above 0, else
     * coins. Cancel returns the player to its initial state. Ok opens a loading dialog, which
     * handleRealVideoInfo, onPurchaseSuccess or handleVolleyError close, and then runs
     * purchaseVideo.
     */
    private void showBuyConfirmDialog(String title, String yesText) {
        String content = String
                .format(getResources().getString(
                        currentCourse.real_diamond_price > 0 ?
                                R.string.course_main_dialog_buy_enough_diamond_content_format :
                                R.string.course_main_dialog_buy_enough_content_format),
                        currentCourse.real_diamond_price > 0 ?
                                SignInUser.getInstance().getUserDiamondBalance() :
                                SignInUser.getInstance().getUserCoinGold());
        String cancel = getResources().getString(
                R.string.course_main_dialog_buy_enough_cancel);
        DialogUtils.showCustomAlertWithFourTexts(CourseMainActivity.this, title, content, yesText,
                cancel, new ConfirmDialog.OnDialogButtonListener() {

                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        switch (button) {
                            case Cancel:
                                videoPlayView.resetToInit();
                                break;
                            case Ok:
                                DialogManager.getInstance(CourseMainActivity.this).showLoading(
                                        true,
                                        getResources().getString(R.string.dialog_loading_info));
                                purchaseVideo();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void showDownloadNotEnoughPrompt() {
        String title = String.format(
                getResources().getString(
                        currentCourse.real_diamond_price > 0 ?
                                R.string.course_main_dialog_download_not_enough_diamond_title :
                                R.string.course_main_dialog_download_not_enough_title),
                currentCourse.real_diamond_price > 0 ? currentCourse.real_diamond_price :
                        currentCourse.video_price);
        showBuyNotEnoughDialog(title);
    }

    private void showBuyNotEnoughPrompt() {
        String title = String.format(
                getResources().getString(
                        currentCourse.real_diamond_price > 0 ?
                                R.string.course_main_dialog_buy_not_enough_diamond_title :
                                R.string.course_main_dialog_buy_not_enough_title),
                currentCourse.real_diamond_price > 0 ? currentCourse.real_diamond_price :
                        currentCourse.video_price);
        showBuyNotEnoughDialog(title);
    }

    private void showBuyNotEnoughDialog(String title) {
        // Diamond courses show the balance, or a separate text when the balance is 0 or less. Coin
        // courses use a fixed text.
        String content = currentCourse.real_diamond_price > 0 ?
                (SignInUser.getInstance().getUserDiamondBalance() > 0 ? String.format(getResources().getString(R.string.course_main_dialog_buy_not_enough_diamond_content_format),
                        SignInUser.getInstance().getUserDiamondBalance()) : getResources().getString(R.string.course_main_dialog_buy_zero_diamond_content_format)) :
                getResources().getString(R.string.course_main_dialog_buy_not_enough_content_format);
        String cancel = getResources().getString(
                R.string.course_main_dialog_buy_not_enough_cancel);
        DialogUtils.showCustomAlertWithFourTexts(CourseMainActivity.this, title, content,
                getResources().getString(
                        currentCourse.real_diamond_price > 0 ?
                                R.string.course_main_dialog_buy_not_enough_diamond_ok :
                                R.string.course_main_dialog_buy_not_enough_ok), cancel,
                new ConfirmDialog.OnDialogButtonListener() {

                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        // Ok leads to top-up: diamond courses open the payment screen and log
                        // RechargeThree, coin courses open the task screen. Cancel does nothing.
                        switch (button) {
                            case Ok:
                                if (currentCourse.real_diamond_price > 0) { // 钻石账户充值
                                    ActivityNavigator.openPay(CourseMainActivity.this);
                                    CourserApplication.getAppDelegate().onEvent(
                                            "RechargeThree");
                                } else { // 乐币账户充值
                                    ActivityNavigator.openMyTaskLogin(CourseMainActivity.this);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 购买视频
     */
    private void purchaseVideo() {
        // Diamond pricing (diamond_price or real_diamond_price above 0) uses the two-step product
        // order. Otherwise a GET to the plain pay URL returns the real video id. price is
        // video_price in that case; for example, 20 is passed as amount and lowers the coins only
        // when the reply belongs to a course other than the current one.
        CourserApplication.getAppDelegate().onEvent("PurchaseVideo");
        CourserApplication.getAppDelegate().onEvent("FilePayNow");
        final int courseId = currentCourse.video_id;
        final int price = (currentCourse.diamond_price > 0 ||
                currentCourse.real_diamond_price > 0) ?
                currentCourse.real_diamond_price : currentCourse.video_price;
        final boolean useDiamond = currentCourse.diamond_price > 0 ||
                currentCourse.real_diamond_price > 0;

        if (useDiamond) {
            purchaseProduct(courseId, currentCourse.product_id, currentCourse.video_title,
                    currentCourse.video_cover != null ? currentCourse.video_cover.url : null);
            // Called right after the order is queued, so the loading state shows while the two
            // requests run.
            resumePlay();
        } else {
            String url =
                    String.format(ApiUrls.plainServerRootPay, courseId,
                            SignInUser.getInstance().getSessionId());
            Response.Listener<RealVideoInfo> listener = new Response.Listener<RealVideoInfo>() {

                @Override
                public void onResponse(RealVideoInfo response) {
                    handleRealVideoInfo(response, courseId, price, useDiamond, 0);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    handleVolleyError(error, courseId);
                }
            };

            RequestManager.add(new GsonRequest<RealVideoInfo>(Request.Method.GET, url,
                    RealVideoInfo.class, null,
                    listener,
                    errorListener), CourseMainActivity.this);
        }
    }

    /**
     * Fetches the real video id for a bought or free course, with the session id in the URL.
     * Amount 0 and no diamonds mean the balance does not change.
     */
    private void fetchRealVideo() {
        final int videoId = currentCourse.video_id;
        String url =
                String.format(ApiUrls.videoPlayUrl, videoId,
                        SignInUser.getInstance().getSessionId());
        Response.Listener<RealVideoInfo> listener = new Response.Listener<RealVideoInfo>() {

            @Override
            public void onResponse(RealVideoInfo response) {
                handleRealVideoInfo(response, videoId, 0, false, 0);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleVolleyError(error, videoId);
            }
        };

        RequestManager.add(new GsonRequest<RealVideoInfo>(Request.Method.GET, url,
                RealVideoInfo.class, null, listener,
                errorListener), CourseMainActivity.this);
    }

    private void handleRealVideoInfo(RealVideoInfo response, int videoId, int amount,
            boolean usingDiamond, int balance) {
        DialogManager.getInstance(CourseMainActivity.this).dismissLoading();
        // A non-null response for which CommonResponseHandler returns true stops here. Otherwise,
        // on success the server's progress is stored for signed-in users, the purchase completes
        // and loading shows. Out-of-service and other failures give a toast. A null response shows
        // the player error only when a Play is pending.
        if (response == null || !CommonResponseHandler.handleCommonStatus(actionBar.getContext(), response.status, response.error_info))
            if (response != null) {
                if (response.isSeccuss()) {
                    if (SignInUser.getInstance().isSignIn()) {
                        currentCourse.watch_progress = response.progress; // 同步服务器记录的观看进度
                    }
                    onPurchaseComplete(response.real_video_id, videoId, amount, usingDiamond,
                            balance);
                    resumePlay();
                } else if (response.isOutOfService()) {
                    ToastUtil.getInstance().show(CourseMainActivity.this,
                            getString(R.string.course_main_video_out_of_service),
                            ToastType.ATTENTION);
                } else {
                    ToastUtil.getInstance().show(CourseMainActivity.this,
                            getString(R.string.no_internet_available), ToastType.ERROR);
                }
            } else {
                stopPlayIfNotCached(videoId);
            }
    }

    /**
     * 发表老师回复
     */
    private void postTeacherReply(final String content) {
        // Posts the typed reply for the selected video, addressed to the comment chosen through
        // ControlReplyViewEvent (cid).
        Response.Listener<CourseTeacherReplyData> listener = new Response.Listener<CourseTeacherReplyData>() {

            @Override
            public void onResponse(CourseTeacherReplyData response) {
                // Only status 0 refreshes the comments. Failed replies are dropped without
                // notice; network errors show a message and put the text back in the box.
                if (response != null && response.status == 0) { // status == 0 （没有错误信息）
                    // 发送通知
                    EventBus.getDefault().post(UpdateCommentEvent.build(selectedCourse));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The box was cleared on send, so a network error puts the text back, unless the
                // user has already typed something new.
                showToast2(ErrorMessages.getNoNetworkMessage(error, CourseMainActivity.this),
                        ToastType.ERROR);
                if (messageInput != null && messageInput.length() == 0) {
                    messageInput.setText(content);
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("vid", String.valueOf(selectedCourse.video_id));
        params.put("cid", String.valueOf(commentId));

        String url = String.format(ApiUrls.videoReplySaveUrl);
        RequestManager.add(new GsonRequest<CourseTeacherReplyData>(Request.Method.POST, url,
                CourseTeacherReplyData.class, params, listener,
                errorListener), CourseMainActivity.this);
    }

    /**
     * Diamond purchases finish here with amount 0 and usingDiamond true, so the stored diamond
     * balance is set to the server's value.
     */
    private void onPurchaseSuccess(String videoId, int courseId, int balance) {
        DialogManager.getInstance(CourseMainActivity.this).dismissLoading();
        onPurchaseComplete(videoId, courseId, 0, true, balance);
    }

    /**
     * Applies a purchase result. For the current course, or whenever the user is signed out, it
     * stores the real video id and runs the pending action. For another course it only adjusts the
     * balance and marks that cached course as bought.
     */
    private void onPurchaseComplete(String videoId, int courseId, int amount,
            boolean usingDiamond, int balance) {
        if ((currentCourse != null && currentCourse.video_id == courseId)
                || !SignInUser.getInstance().isSignIn()) {
            // currentCourse and the model's cached copy may be different objects, so both get the
            // real video id, the bought flag and the watcher count.
            Course course = findCourseById(currentCourse.video_id);
            if (!TextUtils.isEmpty(videoId)) {
                currentCourse.setRealVideoId(videoId);
                videoPlayView.setRealVideoId(videoId);
                logVideoView();
                if (course != null) {
                    course.setRealVideoId(videoId);
                }
            }
            if (pendingActionType != null) {
                switch (pendingActionType) {
                    case Play:
                        if (SignInUser.getInstance().isSignIn()) {
                            if (!currentCourse.bought) {
                                // Diamonds take the balance from the server, while coins are
                                // reduced locally; for example, 100 coins and video_price 30 leave
                                // 70. UserProfileEvent is posted after the change.
                                if (usingDiamond)
                                    SignInUser.getInstance().setUserDiamondBalance(balance);
                                else
                                    SignInUser.getInstance().setUserCoinGold(
                                            SignInUser.getInstance().getUserCoinGold()
                                                    - currentCourse.video_price);
                                currentCourse.bought = true;
                                EventBus.getDefault().post(new UserProfileEvent());
                            }
                            DeletePriceContainerEvent priceEvent = new DeletePriceContainerEvent();
                            priceEvent.videoId = currentCourse.video_id;
                            EventBus.getDefault().post(priceEvent);
                        } else {
                            currentCourse.bought = true;
                        }
                        // Each completed Play adds one watcher locally, for example 41 becomes 42.
                        // The count is copied to the cached course and broadcast with the teacher
                        // id, or -1 when there is none.
                        currentCourse.watcher_count++;
                        if (course != null) {
                            course.bought = true;
                            course.watcher_count = currentCourse.watcher_count;
                        }
                        EventBus.getDefault().post(
                                VideoWatchCountChangedEvent.build(
                                        currentCourse.video_id,
                                        currentCourse.watcher_count,
                                        selectedCourse != null && selectedCourse.teacher != null ?
                                                selectedCourse.teacher.teacher_id : -1,
                                        -1));
                        EventBus.getDefault().post(
                                VideoPlayProgressEvent.build(currentCourse.video_id,
                                        videoPlayView.getCurrentPosition()));
                        EventBus.getDefault()
                                .post(VideoChangeStatusEvent.build(
                                        selectedCourse.video_id));
                        // The Play branch ends by calling the player's enterFullScreen.
                        videoPlayView.enterFullScreen();
                        break;
                    case Download:
                        // Download after a purchase: the same balance update as Play, then the
                        // download is queued on Wi-Fi, or after confirmation on other networks.
                        // Signed-out users get nothing in this branch.
                        if (SignInUser.getInstance().isSignIn()) {
                            if (!currentCourse.bought) {
                                currentCourse.bought = true;
                                if (usingDiamond)
                                    SignInUser.getInstance().setUserDiamondBalance(balance);
                                else
                                    SignInUser.getInstance().setUserCoinGold(
                                            SignInUser.getInstance().getUserCoinGold()
                                                    - currentCourse.video_price);
                                EventBus.getDefault().post(new UserProfileEvent());
                            }
                            if (course != null) {
                                course.bought = true;
                            }
                            if (NetworkUtil.isWifiConnected(this)) {
                                addDownloadTask();
                            } else { // 如果非wifi，则显示提示框
                                DialogUtils
                                        .showCustomAlertWithFourTexts(
                                                this,
                                                "",
                                                getString(R.string.course_main_dialog_download_non_wifi_title),
                                                getString(R.string.course_main_dialog_download_non_wifi_ok),
                                                getString(R.string.course_main_dialog_non_wifi_cancel),
                                                new ConfirmDialog.OnDialogButtonListener() {

                                                    @Override
                                                    public void onButtonClick(
                                                            ConfirmDialog.DialogButton button) {
                                                        if (button == ConfirmDialog.DialogButton.Ok) {
                                                            // 加到下载缓存列表并启动下载功能
                                                            addDownloadTask();
                                                        }
                                                    }
                                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Another course: coins drop by amount, and diamonds take the server balance. Amount 0
            // leaves both balances unchanged.
            if (amount > 0) {
                if (usingDiamond)
                    SignInUser.getInstance().setUserDiamondBalance(balance);
                else
                    SignInUser.getInstance().setUserCoinGold(
                            SignInUser.getInstance().getUserCoinGold() - amount);
            }
            Course course = findCourseById(courseId);
            if (course != null) {
                course.bought = true;
                course.setRealVideoId(videoId);
            }
        }
    }

    /**
     * Does what addToDownloadCache does, and also posts DeletePriceContainerEvent and
     * VideoChangeStatusEvent for this video.
     */
    private void addDownloadTask() {
        // 刷新下载UI状态
        actionBar.setDownloadStatus(true);
        infoFragment.setDownloaded(true);
        prepareDownloadUrl();
        GlobalData.getInstance().setDownloadCourse(currentCourse);
        ToastUtil.getInstance().show(this, "添加缓存成功", ToastType.DONE);
        DeletePriceContainerEvent eventDelete = new DeletePriceContainerEvent();
        eventDelete.videoId = currentCourse.video_id;
        EventBus.getDefault().post(eventDelete);
        ActivityNavigator.startCourseDownload(CourseMainActivity.this, currentCourse,
                1000);
        EventBus.getDefault().post(VideoChangeStatusEvent.build(selectedCourse.video_id));
    }

    /**
     * 注册手机通话状态监听
     */
    private synchronized void registerPhoneReceiver() {
        // Listens for outgoing calls and phone state changes. Together with the flag, synchronized
        // keeps registration and unregistration paired.
        if (!phoneReceiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, filter);
            phoneReceiverRegistered = true;
        }
    }

    /**
     * 注销手机通话状态监听
     */
    private synchronized void unregisterPhoneReceiver() {
        if (phoneStateReceiver != null && phoneReceiverRegistered) {
            unregisterReceiver(phoneStateReceiver);
            phoneReceiverRegistered = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape: the player fills the parent, and the content and back areas are hidden;
            // exitFullScreenIfHidden reads that as full screen. Portrait: the player returns to
            // the height from its dimension resource, aligned to the top.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LogUtils.debug(CourseMainActivity.class.getSimpleName(),
                        "onConfigurationChanged ORIENTATION_LANDSCAPE");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                videoPlayView.setLayoutParams(params);
                videoPlayView.setFullScreen(true);
                contentContainer.setVisibility(View.GONE);
                backContainer.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.debug(CourseMainActivity.class.getSimpleName(),
                        "onConfigurationChanged ORIENTATION_PORTRAIT");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                        R.dimen.coursemain_videoplay_height));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                videoPlayView.setLayoutParams(params);
                videoPlayView.setFullScreen(false);
                backContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (LogUtils.debugEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a push message, back launches the home screen instead of the normal
        // back handling. The flag is cleared first.
        if (skipFromPush) {
            skipFromPush = false;
            ActivityNavigator.launchHome(this);
        } else {
            goBack();
        }
    }

    public void goBack() {
        handleBack(true);
    }

    /**
     * Shows the player error only when a Play is pending and no local copy is available; the
     * course id argument is not read.
     */
    private void stopPlayIfNotCached(final int courseId) {
        if (pendingActionType != null
                && pendingActionType == MainActionEvent.ActionType.Play) {
            if (!downloadedLocally)
                videoPlayView.showError();
        }
    }

}
