/*
 * Registers a new account with a phone number, an SMS verification code, a password and an
 * optional inviter id. Three text watchers and the protocol checkbox update flags, and
 * updateButtonState enables the register button only when all four conditions hold. The send-code
 * button calls requestVerifyCode; on success, VerifyCodeTimer keeps resending blocked for a minute
 * through canSendCode. The register button calls submitRegistration, which checks every field
 * again, POSTs the hashed password and, on success, stores the profile, sets guide preferences,
 * posts RegisterSuccessEvent and opens the register guide. pushData, read from online config, can
 * add a gift image that opens a web page.
 */
package com.lorrorex.courser.fragment.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.NavigateEvent;
import com.lorrorex.courser.bean.PhoneNumEvent;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.RegisterPushData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.OnlineConfigHelper;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.EditTextWithSeePassword;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneInput;
    private EditText inviterInput;
    private Button registerButton;
    private EditTextWithSeePassword passwordInput;
    private EditText verifyCodeInput;
    private Button sendCodeButton;
    private CheckBox protocolCheckBox;
    private String phone;
    private String verifyCode;
    /**
     * Sixty seconds of resend lockout, ticking once per second; together these give
     * VerifyCodeTimer about sixty onTick calls.
     */
    private long countDownMillis = 60 * 1000;
    private long tickIntervalMillis = 1 * 1000;
    /**
     * False from startCountDown until VerifyCodeTimer.onFinish; requestVerifyCode returns early
     * and the phone watcher leaves the send button alone while it is false.
     */
    private boolean canSendCode = true;
    private VerifyCodeTimer countDownTimer;
    private boolean phoneFilled = false;
    private boolean passwordFilled = false;
    private boolean verifyCodeFilled = false;
    private String password;
    private HeadBar headBar;
    private Dialog loadingDialog;
    private ImageView giftImageView;
    /**
     * Parsed from online config in onCreate and again in onResume while it is still null; it is
     * null when nothing could be parsed.
     */
    private RegisterPushData pushData;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Left:
                    CourserApplication.getAppDelegate().onEvent("AbandonRegist");
                    getHostActivity().finish();
                    break;
                case Right:
                    ActivityNavigator.openLoginCheck(getHostActivity(), false);
                    getHostActivity().finish();
                    break;
            }
        }
    };

    private void initViews(ViewGroup view) {
        headBar = (HeadBar) view.findViewById(R.id.register_phone_headbar);
        phoneInput = (EditText) view.findViewById(R.id.register_phone_number);
        protocolCheckBox = (CheckBox) view.findViewById(R.id.register_phone_protoclo_ckb);
        registerButton = (Button) view.findViewById(R.id.register_button);
        passwordInput = (EditTextWithSeePassword) view.findViewById(R.id.register_setting_password_input);
        verifyCodeInput = (EditText) view.findViewById(R.id.register_verify_code_input);
        sendCodeButton = (Button) view.findViewById(R.id.register_send_verify_code);
        inviterInput = (EditText) view.findViewById(R.id.register_inviter_id_input);
        giftImageView = (ImageView) view.findViewById(R.id.view_user_gift_ImgView);
        // Starts disabled because every flag starts false and the checkbox state is only read when
        // something changes.
        setRegisterButtonEnabled(false);
        // Created once per view. onDetach cancels it so its callbacks stop touching the buttons.
        countDownTimer = new VerifyCodeTimer(countDownMillis, tickIntervalMillis);
        passwordInput.setDrawables(getResources().getDrawable(R.drawable.register_password_invisible_icon), getResources().getDrawable(R.drawable.register_password_visible_icon));
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);
        view.findViewById(R.id.register_phone_protocol_tv).setOnClickListener(this);
        // onCreate runs before this, so pushData is already parsed here. The click listener is
        // only attached when forward is non-empty, which is why the gift case in onClick can read
        // pushData.data.forward.
        if (pushData != null && pushData.data != null) {
            ImageLoaderHelper.getInstance().displayImage(giftImageView, pushData.data.imageUrl, 0);
            if (!android.text.TextUtils.isEmpty(pushData.data.forward)) {
                giftImageView.setOnClickListener(this);
            }
        }
        // Ticking or unticking the protocol box re-runs the same four-way check as the text
        // watchers.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateButtonState();
            }
        });
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                phoneFilled = false;
            } else {
                phoneFilled = true;
            }
            // During a countdown the timer owns the send button's enabled state, so typing cannot
            // re-enable it early.
            if (canSendCode) {
                sendCodeButton.setEnabled(phoneFilled);
            }
            updateButtonState();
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
            if (TextUtils.isEmpty(s.toString())) {
                verifyCodeFilled = false;
            } else {
                verifyCodeFilled = true;
            }
            updateButtonState();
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
            password = s.toString();
            if (TextUtils.isEmpty(password)) {
                passwordFilled = false;
            } else {
                passwordFilled = true;
            }
            updateButtonState();
        }
    };

    /**
     * The profile is stored before RegisterSuccessEvent is posted so subscribers see the new user;
     * the host is finished last, after the guide activity has been started.
     */
    private void onRegisterSuccess(UserProfile profile) {
        SignInUser.getInstance().setUserProfile(profile);
        CommonPrefs.getInstance(getHostActivity()).setFillInProfileTask(true);
        EventBus.getDefault().post(new RegisterSuccessEvent());
        ActivityNavigator.openRegisterGuide(getHostActivity());
        CommonPrefs.getInstance(getHostActivity()).setShowUserGuide(true);
        getHostActivity().finish();
    }

    private void showErrorMessage(String errorInfo) {
        showToast(errorInfo, ToastUtil.ToastType.ERROR);
    }

    private void setRegisterButtonEnabled(boolean enabled) {
        if (enabled) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
    }

    /**
     * The keyboard is hidden even when the call returns early because a countdown is running or
     * the phone number is invalid.
     */
    private void requestVerifyCode() {
        hideSoftKeyboard();
        if (!canSendCode) {
            return;
        }
        phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            ToastUtil.getInstance().showToast(hostActivity, "手机号格式错误", ToastUtil.ToastType.ERROR);
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(hostActivity, false);
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // The dialog is dismissed before the host check, so it is closed even when the
                // rest of the reply is ignored.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (RegisterFragment.this == null || getHostActivity() == null || getHostActivity().isFinishing()) {
                    return;
                }
                if (response != null) {
                    // Only a success starts the countdown. A failed or unanswered request leaves
                    // canSendCode true, so the user can try again at once.
                    if (response.isSeccuss()) {
                        startCountDown();
                    } else if (ContractBase.STATUS_PHONE_NUMBER_REGISTERED == response.status) {
                        DialogUtils.showCustomAlertWithFourTexts(getHostActivity(), "", "该手机号码已注册", "手机登录", "更改号码", new ConfirmDialog.OnDialogButtonListener() {
                            @Override
                            public void onButtonClick(ConfirmDialog.DialogButton button) {
                                switch (button) {
                                    case Ok:
                                        getHostActivity().finish();
                                        EventBus.getDefault().post(PhoneNumEvent.build(phone));
                                        EventBus.getDefault().post(NavigateEvent.build("", NavigateEvent.ActionType.AllCourse));
                                        break;
                                    case Cancel:
                                        if (phoneInput != null) {
                                            phoneInput.setText("");
                                            phoneInput.requestFocus();
                                            // The keyboard request is posted to the main handler
                                            // 200 ms later, so it runs after this dialog click
                                            // handler has returned.
                                            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSoftKeyboard();
                                                }
                                            }, 200);
                                        }
                                        break;
                                }
                            }
                        });

                    } else {
                        showErrorMessage(response.error_info);
                    }
                } else {
                    showRequestFailed();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (RegisterFragment.this == null || getHostActivity() == null || getHostActivity().isFinishing()) {
                    return;
                }
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };
        // The phone number and the app channel are placed in the URL template, and the request is
        // a GET with no body parameters.
        String appUrl = String.format(ApiUrls.registerV2TelnumUrl, phone, CourserApplication.getChannel());
        GsonRequest<ContractBase> gsonRequest = new GsonRequest<ContractBase>(
                Request.Method.GET, appUrl, ContractBase.class, null, listener, errorListener);
        RequestManager.add(gsonRequest, this);
    }

    private void showRequestFailed() {
        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
    }

    private void updateButtonState() {
        // For example, with phone and password filled, a code typed and the box unchecked, the
        // result is false and the button stays disabled.
        boolean enabled = phoneFilled && passwordFilled && verifyCodeFilled && protocolCheckBox.isChecked();
        setRegisterButtonEnabled(enabled);
    }

    /**
     * The fields are read again here instead of trusting the watcher flags, because the flags only
     * record non-empty text and not valid formats.
     */
    private void submitRegistration() {
        phone = phoneInput.getText().toString();
        verifyCode = verifyCodeInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();
        if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
            ToastUtil.getInstance().showToast(hostActivity, "手机号格式错误", ToastUtil.ToastType.ERROR);
            return;
        } else if (TextUtils.isEmpty(password) || !StringUtils.isAcceptable(password) || password.length() < 6 || password.length() > 18) {
            ToastUtil.getInstance().showToast(hostActivity, "密码格式错误", ToastUtil.ToastType.ERROR);
            return;
        } else if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 4) {
            ToastUtil.getInstance().showToast(hostActivity, "验证码错误", ToastUtil.ToastType.ERROR);
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(hostActivity, false);
        Response.Listener<UserProfile> listener = new Response.Listener<UserProfile>() {
            @Override
            public void onResponse(UserProfile response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response != null && response.isSeccuss()) {
                    onRegisterSuccess(response);
                } else if (response == null || !CommonResponseHandler.handleCommonStatus(getHostActivity(), response.status, response.error_info)) {
                    showErrorMessage(response != null ? response.error_info : "注册失败");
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
        Map<String, String> params = new HashMap<>();
        // Only the hashed password is sent. The inviter parameter is left out entirely when that
        // field is empty.
        params.put("password", CourserUtils.hashString(password));
        if (!TextUtils.isEmpty(inviterInput.getText().toString())) {
            params.put("inviter", inviterInput.getText().toString());
        }
        // The verification code and the channel go into the URL template; the password and inviter
        // travel as POST parameters.
        String appUrl = String.format(ApiUrls.registerV2LoginUrl, verifyCode, CourserApplication.getChannel());
        GsonRequest<UserProfile> gsonRequest = new GsonRequest<UserProfile>(
                Request.Method.POST, appUrl, UserProfile.class, params, listener, errorListener);
        RequestManager.add(gsonRequest, this);
    }

    /**
     * The timer starts before canSendCode is cleared. Its first onTick then disables the send
     * button and shows the remaining seconds.
     */
    private void startCountDown() {
        countDownTimer.start();
        canSendCode = false;
    }

    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
    }

    public void hideSoftKeyboard() {
        // Any pending hide task is removed before posting, so repeated calls leave at most one
        // task queued.
        CourserApplication.getMainHandler().removeCallbacks(hideKeyboardTask);
        CourserApplication.getMainHandler().post(hideKeyboardTask);
    }

    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            try {
                // If the window is already set to keep the keyboard hidden, nothing is done.
                // Otherwise the phone field takes focus so its window token can be used to hide
                // the keyboard.
                int softInputMode = getActivity().getWindow().getAttributes().softInputMode;
                if (softInputMode != android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    phoneInput.requestFocus();
                    imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);//隐藏键盘
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public boolean handleBackKey() {
        // Logs the abandon event whenever the back key reaches this screen. Returning false leaves
        // the back handling to the host.
        CourserApplication.getAppDelegate().onEvent("AbandonRegist");
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user_registerfragment, container, false);
        {
            initViews(view);
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Cancelling first stops onTick and onFinish from updating sendCodeButton after the
        // fragment has left its activity.
        countDownTimer.cancel();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_send_verify_code:
                requestVerifyCode();
                break;
            case R.id.register_button:
                if (protocolCheckBox.isChecked()) {
                    submitRegistration();
                    // The RegistDone event is logged after submitRegistration returns, even when a
                    // validation check stopped it from sending.
                    CourserApplication.getAppDelegate().onEvent("RegistDone");
                } else {
                    showToast("请阅读并同意示例用户使用协议", ToastUtil.ToastType.ERROR);
                }
                break;
            case R.id.view_user_gift_ImgView:
                Intent intent = new Intent(getHostActivity(), CustomWebViewActivity.class);
                intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", pushData.data.forward);
                startActivity(intent);
                break;
            case R.id.register_phone_protocol_tv:
                Intent webActivityIntent = new Intent(getHostActivity(), CustomWebViewActivity.class);
                webActivityIntent.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE", getResources().getString(R.string.view_shared_headbar_user_protocol_title));
                // The protocol page opens in the in-app web view with the protocol title from
                // resources.
                webActivityIntent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", "http://files.example/static/protocal.html");
                startActivity(webActivityIntent);
                break;
        }
    }

    /**
     * Counts down the resend lockout on the send-code button, using the fragment's fields for its
     * state.
     */
    private class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(R.string.register_verify_resend);
            // Resending becomes possible again, but the button is only enabled if the phone field
            // currently has text.
            sendCodeButton.setEnabled(phoneFilled);
            canSendCode = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            // The remaining time is shown in whole seconds by integer division. For example, 45500
            // ms left shows 45.
            sendCodeButton.setText(String.format(getResources().getString(R.string.register_verify_resend_tip), millisUntilFinished / 1000));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config key is the helper's prefix joined to registerPushKey, with an empty string as
        // the default when the key is missing.
        String content = OnlineConfigHelper.getInstance().getStringConfig(getActivity(), OnlineConfigHelper.getInstance().prefix
                + OnlineConfigHelper.getInstance().registerPushKey, "");
        pushData = new Gson().fromJson(content, RegisterPushData.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the config read while pushData is null. Because initViews has already run, the
        // gift image and its click listener are bound here instead.
        if (pushData == null) {
            String content = OnlineConfigHelper.getInstance().getStringConfig(getActivity(), OnlineConfigHelper.getInstance().prefix
                    + OnlineConfigHelper.getInstance().registerPushKey, "");
            pushData = new Gson().fromJson(content, RegisterPushData.class);
            if (pushData != null && pushData.data != null) {
                ImageLoaderHelper.getInstance().displayImage(giftImageView, pushData.data.imageUrl, 0);
                if (!android.text.TextUtils.isEmpty(pushData.data.forward)) {
                    giftImageView.setOnClickListener(this);
                }
            }
        }
    }
}
