/*
 * Hosts the app's tabbed main screen in one content frame, polls for new-post counts while
 * resumed, and offers a retention dialog on exit. onCreate stores the static instance and fragment
 * manager, shows Home, fetches exit-forward data, schedules delayed download and session tasks,
 * and registers for EventBus events. Tab choices go from onMenuSelected (or switchMenu) to
 * showFragmentWithStack and then showFragmentWithArgs, which reuses a tagged tab fragment or adds
 * a new one to the back stack; each show then posts a delayed diamond-notice check. currentMenu,
 * pendingMenu and currentFragment are shared by the menu code, the sign-in event handlers and back
 * handling. Polling runs as a self-rescheduling chain on one Handler, started in onResume and
 * cancelled in onPause.
 */
package com.lorrorex.courser.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.search.SearchFragment;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.RequestHelper;
import com.lorrorex.courser.bean.ChangeMenuTypeEvent;
import com.lorrorex.courser.bean.ClearNewPostMessageEvent;
import com.lorrorex.courser.bean.GoToDefaultPageEvent;
import com.lorrorex.courser.bean.MenuType;
import com.lorrorex.courser.bean.NewPostMessageEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignInOtherDeviceEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.business.givediamon.bean.GiveDiamonData;
import com.lorrorex.courser.business.givediamon.contract.GiveDiamonContract;
import com.lorrorex.courser.business.givediamon.presenter.GiveDiamonPresenter;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.fragment.discover.DiscoverFragment;
import com.lorrorex.courser.fragment.main.MainFragment;
import com.lorrorex.courser.fragment.mylexue.MyLorrorexFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.fragment.teacher.TeacherListMainFragment;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.ChatRoomModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.RongCloudModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.ExitForwardData;
import com.lorrorex.courser.model.contact.PubNewMsgData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.service.LogService;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.OnlineConfigHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.TabBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import junit.framework.Assert;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements GiveDiamonContract.View, TabBar.TabSelectedListener {

    /**
     * Value of the EXTRA_FORWARD extra that makes onNewIntent switch to the Discover tab.
     */
    public static final String DISCOVER_FORWARD = "discover";
    /**
     * Value of the EXTRA_FORWARD extra that makes onNewIntent switch to the Me tab.
     */
    public static final String FORWARD_ME = "extra_me";
    /**
     * Extra key that onNewIntent reads to choose a tab for an intent delivered to the running
     * activity.
     */
    public static final String EXTRA_FORWARD = "forward";
    /**
     * The singleton instance
     */
    public static MainActivity instance;

    /**
     * Static, and assigned in onCreate; showFragmentWithArgs and clearBackStackAndShow use it
     * without a null check, so they must not run before onCreate.
     */
    private static FragmentManager fragmentManager;

    /**
     * Room id compared with the trailing number of a chat forward link in handleRetention: this
     * room goes through joinChatRoom with a trial title, while other rooms are opened directly.
     */
    public static final int TRIAL_ROOM_ID = 100000;

    /**
     * 轮询消息提醒的间隔
     */
    private static final int POLL_INTERVAL_MS = 10 * 1000;

    /**
     * Created first in onCreate; it fetches the diamond notice and handles the dialog's jump, and
     * it calls back into showGiveDiamonDialog.
     */
    GiveDiamonContract.Presenter presenter;

    private ConfirmDialog widgetHelper;
    /**
     * Set by showSignInDialog; the register button and onDestroy dismiss it.
     */
    private Dialog signInDialog;

    // 点到主页后再按一次退出
    private boolean backPressedOnce;

    // 当前选中的菜单状态
    private MenuType currentMenu;

    // 即将进入的菜单状态
    private MenuType pendingMenu;

    /**
     * Set by handleRetention just before joinChatRoom, and stored as the card name only when the
     * join succeeds.
     */
    private String pendingTitle;

    /**
     * Shown by joinChatRoom; the success and error listeners both dismiss it.
     */
    private Dialog loadingDialog = null;
    /**
     * Holds the most recently shown diamond dialog, so a new notice or a sign-out can dismiss it.
     */
    private Dialog diamondDialog = null;

    /**
     * 主界面Fragment，用来处理回退。
     */
    private BaseFragment currentFragment;

    /**
     * Set by showNewPostCount after a successful poll and cleared by clearNewPostState; other
     * screens read it through hasNewPost().
     */
    private boolean hasNewPost;

    /**
     * Latest message total from the poll; 0 after clearNewPostState.
     */
    private int newPostCount;

    /**
     * Simple class names that isMainTab treats as tabs. Back-stack entries with these names stop
     * popBackStackTo, and fragments with these names are reused by tag. SearchFragment is not
     * listed, so it is always popped and created again.
     */
    public static String[] tabFragmentNames = new String[]{
            MainFragment.class.getSimpleName(), MyLorrorexFragment.class.getSimpleName(),
            TeacherListMainFragment.class.getSimpleName(), DiscoverFragment.class.getSimpleName()};

    /**
     * Created with the activity, so its posts run on the thread that built it. Only this handler
     * carries the poll, so removeCallbacks here does not cancel tasks posted to the application's
     * main handler.
     */
    private Handler handler = new Handler();
    /**
     * A single shared instance, so that one removeCallbacks call cancels whatever poll is pending.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            checkNewMessage();
        }
    };

    /**
     * Opens the register/login screen with typeKey 14 and the first-time skip tag, then closes the
     * bind-phone dialog if it is still showing.
     */
    View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, RegisterAndLoginActivity.class);
            intent.putExtra("typeKey", 14);
            intent.putExtra("skipTag", RegisterAndLoginActivity.SKIP_TAG_FIRST);
            MainActivity.this.startActivity(intent);
            if (signInDialog != null && signInDialog.isShowing()) {
                signInDialog.dismiss();
            }
        }
    };

    /**
     * 退出确定
     */
    private DialogUtils.ConfirmCallback exitConfirmListener = new DialogUtils.ConfirmCallback() {
        // Logs the Exit event before exitApp finishes the activity.
        @Override
        public void onConfirm() {
            // 页面流失信息
            CourserApplication.getAppDelegate().onEvent("Exit");
            exitApp();
        }
    };

    /**
     * 弹框提示关闭
     */
    private DialogUtils.DismissCallback retentionListener = new DialogUtils.DismissCallback() {
        // Dismissing the exit dialog follows the server-provided forward link instead of leaving
        // the app.
        @Override
        public void onDismiss() {
            handleRetention();
        }
    };

    /**
     * Starts LogService; stopLogService below stops it with an equal intent.
     */
    public void startLogService() {
        startService(new Intent(MainActivity.this, LogService.class));
    }

    public void stopLogService() {
        stopService(new Intent(MainActivity.this, LogService.class));
    }

    //10秒之后自动进行消息轮询
    private void schedulePoll() {
        // Every retry and every repeat of the poll goes through this 10 000 ms delay.
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    /**
     * Each run either sends one GET or re-posts itself. The chain ends when the user is signed
     * out, or when handleCommonStatus consumes a response; after that only restartPolling from
     * onResume starts it again.
     */
    private void checkNewMessage() {
        if (SignInUser.getInstance().isSignIn()) {
            // When offline, no request is sent and the check is tried again in 10 s.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
            } else {
                // The session id is formatted into the poll URL, so a signed-in session is
                // required.
                String URL = String.format(ApiUrls.postNewMsgUrl, SignInUser.getInstance().getSessionId());

                Response.Listener<PubNewMsgData> listener = new Response.Listener<PubNewMsgData>() {
                    @Override
                    public void onResponse(PubNewMsgData response) {
                        // When handleCommonStatus reports the status as handled, nothing is
                        // rescheduled.
                        if (response != null && CommonResponseHandler.handleCommonStatus(MainActivity.this, response.status, response.error_info)) {

                        } else {
                            // On success, showNewPostCount stores the total and schedules the next
                            // poll itself.
                            if (response != null && response.isSeccuss()) {
                                int messageTotal = response.getMessageTotal();
                                showNewPostCount(messageTotal);
                            } else {
                                // A null or unsuccessful response retries after the normal
                                // interval.
                                schedulePoll();
                            }
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors retry after the same interval, so a server that stays
                        // down is asked every 10 s.
                        schedulePoll();
                    }
                };
                GsonRequest<PubNewMsgData> request = new GsonRequest<>(Request.Method.GET, URL, PubNewMsgData.class,
                        null, listener, errorListener);
                RequestManager.add(request, this);
            }
        }
    }

    private void clearMessageState() {
    }

    //启动直播
    private void joinChatRoom(final int chatRoomID) {
        // Shows a blocking "logging in" dialog until one of the two listeners below closes it.
        loadingDialog = DialogManager.getInstance(this).showLoading(true, "登入中...");
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            // It cannot be cancelled, so the user cannot start a second join while the request is
            // in flight.
            loadingDialog.setCancelable(false);
        }

        Response.Listener<ChatRoomModel> listener = new Response.Listener<ChatRoomModel>() {
            @Override
            public void onResponse(ChatRoomModel response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A status consumed by the common handler also closes any DialogManager loading
                // dialog and opens nothing.
                if (response != null && CommonResponseHandler.handleCommonStatus(MainActivity.this, response.status, response.error_info)) {
                    DialogManager.getInstance(MainActivity.this).dismissLoading();
                } else if (response != null) {
                    if (response.isSeccuss()) {
                        // The stored title becomes the card name before the chat room opens with
                        // the Discover skip flag.
                        GlobalData.getInstance().setCardName(pendingTitle);
                        ActivityNavigator.openChatRoomWithFlag(MainActivity.this, chatRoomID, DiscoverFragment.CHAT_SKIP_FLAG);
                    } else {
                        // STATUS_CHATROOM_BANNED and STATUS_CHATROOM_NOT_OPEN get their own
                        // messages, and the latter prefers the server's error text when there is
                        // one. Any other failure shows the no-network dialog.
                        if (response.status == ContractBase.STATUS_CHATROOM_BANNED) {
                            showErrorDialog("本聊课室不对你开放");
                        } else if (response.status == ContractBase.STATUS_CHATROOM_NOT_OPEN) {
                            showErrorDialog(TextUtils.isEmpty(response.getErrorInfo()) ? "美好时光总是短暂的，明天准时来参加哦" : response.getErrorInfo());
                        } else {
                            showNoInternetToast();
                        }
                    }
                } else {
                    showNoInternetToast();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The no-network dialog is only shown while the activity is not finishing.
                if (MainActivity.this != null && !isFinishing()) {
                    showNoInternetToast();
                }
            }
        };
        // POST form fields: uid is the chat name, rid is the room id, sid is the session id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", SignInUser.getInstance().getChatName());
        map.put("rid", String.valueOf(chatRoomID));
        map.put("sid", SignInUser.getInstance().getSessionId());

        GsonRequest<ChatRoomModel> request = new GsonRequest<ChatRoomModel>(Request.Method.POST,
                ApiUrls.chatPasswordUrl, ChatRoomModel.class, map, listener, errorListener);
        RequestManager.add(request, this);
    }

    /**
     * Only intents whose action is exactly com.lorrorex.courser.intent.action.JUMP are handed to
     * CourserUtils; other intents, and intents with no action, are ignored. onCreate and
     * onNewIntent both call this.
     */
    private void handleJumpIntent(final Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.lorrorex.courser.intent.action.JUMP")) {
            CourserUtils.handleJumpAction(this, intent);
        }
    }

    /**
     * The saved state is not read: each creation starts on Home. Because currentMenu is still null
     * at that point, onMenuSelected sets pendingMenu to Home and shows MainFragment.
     */
    private void showDefaultPage(final Bundle savedState) {
        onMenuSelected(MenuType.Home);
    }

    @Override
    public void onBackPressed() {
        // Back goes no further when the current page handles it.
        if (currentFragment != null && currentFragment.handleBackKey()) {
            return;
        }

        // While exit data with a non-empty forward link is stored, every back press opens the
        // retention dialog, and the double-press branch below is never reached.
        ExitForwardData entryItem = GlobalData.getInstance().getExitForwardData();
        if (entryItem != null && !TextUtils.isEmpty(entryItem.getForward())) {
            //show retention dialog instead of exit
            CourserApplication.getAppDelegate().onEvent("ExitRetention");
            showExitDialog();
        } else if (backPressedOnce) {
            exitApp();
        } else {
            // The first press shows a hint and arms backPressedOnce; a second press within 2000 ms
            // exits.
            ToastUtil.getInstance().show(this, getResources().getString(R.string.mainactivity_press_again_to_quite));
            CourserApplication.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Disarms the flag, so a press after 2 s counts as a first press again.
                    backPressedOnce = false;
                }
            }, 2000);
            // Set after posting; both steps run on the main thread before the reset can run.
            backPressedOnce = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built before the layout, because later delayed notice checks use it.
        super.onCreate(savedInstanceState);
        presenter = new GiveDiamonPresenter(this);
        setContentView(R.layout.activity_main_mainactivity);
        final Intent intent = getIntent();
        handleJumpIntent(intent);

        // instance and the static fragmentManager must be set before showDefaultPage, which uses
        // fragmentManager; delayed runnables and saveUserProfile use instance.
        instance = this;
        fragmentManager = getSupportFragmentManager();
        showDefaultPage(savedInstanceState);

        SignInUser.getInstance().getUserProfile();

        SharedPreferences preferences = getSharedPreferences("isNewUser", 0);
        preferences.getBoolean("new_user", false);
        // After 1 s this loads stored downloads and sends pause-all to the download service.
        showStartupPrompt();
        // After 1.3 s, if signed in, this renews the session and fetches the profile.
        recordSessionStart();

        // 获取弹出框数据
        fetchExitForwardData();

        // http token
        RongCloudModel.getInstance().getHttpToken();

        // Events posted before this registration, including any during showDefaultPage, do not
        // reach this activity.
        EventBus.getDefault().register(this);

        OnlineConfigHelper.getInstance().applyConfig(this);
    }

    /**
     * 隐藏所有栈中的Fragment
     */
    private void hideFragmentsInStack(FragmentManager fm, FragmentTransaction fragmentTransaction, int stackSize) {
        // Walks back-stack entries 0 to stackSize-1. The fragment is looked up by the entry name,
        // which equals the tag used in showFragmentWithArgs, and every visible one is hidden.
        // Entries with empty names are skipped. The caller commits the transaction.
        for (int i = 0; i < stackSize; i++) {
            String stackTag = fm.getBackStackEntryAt(i).getName();
            if (!TextUtils.isEmpty(stackTag)) {
                BaseFragment fragmentInStack = (BaseFragment) fm
                        .findFragmentByTag(stackTag);
                if (fragmentInStack != null && !fragmentInStack.isHidden()) {
                    fragmentTransaction.hide(fragmentInStack);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from staying attached to the destroyed window.
        if (signInDialog != null && signInDialog.isShowing()) {
            signInDialog.dismiss();
        }
        // Matches the registration in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        EntryCacheHelper.getInstance().resetEntryData();
    }

    /**
     * Nothing is shown for a null user. The dialog cannot be cancelled, so only the register
     * button closes it.
     */
    private void showSignInDialog(SignInUser signinUser) {
        if (signinUser != null) {
            signInDialog = DialogUtils.showBindPhoneDialog(this, registerClickListener);
            signInDialog.setCanceledOnTouchOutside(false);
            signInDialog.setCancelable(false);
        }
    }

    /**
     * A null response leaves any exit data already stored in place.
     */
    private void saveExitForwardData(ExitForwardData forwardData) {
        if (forwardData != null) {
            GlobalData.getInstance().setExitForwardData(forwardData);
        }
    }

    /**
     * A profile without a session id takes the current one before it is stored, so the stored
     * profile keeps the session used to fetch it.
     */
    private void saveUserProfile(UserProfile userProfile) {
        if (TextUtils.isEmpty(userProfile.session_id)) {
            userProfile.session_id = SignInUser.getInstance().getSessionId();
        }
        // 保存user_id
        if (!TextUtils.isEmpty(userProfile.user_id)) {
            // user_id is written to preferences only when it is non-empty; otherwise the stored id
            // stays as it was.
            UserPrefs.getInstance(instance).setUserId(userProfile.user_id);
        }
        SignInUser.getInstance().setUserProfile(userProfile);
    }


    /**
     * Forces Home without going through onMenuSelected, so pendingMenu is unchanged and no
     * analytics event is logged.
     */
    public void onEvent(ChangeMenuTypeEvent changeMenuTypeEvent) {
        currentMenu = MenuType.Home;
        showFragmentWithStack(MainFragment.class, true);
    }

    public void onEvent(SignInEvent signInEvent) {
        if (signInEvent != null) {
            // This switch on pendingMenu requires pendingMenu to be set; onCreate sets it through
            // showDefaultPage, because the first onMenuSelected(Home) call runs while currentMenu
            // is still null. After a Me selection that went to the login page, pendingMenu is
            // still Me, so a later sign-in opens MyLorrorexFragment.
            switch (pendingMenu) {
                case Me:
                    showFragmentWithStack(MyLorrorexFragment.class, true);
                    currentMenu = pendingMenu;
                    break;
                default:
                    break;
            }

            // 500 ms after sign-in, the diamond notice is checked; it only goes ahead if a resumed
            // MainFragment is current by then.
            CourserApplication.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshGiveDiamonNotice();
                }
            }, 500);
        }
    }

    /**
     * Makes the next SignInEvent open the Me page; see the switch in onEvent(SignInEvent).
     */
    public void onEvent(SignInOtherDeviceEvent event) {
        if (event != null) {
            pendingMenu = MenuType.Me;
        }
    }

    /**
     * On sign-out the diamond dialog closes, Home is shown and a clear-badge event is posted.
     */
    public void onEvent(SignOutEvent signOutEvent) {
        if (signOutEvent != null) {
            if (diamondDialog != null && diamondDialog.isShowing()) {
                diamondDialog.dismiss();
            }
            currentMenu = MenuType.Home;
            showFragmentWithStack(MainFragment.class, true);
            EventBus.getDefault().post(ClearNewPostMessageEvent.build(null));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleJumpIntent(intent);

        // Uses switchMenu, so a forward to the tab that is already current does nothing.
        if (intent != null && DISCOVER_FORWARD.equals(intent.getStringExtra(EXTRA_FORWARD))) {
            switchMenu(MenuType.Discover);
        } else if (intent != null && FORWARD_ME.equals(intent.getStringExtra(EXTRA_FORWARD))) {
            switchMenu(MenuType.Me);
        }
    }

    /**
     * Pending polls are cancelled while paused; delayed diamond checks on the main handler are
     * not.
     */
    @Override
    protected void onPause() {
        stopPolling();
        // 隐藏土司
        ToastUtil.getInstance().cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the diamond notice 100 ms after resuming.
        CourserApplication.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 显示赠送钻石
                refreshGiveDiamonNotice();
            }
        }, 100);

        // Starts a new poll at once, rather than waiting 10 s.
        restartPolling();

    }

    /**
     * Removing pending polls first keeps a single chain running even after repeated resumes.
     */
    private void restartPolling() {
        handler.removeCallbacks(pollRunnable);
        checkNewMessage();
    }

    private void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Fragment and view state are not saved; showDefaultPage rebuilds Home on recreation whatever
     * the saved bundle holds.
     */
    @Override
    public void onSaveInstanceState(final Bundle state) {
        // 不调用super，不保存状态
    }

    @Override
    public void showCourseList(final int index, final String label, final int imgNormal, final int imgSelected) {
        // No code needed here
    }

    @Override
    public void setRefreshing(boolean selected) {
    }

    /**
     * 底部菜单切换
     */
    public void switchMenu(MenuType menu) {
        // A repeated choice is dropped here, so the reselect behaviour in onMenuSelected, such as
        // GoToDefaultPageEvent, only happens on direct calls. Since a signed-out Me choice leaves
        // currentMenu on the old tab, switchMenu(Me) still goes through.
        if (currentMenu != menu) {
            onMenuSelected(menu);
        }
    }

    /**
     * Example: on Home while signed out, choosing Me sets pendingMenu to Me, opens login and
     * returns with currentMenu still Home. The SignInEvent after login then shows
     * MyLorrorexFragment and sets currentMenu to Me.
     */
    @Override
    public void onMenuSelected(MenuType menu) {
        // Choosing Discover or Me again while already on it returns at once and leaves pendingMenu
        // alone. Every other choice is recorded as pendingMenu before switching.
        if (!(currentMenu == menu && (currentMenu == MenuType.Discover || currentMenu == MenuType.Me))) {
            pendingMenu = menu;
        } else {
            return;
        }
        switch (menu) {
            case Home:
                // 已经在主页，则回到默认页
                if (currentMenu == menu) {
                    // Choosing Home again posts the reset event and still shows MainFragment again
                    // below, which reuses the existing instance.
                    EventBus.getDefault().post(GoToDefaultPageEvent.build(MainFragment.class.getSimpleName()));
                }
                showFragmentWithStack(MainFragment.class, true);
                CourserApplication.getAppDelegate().onEvent("Home");
                break;
            case Teacher:
                // 已经在该界面，则回到默认页
                if (currentMenu == menu) {
                    // Choosing Teacher again only posts the reset event; the fragment is not shown
                    // again.
                    EventBus.getDefault().post(GoToDefaultPageEvent.build(TeacherListMainFragment.class.getSimpleName()));
                } else {
                    CourserApplication.getAppDelegate().onEvent("TeacherList");
                    showFragmentWithStack(TeacherListMainFragment.class, true);
                }
                break;
            case Search:
                CourserApplication.getAppDelegate().onEvent("Search");
                showFragmentWithStack(SearchFragment.class, true);
                break;
            case Discover:
                CourserApplication.getAppDelegate().onEvent("Discover");
                showFragmentWithStack(DiscoverFragment.class, true);
                break;
            case Me:
                // 如果未登录，则进入登录页
                if (SignInUser.getInstance().isSignIn()) {
                    // Only a signed-in user gets the Me page.
                    showFragmentWithStack(MyLorrorexFragment.class, true);
                    CourserApplication.getAppDelegate().onEvent("My");
                } else {
                    // Returns before currentMenu is updated, so the previous tab stays current
                    // while pendingMenu is Me.
                    ActivityNavigator.openLoginHome(this);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for every choice except a signed-out Me.
        currentMenu = menu;
    }

    /**
     * keepBackstack false: non-tab back-stack entries above the newest tab are popped before a new
     * fragment is added.
     */
    public void showFragment(Class<? extends BaseFragment> fragment) {
        showFragmentWithStack(fragment, false);
    }

    /**
     * Returns after two commit paths: an existing tab fragment is shown in place, otherwise a new
     * instance is added with its simple name as both tag and back-stack name. Example: stack
     * [Main, Search], choose Discover for the first time: Search is popped, Main stops the walk,
     * Discover is not found, so a new DiscoverFragment is added, giving [Main, Discover].
     */
    public void showFragmentWithArgs(Class<? extends BaseFragment> fragment, Bundle args, boolean keepBackstack) {
        onBeforeFragmentSwitch();

        FragmentTransaction fragmentTransaction;
        BaseFragment existingFragment = null;
        boolean showingExisting = false;
        fragmentTransaction = fragmentManager.beginTransaction();
        int stackSize = fragmentManager.getBackStackEntryCount();
        boolean isTabFragment = isMainTab(fragment.getSimpleName());
        // Leaving the Home page for any other fragment pauses Home first, but only when
        // MainFragment is the current fragment.
        if (!MainFragment.class.getSimpleName().equalsIgnoreCase(fragment.getSimpleName())) {
            BaseFragment mainFragment = (BaseFragment) fragmentManager.findFragmentByTag(MainFragment.class.getSimpleName());
            if (mainFragment != null && currentFragment instanceof MainFragment) {
                ((MainFragment) mainFragment).pauseHome();
            }
        }
        if (isTabFragment) {
            // 把栈中除Tab的其他页面都去掉
            popBackStackTo(stackSize);
            // stackSize is the count read before the pops; popBackStack only enqueues, so entry
            // lookups still see the stack as it was.
            existingFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragment.getSimpleName());
            if (existingFragment != null) {
                // 隐藏所有栈中的Fragment
                hideFragmentsInStack(fragmentManager, fragmentTransaction, stackSize);
                // All fragments named in the back stack are hidden first, so only the chosen tab
                // stays visible.
                fragmentTransaction.show(existingFragment);
                showingExisting = true;
                EventBus.getDefault().post(RefreshDataEvent.build(fragment.getSimpleName()));
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.commitAllowingStateLoss();
            }
            // This is null when the tab does not exist yet; the add path below replaces it.
            currentFragment = existingFragment;
        }
        // Reached for non-tab fragments, and for tabs with no instance yet.
        if (!isTabFragment || !showingExisting) {
            BaseFragment baseFragment = null;
            try {
                // Needs a public no-argument constructor; if it fails, baseFragment stays null and
                // the assertion below throws.
                baseFragment = fragment.newInstance();
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
            Assert.assertNotNull(baseFragment);
            if (args != null) {
                baseFragment.setArguments(args);
            }

            // For tab fragments the pop has already been done above. Non-tab fragments only pop
            // when keepBackstack is false, and otherwise stack on top of what is there.
            if (!keepBackstack) {
                popBackStackTo(stackSize);
            }

            // The new fragment is added over the frame without hiding the fragments already there.
            fragmentTransaction.add(R.id.content_frame, baseFragment, fragment.getSimpleName());

            // Add to back stack
            fragmentTransaction.addToBackStack(fragment.getSimpleName());
            // commitAllowingStateLoss lets the switch happen after state would normally be saved;
            // onSaveInstanceState saves nothing anyway.
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = baseFragment;
        }

        // Home is refreshed each time it becomes current, whether it was just created or shown
        // again.
        if (currentFragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) currentFragment;

            mainFragment.refreshHome();
        }

        onFragmentShown(fragment);
    }

    public void showFragmentWithStack(final Class<? extends BaseFragment> fragment, boolean keepBackstack) {
        showFragmentWithArgs(fragment, null, keepBackstack);

        // The 100 ms delay means the check runs after the commit has had a chance to make the new
        // fragment current and resumed.
        CourserApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshGiveDiamonNotice();
            }
        }, 100);
    }

    /**
     * Exact, case-sensitive match against tabFragmentNames; null or empty names are never tabs.
     */
    private boolean isMainTab(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        for (String tabFragmentName : tabFragmentNames) {
            if (str.equals(tabFragmentName)) {
                return true;
            }
        }

        return false;
    }

    private void popBackStackTo(int stackSize) {
        if (fragmentManager != null) {
            // Walks from the top entry down and stops at the first tab entry, so tabs and
            // everything below them stay. Each non-tab entry costs one pop. Exceptions are
            // swallowed so the walk goes on to the next entry. A count of 0 does nothing.
            for (int i = stackSize - 1; i >= 0; i--) {
                String bfName = fragmentManager.getBackStackEntryAt(i).getName();
                if (isMainTab(bfName)) {
                    return;
                }

                try {
                    // A SearchFragment is removed with its own transaction, then its back stack
                    // entry is popped.
                    if (SearchFragment.class.getSimpleName().equals(bfName)) {
                        // A SearchFragment is removed by its own committed transaction before its
                        // entry is popped.
                        SearchFragment searchFragment = (SearchFragment) fragmentManager
                                .findFragmentByTag(bfName);
                        fragmentManager.beginTransaction().remove(searchFragment)
                                .commitAllowingStateLoss();
                        fragmentManager.popBackStack();
                    } else {
                        fragmentManager.popBackStack();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * fragment显示后的行为
     *
     * @param fragment 当前显示的fragment
     */
    private void onFragmentShown(Class<? extends BaseFragment> fragment) {
        //do nothing
    }

    private void onBeforeFragmentSwitch() {
    }

    /**
     * Pops once for each entry counted at the start, tab entries included, unlike popBackStackTo.
     * It then shows the fragment with keepBackstack false.
     */
    public void clearBackStackAndShow(final Class<? extends BaseFragment> fragment) {
        int stackSize = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < stackSize; i++) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            try {
                fragmentManager.popBackStack();
            } catch (Exception e) {
                // do nothing
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        showFragmentWithStack(fragment, false);
    }

    /**
     * Resets the badge state and tells listening screens to clear their dots. Polling keeps
     * running, so the next successful poll sets the state again.
     */
    public void clearNewPostState() {
        hasNewPost = false;
        newPostCount = 0;
        clearMessageState();
        // 清除参与者列表页面上的点点
        EventBus.getDefault().post(ClearNewPostMessageEvent.build(null));
    }

    public boolean hasNewPost() {
        return hasNewPost;
    }

    public int getNewPostCount() {
        return newPostCount;
    }

    public void onRefreshStarted() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Gives the presenter this activity as its context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    public void onRefreshCompleted() {
        // 不需要处理
    }

    /**
     * Any DialogManager loading dialog is closed first, so the alert is not hidden behind it.
     */
    private void showErrorDialog(String errorStr) {
        DialogManager.getInstance(this).dismissLoading();
        DialogUtils.showCustomAlertWithNullCheck(this, errorStr, "", null);
    }

    /**
     * If the activity is finishing, nothing is stored and the poll is not rescheduled, so the
     * chain ends.
     */
    private void showNewPostCount(int postCount) {
        if (this != null && !isFinishing()) {
            hasNewPost = true;
            newPostCount = postCount;

            // 启动定时器，继续轮询
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);

            // Sends the total to subscribers, which show it as the new-post badge.
            EventBus.getDefault().post(NewPostMessageEvent.build(null, postCount));
        }
    }

    private void showNoInternetToast() {
        showErrorDialog(this.getResources().getString(R.string.no_internet_available));
    }

    /**
     * switchMenu records Me as pendingMenu, so the SignInEvent after login opens the Me page. The
     * register/login screen is then started with the no-back tag.
     */
    public void showLoginFromMe() {
        switchMenu(MenuType.Me);
        Intent intent = new Intent(MainActivity.this, RegisterAndLoginActivity.class);
        intent.putExtra("typeKey", 14);
        intent.putExtra("skipTag", RegisterAndLoginActivity.SKIP_TAG_NO_BACK);
        startActivity(intent);
    }

    public void showExitDialog() {
        //显示退出提示框
        Dialog exitDialog = DialogUtils.showExitForwardDialog(this, getResources().getString(R.string.exit_text), getResources().getString(R.string.go_to_say_text), exitConfirmListener, retentionListener);
        // Any key that reaches the dialog, back included, shows a "cancel exit" toast and closes
        // the dialog. Returning true consumes the key, so it does not reach onBackPressed.
        exitDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                ToastUtil.getInstance().showToast(MainActivity.this, "取消退出", ToastUtil.ToastType.ATTENTION);
                dialog.dismiss();
                return true;
            }
        });
    }

    public void exitApp() {
        // 停止后台下载
        stopService(new Intent(MainActivity.this, DownloadManagerService.class));
        // Before finishing, the download service is stopped and the only-Wi-Fi playback setting is
        // reset to false.
        SettingsPrefs.getInstance(this).setOnlyWifiPlay(false);
        finish();
    }

    /**
     * Uses the stored forward link, checking prefixes in order: discover opens the Discover tab;
     * chat with a room other than TRIAL_ROOM_ID opens that room; pub opens publishing; chat with
     * the trial room joins it through joinChatRoom; anything else opens Discover. An empty link
     * also opens Discover, and missing data does nothing.
     */
    private void handleRetention() {
        // 统计留存信息
        CourserApplication.getAppDelegate().onEvent("Retention");
        // Read again at dismissal, so it reflects any data stored after the dialog was shown.
        ExitForwardData forwardData = GlobalData.getInstance().getExitForwardData();
        if (forwardData != null) {
            String forward = forwardData.getForward();
            if (!TextUtils.isEmpty(forward)) {
                if (forward.startsWith("lexuegaokao://discover")) {
                    switchMenu(MenuType.Discover);
                } else if (forward.startsWith("lexuegaokao://chat") && CourserUtils.parseLastNumber(forward) != TRIAL_ROOM_ID) {
                    // Both chat branches send a signed-out user to the login home instead of the
                    // room.
                    if (SignInUser.getInstance().isSignIn()) {
                        openChatRoomWithInfo(forwardData.getRoomInfo().room_name, forward);
                    } else {
                        ActivityNavigator.openLoginHome(this);
                    }
                } else if (forward.startsWith("lexuegaokao://pub")) {
                    openPublish();
                } else if (forward.startsWith("lexuegaokao://chat") && CourserUtils.parseLastNumber(forward) == TRIAL_ROOM_ID) {
                    // Example: if parseLastNumber gives 100000 for the link, the trial title is
                    // stored and openForward requests access to that room.
                    if (SignInUser.getInstance().isSignIn()) {
                        pendingTitle = getResources().getString(R.string.discover_get_try_title);
                        openForward(forward);
                    } else {
                        ActivityNavigator.openLoginHome(this);
                    }
                } else {
                    switchMenu(MenuType.Discover);
                }
            } else {
                switchMenu(MenuType.Discover);
            }
        }
    }

    /**
     * Checks the network before the join request; when offline, only a toast is shown.
     */
    private void openForward(String forward) {
        if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
            ToastUtil.getInstance().showToast(MainActivity.this, R.string.no_internet_available,
                    ToastUtil.ToastType.ERROR);
        } else {
            // A negative parsed id leads to no join.
            int postRid = CourserUtils.parseLastNumber(forward);
            if (postRid >= 0) {
                // 启动直播
                joinChatRoom(postRid);
            }
        }
    }

    /**
     * A non-empty room name replaces the global ChatRoomInfo before the room opens; an empty name
     * leaves the earlier info in place.
     */
    private void openChatRoomWithInfo(String roomName, String forward) {
        int roomId = CourserUtils.parseLastNumber(forward);
        if (!TextUtils.isEmpty(roomName)) {
            ChatRoomInfo roomInfo = new ChatRoomInfo();
            roomInfo.subject_name = roomName;
            GlobalData.getInstance().setChatRoomInfo(roomInfo);
        }
        if (roomId >= 0) {
            ActivityNavigator.openChatRoom(this, roomId);
        }
    }

    private void openPublish() {
        ActivityNavigator.openCafeHome(this);
    }

    /**
     * Runs once, 1 s after onCreate: stored download records are loaded, then pause-all is sent to
     * the download service through the static instance.
     */
    private void showStartupPrompt() {
        CourserApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadManager.load();
                ActivityNavigator.startDownloadAction(instance, DownloadManagerService.ACTION_PAUSE_ALL);
            }
        }, 1000);
    }

    /**
     * 延迟刷新会话并获取用户信息
     */
    private void recordSessionStart() {
        // Posted 1.3 s after onCreate. A signed-out user gets neither the session renewal nor the
        // profile fetch.
        CourserApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SignInUser.getInstance().isSignIn()) {
                    RequestHelper.sendRequest(
                            String.format(ApiUrls.renewUrl,
                                    SignInUser.getInstance().getSessionId()), instance);
                    fetchUserProfile();
                }
            }
        }, 1300);
    }

    /**
     * 获取用户信息
     */
    private void fetchUserProfile() {
        // Skipped when there is no session id, because the id is part of the profile URL.
        if (!org.apache.http.util.TextUtils.isEmpty(SignInUser.getInstance().getSessionId())) {
            Response.Listener<UserProfile> listener = new Response.Listener<UserProfile>() {
                @Override
                public void onResponse(UserProfile response) {
                    if (response != null
                            && CommonResponseHandler.handleCommonStatus(instance, response.status,
                            response.error_info)) {

                    } else {
                        // Only a successful profile is stored, and subscribers are then told
                        // through UserProfileEvent.
                        if (response != null && response.isSeccuss()) {
                            saveUserProfile(response);
                            EventBus.getDefault().post(new UserProfileEvent());
                        }
                    }
                }
            };

            // Failures are ignored and the fetch is not retried.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // do nothing
                }
            };
            String url = String.format(ApiUrls.profileUrl, SignInUser.getInstance().getSessionId());
            GsonRequest<UserProfile> request = new GsonRequest<>(Request.Method.GET, url, UserProfile.class,
                    null, listener, errorListener);
            RequestManager.add(request, this);
        }
    }

    /**
     * 获取出口信息
     */
    private void fetchExitForwardData() {
        // Fetched once from onCreate, whether or not the user is signed in. onBackPressed and
        // handleRetention read what this stores.
        String URL = ApiUrls.exitForwardUrl;

        Response.Listener<ExitForwardData> listener = new Response.Listener<ExitForwardData>() {
            @Override
            public void onResponse(ExitForwardData response) {
                if (response != null
                        && CommonResponseHandler.handleCommonStatus(instance, response.status,
                        response.error_info)) {

                } else {
                    if (response == null) {
                    } else if (response.isSeccuss()) {
                        // If the fetch fails, nothing is stored, and back press falls through to
                        // the double-press exit.
                        saveExitForwardData(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // do nothing
            }
        };
        GsonRequest<ExitForwardData> request = new GsonRequest<>(Request.Method.GET, URL, ExitForwardData.class,
                null, listener, errorListener);
        RequestManager.add(request, this);
    }

    /**
     * Null data is ignored. Each shown dialog logs BonusOffer.
     */
    @Override
    public void showGiveDiamonDialog(final GiveDiamonData data) {
        if (data != null) {
            // 上次广告弹窗还未关闭，立刻替换为新的
            if (diamondDialog != null && diamondDialog.isShowing() ) {
                // Only one diamond dialog is kept: an open one is closed before the new one is
                // stored in diamondDialog.
                diamondDialog.dismiss();
            }

            diamondDialog = DialogUtils.showImageAttentionDialog(this, data.getIcon_url() + "", data.getText_description() + "", new DialogUtils.ActionCallback() {
                @Override
                public void onAction() {
                    // The action button wraps the target link in an EntryItem, so the presenter's
                    // jump handling decides where it leads.
                    EntryItem entryItem = new EntryItem();
                    entryItem.setForward(data.getTo_url());
                    presenter.jumpTo(entryItem);
                    CourserApplication.getAppDelegate().onEvent("VideoExperience");
                }
            });

            CourserApplication.getAppDelegate().onEvent("BonusOffer");
        }
    }

    /**
     * 显示赠送钻石
     */
    private void refreshGiveDiamonNotice() {
        // The notice is only requested when a resumed MainFragment is current and the user is
        // signed in. Callers post this with a delay, so the check sees the fragment after the
        // commit that showed it.
        if (currentFragment != null && currentFragment instanceof MainFragment && currentFragment.isResumed()) {
            if (SignInUser.getInstance().isSignIn()) {
                presenter.getGiveDiamonNotice();
            }
        }
    }
}
