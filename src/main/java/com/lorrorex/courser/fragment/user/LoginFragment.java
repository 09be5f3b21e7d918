/*
 * Runs the login screen, with two paths. The first is phone-and-password login, which posts the
 * number and a hashed password and signs the user in when the reply succeeds. The second is
 * third-party login through the Umeng social SDK (WeChat, QQ, Sina Weibo). It passes control
 * through startOauth, fetchPlatformInfo, then submitThirdPartyLogin or finishLogin, and shares
 * openId, nickName, userIcon, userProfile and accountSrc between those steps. A successful login
 * stores the profile in SignInUser, fetches the chat token, posts SignInEvent and finishes the
 * host activity. onCreateView reads arguments and GlobalData before initViews, and initViews
 * registers EventBus and a package receiver that onDestroyView releases.
 */
package com.lorrorex.courser.fragment.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.ChangeMenuTypeEvent;
import com.lorrorex.courser.bean.PhoneNumEvent;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.AndroidConfig;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.TokenInfo;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.monitor.PackageChangedMonitor;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.AppInstallUtils;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag for the LogUtils.debug calls in this fragment.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private CheckBox protocolCheckBox;
    private HeadBar headBar;
    private TextView forgetPasswordTip;
    private ImageView weixinIcon, qqIcon;
    private TextView weixinTitle, qqTitle;
    /**
     * Snapshots of the two input fields, refreshed on every text change and checkbox toggle;
     * doLogin reads these rather than the fields, and submitThirdPartyLogin reuses username as the
     * user's mobile.
     */
    private String username, password;
    /**
     * Umeng controller obtained from the factory under this descriptor string; initViews adds the
     * WeChat, QQ and Sina handlers to it, and startOauth and fetchPlatformInfo use them later.
     */
    private UMSocialService umSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");
    // 第三方授权后返回的唯一标识
    private String openId;
    // 授权完成后，学生的昵称
    private String nickName;
    // 授权完成后，学生的头像
    private UserIcon userIcon;
    /**
     * Profile returned by the third-party login request and set in fetchPlatformInfo;
     * submitThirdPartyLogin, finishLogin and goToRegisterAndLogin read it. The phone login path
     * passes its profile as a parameter and leaves this field untouched, so it stays null until a
     * third-party reply succeeds.
     */
    private UserProfile userProfile;
    // 登录时的加载提示框
    private Dialog loadingDialog = null;
    /**
     * True only when both fields are non-empty and the protocol box is checked; doLogin clears it
     * while a request is in flight so repeated taps send nothing, and the reply handlers set it
     * again.
     */
    private boolean canLogin = false;
    /**
     * Set by updateLoginTypeIcons from install checks; while false, taps on the matching container
     * are ignored. Weibo has no such flag.
     */
    private boolean weixinAvailable = false;
    private boolean qqAvailable = false;
    // 三方前台授权完毕，后台等待获取信息中
    private boolean thirdPartyLoading = false;
    // 检测从后台返回到前台语句块中当前activity是否处于挂起状态
    private boolean paused = false;
    /**
     * Copy of the GlobalData flag; when true, leaving this screen opens MainActivity instead of
     * just finishing.
     */
    private boolean goToHome;
    // 第三方登录的用户是否需要绑定手机
    private boolean needMobileBind = true;

    // 是否从推送进入
    private boolean skipFromPush;

    /**
     * Taken from the "check_login" argument, default true; when it is true and no phone number can
     * be found, onCreateView sends the user to registration at once.
     */
    private boolean checkLogin = true;

    // 预填的手机号
    private String phoneNumber;

    /**
     * Name of the SharedPreferences file into which goToRegisterAndLogin writes "new_user" = true;
     * it is public, so the same file name is reachable from other classes.
     */
    public static final String NEW_USER_KEY = "isNewUser";

    private InputMethodManager inputMethodManager;

    /**
     * EventBus handler: the event key is taken as a phone number and prefilled. setText fires the
     * text watcher, so canLogin and the button are refreshed. The keyboard is shown 300 ms later
     * on the main handler, after the focus change to the password field has been processed.
     */
    public void onEvent(PhoneNumEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getEventKey())) {
            String eventKey = event.getEventKey();
            usernameInput.setText(eventKey);
            passwordInput.requestFocus();
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard();
                }
            }, 300);
        }
    }

    /**
     * Closes the host only when the registration left the user signed in; otherwise this screen
     * stays open.
     */
    public void onEvent(RegisterSuccessEvent event) {
        if (SignInUser.getInstance().isSignIn() && getHostActivity() != null && !getHostActivity().isFinishing()) {
            getHostActivity().finish();
        }
    }

    /**
     * Because this fragment is registered, it also receives the SignInEvents it posts itself in
     * handleSignIn and finishLogin. EventBus's default mode delivers them on the posting thread,
     * so the host may already be finishing when the poster reaches its own finish call. The
     * isFinishing check stops this handler from finishing a host that is already closing.
     */
    public void onEvent(SignInEvent event) {
        LogUtils.debug(TAG, "onEvent SignInEvent ");
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            LogUtils.debug(TAG, "onEvent SignInEvent finis this");
            getHostActivity().finish();
        }
    }

    /**
     * Binds the views and wires the listeners, then chooses whether the third-party row is visible
     * from the stored config. It also registers EventBus and the package receiver, which
     * onDestroyView releases, and configures the SSO handlers. The login button is left disabled
     * until the watcher or checkbox enables it.
     */
    private void initViews(ViewGroup viewGroup) {
        // Read once here. Both the Back/Left handler and handleBackKey depend on it.
        goToHome = GlobalData.getInstance().isGoToHome();

        headBar = (HeadBar) viewGroup.findViewById(R.id.login_headbar);
        usernameInput = (EditText) viewGroup.findViewById(R.id.login_username);
        passwordInput = (EditText) viewGroup.findViewById(R.id.login_password);
        loginButton = (Button) viewGroup.findViewById(R.id.login_button);
        forgetPasswordTip = (TextView) viewGroup.findViewById(R.id.login_forget_password_tip);
        weixinIcon = (ImageView) viewGroup.findViewById(R.id.login_type_weixin);
        qqIcon = (ImageView) viewGroup.findViewById(R.id.login_type_qq);
        weixinTitle = (TextView) viewGroup.findViewById(R.id.login_type_weixin_title);
        qqTitle = (TextView) viewGroup.findViewById(R.id.login_type_qq_title);

        // The prefill happens before the text watcher is attached below, so it does not
        // recalculate canLogin; the button stays disabled until the user edits a field or toggles
        // the box.
        if (!TextUtils.isEmpty(phoneNumber)) {
            usernameInput.setText(phoneNumber);
            passwordInput.requestFocus();
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard();
                }
            }, 300);
        }

        protocolCheckBox = (CheckBox) viewGroup.findViewById(R.id.register_phone_protoclo_ckb);
        // The text watcher does not fire on a checkbox toggle, so the same enable rule is repeated
        // here, using the new isChecked value.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                username = usernameInput.getEditableText().toString();
                password = passwordInput.getEditableText().toString();
                // Example: username "a", password "" and box checked leaves the button disabled;
                // filling both fields and checking the box enables it.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || !isChecked) {
                    loginButton.setEnabled(false);
                    canLogin = false;
                } else {
                    canLogin = true;
                    loginButton.setEnabled(true);
                }
            }
        });

        headBar.setOnHeadBarClickListener(headBarListener);
        loginButton.setOnClickListener(clickListener);
        forgetPasswordTip.setOnClickListener(clickListener);
        usernameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        View vLoginThird = viewGroup.findViewById(R.id.ll_third_login);
        // The third-party row is shown only when a stored AndroidConfig exists and allows it; a
        // null config hides the row.
        AndroidConfig config = CommonPrefs.getInstance(getContext()).getAndroidConfig();
        if (config != null && config.isShowThirdLogin())
        {
            vLoginThird.setVisibility(View.VISIBLE);
        }
        else
        {
            vLoginThird.setVisibility(View.GONE);
        }

        // The protocol link goes to the fragment's own onClick; the login-type containers share
        // clickListener.
        viewGroup.findViewById(R.id.register_phone_protocol_tv).setOnClickListener(this);
        viewGroup.findViewById(R.id.login_type_weixin_container).setOnClickListener(clickListener);
        viewGroup.findViewById(R.id.login_type_qq_container).setOnClickListener(clickListener);
        viewGroup.findViewById(R.id.login_type_weibo_container).setOnClickListener(clickListener);

        // Used by hideKeyboardTask to hide the keyboard.
        inputMethodManager = (InputMethodManager) getHostActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // greenrobot EventBus throws when the same subscriber registers twice, so this must run
        // once per view and be paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Registered on the host activity so that installing or removing an app refreshes the
        // WeChat and QQ icons.
        registerPackageReceiver();

        // 根据运行环境的不同添加对应的处理程序
        UMWXHandler wxHandler = new UMWXHandler(getHostActivity(), ApiConfig.sandboxEnabled ? ApiConfig.WECHAT_APP_ID :
                ApiConfig.WECHAT_PAY_APP_ID,
                ApiConfig.sandboxEnabled ? ApiConfig.WECHAT_APP_SECRET : ApiConfig.WECHAT_PAY_APP_SECRET);
        // sandboxEnabled picks which of the two WeChat app id and secret pairs is used; refresh
        // tokens are turned off for this handler.
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();

        // The QQ handler needs its app id and key plus a target URL before it is added to the SDK.
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(getHostActivity(), ApiConfig.QQ_APP_ID,
                ApiConfig.QQ_APP_KEY);
        qqHandler.setTargetUrl(ApiConfig.SHARE_URL);
        qqHandler.addToSocialSDK();

        // Weibo authorization goes through the SinaSsoHandler set on the service config, not
        // through an added handler.
        umSocialService.getConfig().setSsoHandler(new SinaSsoHandler());

        // 更新微信、QQ图标
        updateLoginTypeIcons();

        // Start disabled; only the text watcher or the checkbox listener can enable it.
        loginButton.setEnabled(false);
    }

    // ---------------------------------------------------------------------------------------------
    // OnClickListener
    // ---------------------------------------------------------------------------------------------

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are dispatched by id.
            switch (v.getId()) {
                case R.id.login_forget_password_tip:
                    ActivityNavigator.openRecoveryPassword(getHostActivity());
                    break;
                // 登录
                case R.id.login_button:
                    // onLoginClick returns early unless canLogin is set, but the analytics event
                    // is logged either way.
                    onLoginClick();
                    CourserApplication.getAppDelegate().onEvent("LogIn");
                    break;

                case R.id.login_type_weixin_container:
                    // weixin
                    if (weixinAvailable) {
                        startOauth(SHARE_MEDIA.WEIXIN);
                        CourserApplication.getAppDelegate().onEvent("WeixinAccount");
                    }

                    break;
                case R.id.login_type_qq_container:
                    // qq
                    if (qqAvailable) {
                        startOauth(SHARE_MEDIA.QQ);
                        CourserApplication.getAppDelegate().onEvent("QQAcoount");
                    }
                    break;
                case R.id.login_type_weibo_container:
                    // 微博
                    startOauth(SHARE_MEDIA.SINA);
                    CourserApplication.getAppDelegate().onEvent("WeiboAccount");
                    break;
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // HeadBarClickListener
    // ---------------------------------------------------------------------------------------------

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {

        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            // Back and Left share one of three exits: open MainActivity when goToHome is set,
            // launch home when the screen came from a push, or just finish the host.
            switch (button) {
                case Back:
                case Left:
                    // 跳转到首页
                    if (goToHome) {
                        EventBus.getDefault().post(new ChangeMenuTypeEvent());
                        Intent intent = new Intent(getHostActivity(), MainActivity.class);
                        startActivity(intent);
                        getHostActivity().finish();
                        // The global flag is cleared after navigating, so the next login screen
                        // does not also send the user home.
                        GlobalData.getInstance().setGoToHome(false);
                    } else {
                        if (skipFromPush) {
                            GlobalData.getInstance().setSkipFromPush(false);
                            // Both the global and the local flag are cleared, so a later back
                            // press or handleSignIn does not repeat the push handling.
                            skipFromPush = false;
                            ActivityNavigator.launchHome(getHostActivity());
                        } else {
                            getHostActivity().finish();
                        }
                    }
                    break;
                case Right:
                    // Right switches to registration and closes the login screen.
                    ActivityNavigator.openAccountRegister(getHostActivity());
                    getHostActivity().finish();
                    break;
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // TextWatcher
    // ---------------------------------------------------------------------------------------------

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of either field; it applies the same rule as the checkbox
            // listener but reads the box's current state.
            username = usernameInput.getEditableText().toString();
            password = passwordInput.getEditableText().toString();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || !protocolCheckBox.isChecked()) {
                loginButton.setEnabled(false);
                canLogin = false;
            } else {
                canLogin = true;
                loginButton.setEnabled(true);
            }
        }
    };

    /**
     * Status from the last failed phone login, 0 before any failure; dialogListener reads it when
     * Cancel is pressed. It is assigned after the dialog is shown, but the user can only press a
     * button later, so the value is set by then.
     */
    private int errorStatus = 0;
    /**
     * Shared by every error dialog in this fragment; only Cancel is handled, and only errorStatus
     * decides what it does.
     */
    private ConfirmDialog.OnDialogButtonListener dialogListener = new ConfirmDialog.OnDialogButtonListener() {
        @Override
        public void onButtonClick(ConfirmDialog.DialogButton button) {
            switch (button) {
                case Cancel:
                    // Only an unregistered number maps to an action on Cancel. Every other status just closes
                    // the dialog.
                    switch (errorStatus) {
                        case ContractBase.STATUS_PHONE_NUMBER_NOT_EXIST:
                            ActivityNavigator.openAccountRegister(getHostActivity());
                            break;
                    }
                    break;
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------

    /**
     * 处理登录成功后逻辑走向.
     */
    private void handleSignIn(UserProfile userProfile) {
        // The profile is stored before SignInEvent is posted, because this fragment's own handler
        // finishes the host as soon as the event arrives.
        SignInUser.getInstance().setUserProfile(userProfile);
        EventBus.getDefault().post(new SignInEvent());
        DialogManager.getInstance(getHostActivity()).dismissLoading();
        // When a previous mobile is saved, firstStart becomes true if a different number logs in.
        // For example, saved "A" and login "B" gives true, while login "A" gives false. With
        // nothing saved the flag is left alone, and in both cases the new mobile is then saved.
        if (userProfile != null && !TextUtils.isEmpty(userProfile.mobile)) {
            String mobile = UserPrefs.getInstance(getHostActivity()).getPreMobile();
            if (!TextUtils.isEmpty(mobile)) {
                GlobalData.getInstance().setFirstStart(!mobile.equals(userProfile.mobile));
            }
            UserPrefs.getInstance(getHostActivity()).setPreMobile(userProfile.mobile);
        }

        // 结束本界面
        if (getHostActivity() != null) {
            // 从推送进入时打开帖子详情
            if (skipFromPush) {
                GlobalData.getInstance().setSkipFromPush(false);
                Post selectedPost = GlobalData.getInstance().getSelectedPost();
                if (selectedPost != null) {
                    ActivityNavigator.openPostDetail(getHostActivity(), selectedPost, false);
                }
            }

            // After a sign-in on another device, MainActivity is restarted and the flag cleared
            // before the host finishes.
            if (GlobalData.getInstance().isSignInOtherDevice()) {
                startActivity(new Intent(getHostActivity(), MainActivity.class));
                GlobalData.getInstance().setSignInOtherDevice(false);
            }
            getHostActivity().finish();
        }
    }

    /**
     * Posts the hide rather than running it, so it happens after the current main-thread work.
     * Removing the task first means several calls in a row still hide the keyboard only once.
     */
    public void postHideKeyboard() {
        // Removing before posting keeps at most one pending hideKeyboardTask.
        CourserApplication.getMainHandler().removeCallbacks(hideKeyboardTask);
        CourserApplication.getMainHandler().post(hideKeyboardTask);
    }

    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The mode is compared exactly, so a window that combines the hidden state with
                // adjust flags takes the else branch. There the keyboard is hidden using the
                // password field's window token. Any exception, such as getActivity() returning
                // null after detach, is caught, and the task then does nothing.
                if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                } else {
                    passwordInput.requestFocus();
                    inputMethodManager
                            .hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                }
            } catch (Exception exception) {
            }
        }
    };

    /**
     * 开始第三方登陆.
     */
    private void startOauth(SHARE_MEDIA shareMedia) {
        // The keyboard is hidden and a loading dialog shown before the platform's authorization UI
        // takes over.
        postHideKeyboard();
        DialogManager.getInstance(getHostActivity()).showLoading(true, "处理中...");
        umSocialService.doOauthVerify(getHostActivity(), shareMedia, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // For WeChat only, the loading dialog is dismissed 1.5 s after authorization
                // starts; onComplete shows it again for the server steps.
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    CourserApplication.getMainHandler().removeCallbacks(dismissDialogTask);
                    CourserApplication.getMainHandler().postDelayed(dismissDialogTask, 1500);
                }
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                // An authorization error dismisses loading and shows a toast; the stack trace is
                // printed only when debug logging is on.
                DialogManager.getInstance(getHostActivity()).dismissLoading();
                showToastText("授权失败...", ToastUtil.ToastType.ERROR);
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    DialogManager.getInstance(getHostActivity()).showLoading(true, "处理中...");
                }
                // The bundle's "openid" key is preferred and "uid" is the fallback; whichever is
                // present becomes openId, which fetchPlatformInfo sends as the guid.
                if (value != null && value.containsKey("openid")) {
                    // 获取openid
                    openId = value.getString("openid");
                    fetchPlatformInfo(platform);
                } else if (value != null && value.containsKey("uid")) {
                    openId = value.getString("uid");
                    fetchPlatformInfo(platform);
                } else {
                    // With neither key present, authorization counts as failed; the toast is shown
                    // only while the fragment is still added.
                    DialogManager.getInstance(getHostActivity()).dismissLoading();
                    LogUtils.debug(TAG, "发生错误：" + errorStatus);
                    if (isAdded()) {
                        showToastText("授权失败...", ToastUtil.ToastType.ERROR);
                    }
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                // A cancelled authorization only removes the loading dialog, with no message.
                DialogManager.getInstance(getHostActivity()).dismissLoading();
            }
        });
    }

    private Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            // Guarded because the task can run 1.5 s after posting, when the host may be gone.
            if (getHostActivity() != null) {
                DialogManager.getInstance(getHostActivity()).dismissLoading();
                LogUtils.debug(TAG, "dismissDialog runnable running ");
            }
        }
    };

    /**
     * Fetches the chat token for a session id with a GET request. On success it connects through
     * connectRongIM and stores the token in GlobalData. A null reply and any network error are
     * ignored, so login still completes without a token.
     */
    private void fetchToken(String sessionId) {
        Response.Listener<TokenInfo> listener = new Response.Listener<TokenInfo>() {
            @Override
            public void onResponse(TokenInfo tokenInfo) {
                if (tokenInfo != null) {
                    CourserApplication.connectRongIM(tokenInfo.token);
                    GlobalData.getInstance().setToken(tokenInfo.token);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
        String url = String.format(ApiUrls.chatRongyunTokenUrl, sessionId);
        RequestManager.add(new GsonRequest<TokenInfo>(Request.Method.GET, url,
                TokenInfo.class, null, listener, errorListener), this);
    }

    private void submitThirdPartyLogin(String sessionId, String nickName, String userIcon) {
        // The fill-in-profile flag is set first, so it is set even on the early return below.
        CommonPrefs.getInstance(getHostActivity()).setFillInProfileTask(true);
        // An empty nickname goes straight to finishLogin, and no profile request is sent.
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(nickName)) {
            // An empty nickname skips the profile update, and finishLogin runs at once with
            // whatever name and icon are already held.
            finishLogin();
            return;
        }
        this.nickName = nickName;
        // 发送登录成功事件
        if (!needMobileBind) {
            // When no mobile binding is needed, the user is signed in before the profile request
            // returns, using the session id and the phone field's text as mobile.
            SignInUser.getInstance().setSessionId(sessionId);
            SignInUser.getInstance().setUserMobile(username);
            EventBus.getDefault().post(new SignInEvent());
        }
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase contractBase) {
                // Replies that arrive after the host is gone or finishing are dropped.
                if (LoginFragment.this == null || LoginFragment.this.getHostActivity() == null
                        || LoginFragment.this.getHostActivity().isFinishing()) {
                    return;
                }
                if (contractBase == null || !contractBase.isSeccuss()) {
                    // A failed profile update only removes loading; the user stays on this screen
                    // without a message.
                    dismissLoading();
                } else {
                    finishLogin();
                    if (!needMobileBind)
                        EventBus.getDefault().post(new SignInEvent());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (LoginFragment.this == null || LoginFragment.this.getHostActivity() == null
                        || LoginFragment.this.getHostActivity().isFinishing()) {
                    return;
                }
                DialogManager.getInstance(getHostActivity()).dismissLoading();
                showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };
        // this.userIcon is replaced with a fresh UserIcon on every call, even when no URL is
        // given, so finishLogin's null check then passes with an icon whose url is unset.
        this.userIcon = new UserIcon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", nickName);
        if (!TextUtils.isEmpty(userIcon)) {
            this.userIcon.url = userIcon;
            // The icon is sent as the Gson JSON of a UserIcon that holds only the URL; with no URL
            // the user_icon parameter is left out.
            params.put("user_icon", new com.google.gson.Gson().toJson(this.userIcon));
        }
        // The URL takes the session id from the userProfile field, not from the sessionId
        // parameter; fetchPlatformInfo sets that field just before calling here, so both hold the
        // same value.
        String url = String.format(ApiUrls.setProfileUrl, userProfile.session_id);
        RequestManager.add(new GsonRequest<ContractBase>(Request.Method.POST, url,
                ContractBase.class, params, listener, errorListener), this);
    }

    /**
     * Tap entry for phone login; canLogin blocks both incomplete input and a second submit while
     * one is in flight.
     */
    private void onLoginClick() {
        if (canLogin) {
            doLogin();
        }
    }

    private void doLogin() {
        // Stops when the host is gone, and shows a toast and sends nothing when there is no
        // network; canLogin is unchanged in both cases.
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(getHostActivity())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }

        // Cleared before the request so further taps are ignored until a reply or error sets it
        // again.
        canLogin = false;

        hideKeyboard();
        // The dialog is made non-cancelable, so the user cannot dismiss it while the request is
        // pending; every reply path dismisses it.
        loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, "登录中...");
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

        Response.Listener<UserProfile> listener = new Response.Listener<UserProfile>() {
            @Override
            public void onResponse(UserProfile userProfile) {
                if (LoginFragment.this == null || LoginFragment.this.getHostActivity() == null
                        || LoginFragment.this.getHostActivity().isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Re-enabled by default; a success clears it again so no second login can start
                // while the host is closing.
                canLogin = true;
                if (userProfile != null) {
                    if (userProfile.isSeccuss()) {
                        // 结束本界面
                        canLogin = false;
                        // handleSignIn finishes the host, but the token request is still queued
                        // afterwards with the new session id.
                        handleSignIn(userProfile);
                        fetchToken(userProfile.session_id);
                    } else {
                        // An unregistered number gets a two-button dialog, whose Cancel path in dialogListener
                        // opens registration.
                        if (ContractBase.STATUS_PHONE_NUMBER_NOT_EXIST == userProfile.status) {
                            if (isAdded())
                                DialogUtils.showCustomAlertWithCounts(getHostActivity(), userProfile.error_info + "", "",
                                        R.string.ok_text, R.string.login_goto_register,
                                        dialogListener);
                        } else if (ContractBase.STATUS_ACCOUNT_FORBIDDEN == userProfile.status) {//账号没有访问权限
                            if (isAdded())
                                showToast(
                                        R.string.status_account_forbidden_content,
                                        ToastUtil.ToastType.ERROR);
                        } else {
                            if (isAdded()) {
                                DialogUtils.showCustomAlertWithThreeTexts(getHostActivity(),
                                        userProfile.error_info + "",
                                        "",
                                        getResources().getString(R.string.ok_text),
                                        dialogListener);
                            }

                        }
                        // Recorded for dialogListener; the dialog buttons can only be pressed
                        // after this assignment.
                        errorStatus = userProfile.status;
                    }
                } else {
                    // 用户资料加载失败
                    showLoginFailed();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (LoginFragment.this == null || LoginFragment.this.getHostActivity() == null
                        || LoginFragment.this.getHostActivity().isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Both the locally held dialog and the DialogManager's loading are dismissed, then
                // login is allowed again.
                DialogManager.getInstance(getHostActivity()).dismissLoading();
                if (isAdded())
                    showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
                canLogin = true;
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // The raw password is not sent; it goes through CourserUtils.hashString, and the number is
        // sent as telnum.
        params.put("telnum", username);
        params.put("password", CourserUtils.hashString(password));
        // The login URL is formatted with the application's channel.
        String url = String.format(ApiUrls.loginUrl, CourserApplication.getChannel());
        RequestManager.add(new GsonRequest<UserProfile>(Request.Method.POST, url,
                UserProfile.class, params, listener, errorListener), this);
    }

    /**
     * 显示登录失败的错误提示框.
     */
    private void showLoginFailed() {
        // Used when a reply is missing or unusable; it shares dialogListener, whose Cancel action
        // still depends on the last errorStatus.
        DialogManager.getInstance(getHostActivity()).dismissLoading();
        DialogUtils.showCustomAlertWithThreeTexts(getHostActivity(),
                getResources().getString(R.string.dialog_login_failed_tip),
                "",
                getResources().getString(R.string.ok_text),
                dialogListener);
    }

    /**
     * Null-safe wrapper used by the profile-update reply.
     */
    private void dismissLoading() {
        if (getHostActivity() != null)
            DialogManager.getInstance(getHostActivity()).dismissLoading();
    }

    /**
     * Runs when a third-party profile has no mobile. It marks the user as new in the NEW_USER_KEY
     * preferences, committed synchronously, and opens RegisterAndLoginActivity in temp-session
     * mode. The profile's session id and a fixed typeKey value are passed along. The login screen
     * is not finished here.
     */
    private void goToRegisterAndLogin() {
        DialogManager.getInstance(getHostActivity()).dismissLoading();
        if (getHostActivity() != null) {
            SharedPreferences preferences = getHostActivity().getSharedPreferences(NEW_USER_KEY, Context.MODE_PRIVATE);
            Editor editAmbience = preferences.edit();
            editAmbience.putBoolean("new_user", true);
            editAmbience.commit();
            // 跳转到注册登录界面
            Intent intent = new Intent(getHostActivity(), RegisterAndLoginActivity.class);
            intent.putExtra("skipTag", RegisterAndLoginActivity.SKIP_TAG_TEMP_SESSION);
            if (userProfile != null) {
                intent.putExtra("extra_key_temp_session_id", userProfile.session_id);
            }
            intent.putExtra("typeKey", 14);
            startActivity(intent);
        }
    }

    /**
     * Second third-party step: reads the platform's user info, then posts account_src and guid to
     * the server for a profile.
     */
    private void fetchPlatformInfo(SHARE_MEDIA shareMedia) {
        // 后台取信息
        thirdPartyLoading = true;
        umSocialService.getPlatformInfo(getHostActivity(), shareMedia, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (info != null) {
                    LogUtils.info("third party login", "result:" + info.toString());
                    if (info.containsKey("nickname")) {
                        // The nickname comes from "nickname" or else "screen_name", and a null
                        // value becomes "". If neither key is present, nickName keeps its earlier
                        // value.
                        nickName = info.get("nickname") == null ? "" : info.get("nickname").toString();
                    } else if (info.containsKey("screen_name")) {
                        nickName = info.get("screen_name") == null ? "" : info.get("screen_name").toString();
                    }
                    final String iconUrl;
                    // The icon URL comes from "headimgurl" or else "profile_image_url"; with
                    // neither it is empty, and submitThirdPartyLogin then leaves user_icon out.
                    if (info.containsKey("headimgurl")) {
                        iconUrl = info.get("headimgurl") == null ? "" : info.get("headimgurl").toString();
                    } else if (info.containsKey("profile_image_url")) {
                        iconUrl = info.get("profile_image_url") == null ? "" : info.get("profile_image_url").toString();
                    } else {
                        iconUrl = "";
                    }

                    Response.Listener<UserProfile> listener = new Response.Listener<UserProfile>() {
                        @Override
                        public void onResponse(UserProfile userProfile) {
                            // The reply is handled on the main handler, so the branches below run
                            // on the main thread.
                            CourserApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null reply, a failure status or a missing session id
                                    // counts as failed, since every later step needs that session
                                    // id.
                                    if (userProfile == null || !userProfile.isSeccuss()
                                            || TextUtils.isEmpty(userProfile.session_id)) {
                                        showLoginFailed();
                                        return;
                                    }
                                    LoginFragment.this.userProfile = userProfile;
                                    // A profile without a name goes through submitThirdPartyLogin
                                    // to set the platform nickname and icon; otherwise the profile
                                    // is used as is, tagged with this login's source and screen
                                    // name.
                                    if (TextUtils.isEmpty(userProfile.name)) {
                                        submitThirdPartyLogin(userProfile.session_id, nickName, iconUrl);
                                    } else {
                                        userProfile.account_src = accountSrc;
                                        userProfile.screen_name = nickName;
                                        String mobile = userProfile.mobile;
                                        // Example: an empty mobile with needMobileBind true opens
                                        // the binding screen and does nothing else, so this screen
                                        // stays open. A non-empty mobile signs in, fetches the
                                        // token and finishes the host.
                                        if (TextUtils.isEmpty(mobile)) {
                                            goToRegisterAndLogin();
                                        }
                                        if (!needMobileBind || !TextUtils.isEmpty(mobile)) {
                                            // 结束本界面
                                            SignInUser.getInstance().setUserProfile(userProfile);
                                            fetchToken(userProfile.session_id);
                                            EventBus.getDefault().post(new SignInEvent());

                                            if (getHostActivity() != null) {
                                                getHostActivity().finish();
                                                DialogManager.getInstance(getHostActivity()).dismissLoading();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error on the third-party login removes loading and shows
                            // the network message toast.
                            DialogManager.getInstance(getHostActivity()).dismissLoading();
                            showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
                        }
                    };
                    String url = String.format(ApiUrls.thirdPartyLoginUrl, CourserApplication.getChannel());

                    // accountSrc is assigned here, after the listener is created but before the
                    // request is sent; the listener reads the field only when the reply arrives,
                    // so it sees this value.
                    if (SHARE_MEDIA.WEIXIN.equals(shareMedia)) {
                        accountSrc = "weixin";
                    } else if (SHARE_MEDIA.QQ.equals(shareMedia)) {
                        accountSrc = "qq";
                    } else if (SHARE_MEDIA.SINA.equals(shareMedia)) {
                        accountSrc = "weibo";
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("account_src", accountSrc);
                    params.put("guid", openId);
                    RequestManager.add(new GsonRequest<UserProfile>(Request.Method.POST, url, UserProfile.class, params,
                            listener, errorListener), this);
                } else {
                    // No platform info at all only removes loading, with no message.
                    DialogManager.getInstance(getHostActivity()).dismissLoading();
                }
            }
        });
    }


    /**
     * Last third-party step. When no binding is needed, the name, icon and source go straight into
     * SignInUser; otherwise they are copied into userProfile. It needs userProfile to be non-null,
     * which fetchPlatformInfo ensures before calling submitThirdPartyLogin.
     */
    private void finishLogin() {
        if (!needMobileBind) {
            if (userIcon != null) {
                SignInUser.getInstance().setUserIcon(userIcon);
            }

            if (!TextUtils.isEmpty(nickName))
                SignInUser.getInstance().setUserName(nickName);

            SignInUser.getInstance().setScreenName(nickName);
            SignInUser.getInstance().setAccountSrc(accountSrc);

            EventBus.getDefault().post(new SignInEvent());
        } else {
            if (userIcon != null) {
                userProfile.user_icon = userIcon;
            }
            if (!TextUtils.isEmpty(nickName))
                userProfile.name = nickName;
            userProfile.account_src = accountSrc;
        }
        // When the host is gone, only the data above is kept; nothing is navigated.
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        String mobile = userProfile.mobile;
        // Same outcome as in fetchPlatformInfo: an empty mobile opens binding, and only a mobile,
        // or needing no binding, completes the sign-in.
        if (TextUtils.isEmpty(mobile)) {
            goToRegisterAndLogin();
        }
        if (!needMobileBind || !TextUtils.isEmpty(mobile)) {
            // 结束本界面
            SignInUser.getInstance().setUserProfile(userProfile);
            fetchToken(userProfile.session_id);
            EventBus.getDefault().post(new SignInEvent());

            if (getHostActivity() != null) {
                getHostActivity().finish();
                // Loading is dismissed after finish; the host reference is still valid while it
                // finishes.
                DialogManager.getInstance(getHostActivity()).dismissLoading();
            }
        }
    }

    /**
     * Platform tag set in fetchPlatformInfo: "weixin", "qq" or "weibo". It is sent as account_src
     * and copied into the stored profile.
     */
    private String accountSrc;

    private void updateLoginTypeIcons() {
        // Availability is re-read on each call, so the click gates follow installs and removals.
        qqAvailable = AppInstallUtils.isQQInstalled(getHostActivity());
        weixinAvailable = AppInstallUtils.isWechatInstalled(getHostActivity());

        qqIcon.setImageResource(R.drawable.share_btn_qq_normal);
        // ImageView.setImageAlpha exists from API 16; older versions fall back to setAlpha(int).
        // Both use 255 for fully opaque and 127 for about half.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            qqIcon.setImageAlpha(qqAvailable ? 255 : 127);
        } else {
            qqIcon.setAlpha(qqAvailable ? 255 : 127);
        }
        // The title uses the same gray with a matching alpha byte, FF when available and 7f when
        // not, so text and icon fade together.
        qqTitle.setTextColor(Color.parseColor(qqAvailable ? "#FF6A6A6A" : "#7f6a6a6a"));

        weixinIcon.setImageResource(R.drawable.share_btn_weixin_normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            weixinIcon.setImageAlpha(weixinAvailable ? 255 : 127);
        } else {
            weixinIcon.setAlpha(weixinAvailable ? 255 : 127);
        }
        weixinTitle.setTextColor(Color.parseColor(weixinAvailable ? "#FF6A6A6A" : "#7f6a6a6a"));
    }

    @Override
    public void onPause() {
        // Marks that the screen left the foreground, for example to install an app.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Icons are refreshed only on a resume that follows a pause; the first resume skips this
        // because initViews has just set them.
        if (paused)
            updateLoginTypeIcons();
        paused = false;
    }

    @Override
    public void onDestroy() {
        DownloadManager.load();
        // Clears the push flag so that a later login screen does not treat itself as opened from a
        // push.
        GlobalData.getInstance().setSkipFromPush(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases what initViews registered; Android throws if unregisterReceiver is called for a
        // receiver that is not registered, so the two must stay paired.
        EventBus.getDefault().unregister(this);
        unregisterPackageReceiver();
        super.onDestroyView();
    }

    // -------------------------
    // 监听安装和卸载事件
    // -------------------------
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null context or intent is ignored.
            if (context == null || intent == null) {
                return;
            }
            LogUtils.debug("PackageChangedMonitor",
                    " packageChangedReceiver packageName=" + intent.getDataString()
                            + "action=" + intent.getAction());

            // Apk软件安装卸载监听
            if (PackageChangedMonitor.isMonitoredPackageChange(intent.getAction(), intent.getDataString())) {
                updateLoginTypeIcons();
            }
        }
    };

    private void registerPackageReceiver() {
        // Package added and removed broadcasts carry a "package:" data URI, so the filter needs
        // that scheme to match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        getHostActivity().registerReceiver(packageReceiver, intentFilter);
    }

    private void unregisterPackageReceiver() {
        getHostActivity().unregisterReceiver(packageReceiver);
    }

    /**
     * 返回时按来源跳转到主页
     */
    @Override
    public boolean handleBackKey() {
        // Back follows the same rules as the head bar's Back and Left, except that with neither
        // flag set nothing happens. It returns true every time, so the host treats the key as
        // handled.
        if (goToHome) {
            EventBus.getDefault().post(new ChangeMenuTypeEvent());
            Intent intent = new Intent(getHostActivity(), MainActivity.class);
            startActivity(intent);
            getHostActivity().finish();
            GlobalData.getInstance().setGoToHome(false);
        } else {
            if (skipFromPush) {
                GlobalData.getInstance().setSkipFromPush(false);
                skipFromPush = false;
                ActivityNavigator.launchHome(getHostActivity());
            }
        }

        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment Life Cycle
    // ---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_user_loginfragment, container, false);
        // Read before initViews, and used by the back handling, handleBackKey and handleSignIn.
        skipFromPush = GlobalData.getInstance().isSkipFromPush();
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("phone_number");
            checkLogin = bundle.getBoolean("check_login", true);
        }
        // Without a phone_number argument, the last saved mobile is used. Example: no arguments
        // and no saved mobile opens registration and finishes the activity. initViews still runs
        // on the view returned below. With check_login false, the screen stays with an empty
        // field.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = UserPrefs.getInstance(getHostActivity()).getPreMobile();
        }
        if (TextUtils.isEmpty(phoneNumber) && checkLogin) {
            ActivityNavigator.openAccountRegister(getHostActivity());
            getActivity().finish();
        }
        initViews(layout);
        return layout;
    }

    private void showSoftKeyboard() {
        // Guarded because the 300 ms delayed call can arrive after the host or the view is gone.
        if (getHostActivity() != null && passwordInput != null) {
            InputMethodManager im = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
            // hideKeyboardTask.
            im.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onClick(View v) {
        // The protocol text opens the in-app web view with the protocol title and a fixed page
        // address.
        switch (v.getId()) {
            case R.id.register_phone_protocol_tv:
                Intent intentProtocol = new Intent(getHostActivity(), CustomWebViewActivity.class);
                intentProtocol.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE", getResources().getString(R.string.view_shared_headbar_user_protocol_title));
                intentProtocol.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", "http://esfile.example/static/protocal.html");
                startActivity(intentProtocol);
                break;
        }
    }
}
