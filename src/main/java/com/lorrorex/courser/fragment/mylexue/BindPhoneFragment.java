/*
 * Binds a phone number and password to an account: either the signed-in user, or one identified by
 * a temporary session id passed in the fragment arguments. Text watchers track whether the phone,
 * password and code fields are non-empty, and they enable the submit button only when all three
 * are filled. The send-code button calls checkPhone, which checks the number's format and sends a
 * GET to the bind-telnum endpoint; a success response starts a 60-second countdown that blocks
 * further sends. The submit button calls submitBind, which validates all fields and POSTs the
 * hashed password and the code; on success, onBindSuccess stores the profile, fetches a chat token
 * and opens the main screen. onCreateView must read skipTag and the session id before calling
 * initViews, and the request methods share phoneNumber, tempSessionId, canSendCode and
 * loadingDialog.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.NavigateEvent;
import com.lorrorex.courser.bean.PhoneNumEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.TokenInfo;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.EditTextWithSeePassword;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * @desc:绑定手机号界面
 */
public class BindPhoneFragment extends BaseFragment {
    /**
     * Bundle key for the temporary session id. It is read only when skipTag is SKIP_TAG_TEMP_SESSION.
     */
    public static final String EXTRA_TEMP_SESSION_ID = "extra_key_temp_session_id";

    /**
     * These views are assigned in initViews, and every watcher and click listener below assumes
     * initViews has already run.
     */
    private EditText phoneInput, verifyCodeInput;
    private EditTextWithSeePassword passwordInput;
    private Button sendCodeButton, submitButton;
    private HeadBar headBar;

    // 申请验证码总时间
    private long countDownMillis = 60000;
    // 验证码申请计时间隔
    private long tickIntervalMillis = 1000;
    // 是否可以申请验证码的flag
    private boolean canSendCode = true;

    /**
     * phoneNumber is written by the phone watcher, by the Right head-bar button, by checkPhone and
     * by submitBind. onBindSuccess and the registered-number dialog read whichever value was
     * written last.
     */
    private String phoneNumber, password;
    /**
     * Created once in initViews with countDownMillis and tickIntervalMillis. The countdown is
     * started only by startCountDown and cancelled in onDetach.
     */
    private ResendTimer resendTimer;

    /**
     * Each flag is true only while its field is non-empty. updateSubmitState enables submit only
     * when all three are true, so any empty field disables it again.
     */
    private boolean hasPhone = false, hasPassword = false, hasVerifyCode = false;
    /**
     * Holds the loading dialog of the latest checkPhone or submitBind request. Every success and
     * error callback dismisses it if it is still showing, and onDestroyView does the same.
     */
    private Dialog loadingDialog;
    /**
     * tempSessionId stays null unless skipTag is SKIP_TAG_TEMP_SESSION. When it is non-empty, it
     * takes precedence over the signed-in session id in both request URLs and in onBindSuccess.
     */
    private String checkPhoneUrl, bindUrl, tempSessionId;
    private int skipTag;

    /**
     * Routes the send-code button to checkPhone and the reset_button (the submit button) to
     * submitBind. Other view ids fall through with no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reset_send_verify_code:// 先提示一下，再起计时
                    checkPhone();
                    break;
                case R.id.reset_button:
                    submitBind();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is tracked here. The mobile-number format is checked later, in
            // checkPhone and submitBind.
            phoneNumber = s.toString();
            if (TextUtils.isEmpty(s.toString())) {
                hasPhone = false;
            } else {
                hasPhone = true;
            }
            // While a countdown runs, canSendCode is false, so typing a number does not re-enable
            // the send button. ResendTimer.onFinish applies hasPhone once the countdown ends
            // instead.
            if (canSendCode) {
                sendCodeButton.setEnabled(hasPhone);
            }
            updateSubmitState();
        }
    };
    private TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness matters here. The required length of exactly 4 characters is enforced
            // in submitBind.
            if (TextUtils.isEmpty(s.toString())) {
                hasVerifyCode = false;
            } else {
                hasVerifyCode = true;
            }
            updateSubmitState();
        }
    };
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The stored password is the raw text. Length and the allowed-character checks happen
            // only in submitBind.
            password = s.toString();
            if (TextUtils.isEmpty(password)) {
                hasPassword = false;
            } else {
                hasPassword = true;
            }
            updateSubmitState();
        }
    };

    /**
     * Must run after skipTag is read, because the head-bar button type depends on it. It also
     * wires all watchers and listeners to the views found here.
     */
    private void initViews(ViewGroup container) {
        headBar = (HeadBar) container.findViewById(R.id.register_phone_headbar);
        // Only SKIP_TAG_NO_BACK changes the left button type; every other value keeps the layout's
        // default.
        if (skipTag == RegisterAndLoginActivity.SKIP_TAG_NO_BACK) {
            headBar.setLeftButtonType(0);
        }
        phoneInput = (EditText) container.findViewById(R.id.reset_phone_number);
        passwordInput = (EditTextWithSeePassword) container.findViewById(R.id.reset_password_input);
        submitButton = (Button) container.findViewById(R.id.reset_button);
        verifyCodeInput = (EditText) container.findViewById(R.id.reset_verify_code_input);
        sendCodeButton = (Button) container.findViewById(R.id.reset_send_verify_code);

        phoneInput.addTextChangedListener(phoneWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);

        headBar.setTitle(getResources().getString(R.string.mylexueactivity_bind_phone_title));

        // Submit starts disabled because the watchers fire only on text changes, so the three
        // flags begin false until the user types.
        setSubmitEnabled(false);
        // With 60000 ms total and a 1000 ms interval, the timer ticks about once per second for a
        // minute.
        resendTimer = new ResendTimer(countDownMillis, tickIntervalMillis);
        passwordInput.setDrawables(getResources().getDrawable(R.drawable.register_password_invisible_icon),
                getResources().getDrawable(R.drawable.register_password_visible_icon));

        submitButton.setText("确认");

        sendCodeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Drives the resend countdown. onTick keeps the send button disabled and shows the seconds
     * left. onFinish restores the resend label, re-enables the button only if a phone number is
     * present, and sets canSendCode so checkPhone works again.
     */
    private class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(R.string.register_verify_resend);
            sendCodeButton.setEnabled(hasPhone);
            canSendCode = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-disabled on every tick, so a watcher or another path cannot leave the button
            // enabled mid-countdown.
            sendCodeButton.setEnabled(false);
            // Integer division truncates: 42500 ms remaining shows 42, and anything below 1000 ms
            // shows 0.
            sendCodeButton.setText(String.format(getResources().getString(R.string.register_verify_resend_tip),
                    millisUntilFinished / 1000));
        }
    }

    /**
     * Left logs an "Unbind" event and finishes the host activity without binding. Right shows a
     * confirmation dialog with the current number, and only Ok goes on to checkPhone.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton btn) {
            switch (btn) {
                case Left: {
                    eventTracker.onEvent("Unbind");
                    getHostActivity().finish();
                    break;
                }
                case Right: {
                    // Read straight from the field so the confirmation message shows exactly what
                    // is typed now.
                    phoneNumber = phoneInput.getEditableText().toString();
                    DialogUtils.showCustomAlertWithFourTexts(getHostActivity(),
                            getResources().getString(R.string.dialog_confirm_phone_title),
                            String.format(getResources().getString(R.string.dialog_confirm_phone_msg), phoneNumber),
                            getResources().getString(R.string.ok_text_1),
                            getResources().getString(R.string.cancel_text),
                            new ConfirmDialog.OnDialogButtonListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog.DialogButton btn) {
                                    switch (btn) {
                                        case Cancel:
                                            break;
                                        case Ok:
                                            checkPhone();
                                            break;
                                    }
                                }
                            });
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs only after a successful bind response. It picks the session id for the returned
     * profile, stores the profile and the mobile number, starts the token fetch, posts
     * SignInEvent, and then replaces the host with the main screen.
     */
    private void onBindSuccess(UserProfile userProfile) {
        // commit() writes synchronously, so the new_user flag in the isNewUser preferences is
        // false before navigation happens.
        getHostActivity().getSharedPreferences("isNewUser", 0).edit().putBoolean("new_user", false).commit();
        showToast(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);

        // With a temporary session, the new profile adopts that session id. Otherwise the user was
        // already signed in, so the current session id is kept and only the stored mobile number
        // is updated.
        if (!TextUtils.isEmpty(tempSessionId)) {
            userProfile.session_id = tempSessionId;
        } else { // 用户已经登录，只设置了手机
            userProfile.session_id = SignInUser.getInstance().getSessionId();
            SignInUser.getInstance().setUserMobile(phoneNumber);
        }

        // Stored after session_id is set, so the saved profile carries the chosen session.
        SignInUser.getInstance().setUserProfile(userProfile);

        UserPrefs.getInstance(getHostActivity()).setPreMobile(phoneNumber);

        // The token request is asynchronous and tagged with this fragment, while the code below
        // finishes the host activity right away.
        fetchToken(userProfile.session_id);

        EventBus.getDefault().post(new SignInEvent());
        // Navigation and finish run only when a host activity is returned at this point.
        if (getHostActivity() != null) {
            ActivityNavigator.openMainForward(getHostActivity(), null);
            getHostActivity().finish();
        }
    }

    /**
     * Formats the chat-token URL with the given session id and sends a GET. A non-null response
     * both connects the application's chat client and stores the token globally. The error
     * listener does nothing, so a failed fetch leaves the global token as it was.
     */
    private void fetchToken(String session_id) {
        Response.Listener<TokenInfo> listener = new Response.Listener<TokenInfo>() {
            @Override
            public void onResponse(TokenInfo response) {
                handleTokenInfo(response);
            }

            public void handleTokenInfo(TokenInfo response) {
                if (response != null) {
                    CourserApplication.connectRongIM(response.token);
                    GlobalData.getInstance().setToken(response.token);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        String urlf = String.format(ApiUrls.chatRongyunTokenUrl, session_id);
        GsonRequest<TokenInfo> qRequest = new GsonRequest<TokenInfo>(Request.Method.GET, urlf, TokenInfo.class, null,
                listener, errorListener);
        RequestManager.add(qRequest, this);
    }

    /**
     * Enabled shows a fully opaque background (alpha 255) with white text. Disabled uses alpha
     * 127, roughly half transparent, with a pale text colour, and also blocks clicks.
     */
    private void setSubmitEnabled(boolean enable) {
        if (enable) {
            submitButton.getBackground().setAlpha(255);
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setEnabled(true);
        } else {
            submitButton.getBackground().setAlpha(127);
            submitButton.setTextColor(Color.parseColor("#C6E3F7"));
            submitButton.setEnabled(false);
        }
    }

    private void updateSubmitState() {
        // 判断输入后，是否需要改变登录按钮颜色，以提示用户可以点击或不可以点击
        boolean enableSubmit = hasPhone && hasPassword && hasVerifyCode;
        setSubmitEnabled(enableSubmit);
    }

    /**
     * Hides the keyboard first, then does nothing at all while a countdown runs (canSendCode is
     * false), so repeated taps during the 60 seconds are silently ignored.
     */
    private void checkPhone() {
        postHideKeyboard();
        if (canSendCode) {
            phoneNumber = phoneInput.getText().toString();
            // Both an empty field and a number rejected by StringUtils.isMobileNumber lead to the
            // same format-error toast, and no request is sent.
            if (!TextUtils.isEmpty(phoneNumber) && StringUtils.isMobileNumber(phoneNumber)) {

                loadingDialog = DialogUtils.showLoadingDialog(hostActivity, false);

                Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                    @Override
                    public void onResponse(ContractBase response) {
                        handleContractBase(response);
                    }

                    // Checks run in order: the shared status handler first, and if it handles the
                    // status nothing else happens. Then success starts the countdown, then the
                    // not-registered, bad-parameter and already-registered statuses get their own
                    // responses. Any other status shows the server's error_info.
                    public void handleContractBase(final ContractBase contractBase) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // A null parsed body shows the generic failure toast instead of any status
                        // message.
                        if (contractBase != null) {
                            if (contractBase != null && CommonResponseHandler.handleCommonStatus(getHostActivity(),
                                    contractBase.status, contractBase.error_info)) {
                                // 通用的处理
                            } else if (contractBase.isSeccuss()) {
                                startCountDown();
                            } else if (ContractBase.STATUS_PHONE_NUMBER_NOT_EXIST == contractBase.status) {
                                showToast(R.string.dialog_login_failed_not_reg_tip, ToastUtil.ToastType.ERROR);
                            } else if (ContractBase.STATUS_PARAM_VALUE_ERROR == contractBase.status) {
                                showToast(R.string.bind_phone_matcher_error_tip, ToastUtil.ToastType.ERROR);
                            } else if (ContractBase.STATUS_PHONE_NUMBER_REGISTERED == contractBase.status) {
                                // Uses a fixed message when the server sends no error_info.
                                String error_info = TextUtils.isEmpty(contractBase.error_info) ? "该手机号码已注册" : contractBase.error_info;
                                // Ok clears the stored profile, posts the number in a
                                // PhoneNumEvent, finishes the host and posts an AllCourse navigate
                                // event. Cancel empties the phone field and focuses it for a new
                                // number.
                                DialogUtils.showCustomAlertWithFourTexts(getHostActivity(), "", error_info, "手机登录", "更改号码",
                                        new ConfirmDialog.OnDialogButtonListener() {

                                            @Override
                                            public void onButtonClick(ConfirmDialog.DialogButton btn) {
                                                switch (btn) {
                                                    case Ok: {
                                                        SignInUser.getInstance().clearUserProfile();
                                                        EventBus.getDefault().post(PhoneNumEvent.build(phoneNumber));
                                                        getHostActivity().finish();
                                                        EventBus.getDefault().post(NavigateEvent.build("", NavigateEvent.ActionType.AllCourse));
                                                        break;
                                                    }
                                                    case Cancel: {
                                                        if (phoneInput != null) {
                                                            phoneInput.setText("");
                                                            phoneInput.requestFocus();
                                                            // The keyboard request is posted 200 ms later on the
                                                            // main handler rather than shown immediately.
                                                            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    showKeyboard();
                                                                }
                                                            }, 200L);
                                                        }
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showToast(contractBase.error_info, ToastUtil.ToastType.ERROR);
                            }
                        } else {
                            showCommonError();
                        }
                    }
                };

                // Network or HTTP failure: the loading dialog is dismissed and a toast built from
                // the VolleyError by ErrorMessages is shown. The countdown is not started.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
                    }
                };
                // The same precedence as onBindSuccess: a non-empty temporary session id wins,
                // otherwise the signed-in user's session id is used.
                String session_id = !TextUtils.isEmpty(tempSessionId) ? tempSessionId : SignInUser.getInstance().getSessionId();
                // The format arguments go in the order phone number, then session id.
                checkPhoneUrl = String.format(ApiUrls.bindTelnumUrl, phoneNumber, session_id);

                if (!TextUtils.isEmpty(checkPhoneUrl)) {
                    GsonRequest<ContractBase> qRequest = new GsonRequest<ContractBase>(Request.Method.GET, checkPhoneUrl,
                            ContractBase.class, null, listener, errorListener);
                    RequestManager.add(qRequest, this);
                }

            } else {
                ToastUtil.getInstance().show(hostActivity, "手机号格式错误", ToastUtil.ToastType.ERROR);
            }
        }
    }

    /**
     * Validates in order phone, password, code. The first failure shows one toast and stops, so no
     * request is made. Only input that passes all three checks reaches the POST, whose response is
     * routed through the same status handling as checkPhone.
     */
    private void submitBind() {

        Response.Listener<UserProfile> listener = new Response.Listener<UserProfile>() {
            @Override
            public void onResponse(UserProfile response) {
                handleUserProfile(response);
            }

            public void handleUserProfile(UserProfile response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // A null body gives the generic failure toast. Statuses handled by
                // CommonResponseHandler get no further handling here.
                if (response != null) {
                    if (!CommonResponseHandler.handleCommonStatus(getHostActivity(), response.status,
                            response.error_info)) {
                        if (response.isSeccuss()) {
                            onBindSuccess(response);
                        } else if (ContractBase.STATUS_PHONE_NUMBER_NOT_EXIST == response.status) {
                            showToast(R.string.dialog_login_failed_not_reg_tip, ToastUtil.ToastType.ERROR);
                        } else if (ContractBase.STATUS_PARAM_VALUE_ERROR == response.status) {
                            showToast(R.string.bind_phone_matcher_error_tip, ToastUtil.ToastType.ERROR);
                        } else {
                            showToast(response.error_info, ToastUtil.ToastType.ERROR);
                        }
                    }
                } else {
                    showCommonError();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };

        // Fields are re-read here rather than trusting the watcher copies, so the values sent
        // match what is on screen.
        phoneNumber = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();

        if (!TextUtils.isEmpty(phoneNumber) && StringUtils.isMobileNumber(phoneNumber)) {// 手机验证
            // The password must be 6 to 18 characters inclusive and pass StringUtils.isAcceptable.
            // For example, a 5-character or a 19-character password shows the password-format
            // toast.
            if (!TextUtils.isEmpty(password)
                    && StringUtils.isAcceptable(password)
                    && (password.length() >= 6 && password.length() <= 18)) {
                // The code must be exactly 4 characters. For example, "123" or "12345" gives the
                // code-error toast without contacting the server.
                if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() == 4) {

                    loadingDialog = DialogUtils.showLoadingDialog(hostActivity, false);

                    eventTracker.onEvent("BindConfirm");

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The password enters the POST body only after CourserUtils.hashString. The
                    // verification code is sent as typed.
                    params.put("password", CourserUtils.hashString(password));
                    params.put("verify_code", verifyCode);
                    // The session id is chosen the same way as in checkPhone and placed into the
                    // bind URL.
                    String temp = !TextUtils.isEmpty(tempSessionId) ? tempSessionId : SignInUser.getInstance().getSessionId();
                    bindUrl = String.format(ApiUrls.registerV2BindUrl, temp);
                    if (!TextUtils.isEmpty(bindUrl)) {
                        GsonRequest<UserProfile> qRequest = new GsonRequest<UserProfile>(Request.Method.POST, bindUrl,
                                UserProfile.class, params, listener, errorListener);
                        RequestManager.add(qRequest, this);
                    }

                } else {
                    ToastUtil.getInstance().show(hostActivity, "验证码错误", ToastUtil.ToastType.ERROR);
                }
            } else {
                ToastUtil.getInstance().show(hostActivity, "密码格式错误", ToastUtil.ToastType.ERROR);
            }
        } else {
            ToastUtil.getInstance().show(hostActivity, "手机号格式错误", ToastUtil.ToastType.ERROR);
        }
    }

    /**
     * Called only after a successful check response. Setting canSendCode to false makes checkPhone
     * a no-op and stops the phone watcher from re-enabling the send button until onFinish.
     */
    private void startCountDown() {
        resendTimer.start();
        canSendCode = false;
    }

    /**
     * Shared fallback toast for the case where a response body parses to null.
     */
    private void showCommonError() {
        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_resetphonefragment, container, false);
        // getArguments() must not be null, and it must contain skipTag. The temporary session id
        // is read only when skipTag is SKIP_TAG_TEMP_SESSION, and in every other case it stays null.
        skipTag = getArguments().getInt("skipTag");
        if (skipTag == RegisterAndLoginActivity.SKIP_TAG_TEMP_SESSION) {
            tempSessionId = getArguments().getString(EXTRA_TEMP_SESSION_ID);
        }
        // Runs after skipTag is set, because initViews reads it.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a still-showing loading dialog when the view goes away, so it does not stay on
        // screen with no view behind it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        // Cancels the countdown so no further onTick or onFinish calls touch sendCodeButton after
        // detach.
        resendTimer.cancel();
        super.onDetach();
    }

    /**
     * Requests the soft keyboard for the phone field with SHOW_FORCED. It does nothing if the
     * phone field has not been created.
     */
    private void showKeyboard() {
        if (phoneInput != null) {
            InputMethodManager inputManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Hides the keyboard only when the window's soft-input mode is not SOFT_INPUT_STATE_HIDDEN,
     * focusing the phone field first. Any exception, for example from a missing activity, is
     * caught and ignored.
     */
    private Runnable hideKeyboardTask = new Runnable() {
        public void run() {
            try {
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    InputMethodManager input = (InputMethodManager) hostActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    phoneInput.requestFocus();
                    input.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                }
            } catch (Exception e) {

            }
        }
    };

    public void postHideKeyboard() {
        // Removing the pending copy before posting keeps at most one hide task queued, however
        // often this is called.
        CourserApplication.getMainHandler().removeCallbacks(hideKeyboardTask);
        CourserApplication.getMainHandler().post(hideKeyboardTask);
    }

    @Override
    public void onResume() {
        // Each resume schedules showKeyboard 300 ms later. The task is not removed anywhere, so it
        // also runs if the fragment pauses within that delay.
        CourserApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 300);
        super.onResume();
    }
}
