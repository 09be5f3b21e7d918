/*
 * Verifies a phone registration by code and password and creates the account in one request.
 * initViews starts a 60-second ResendTimer whose ticks count down in resendTip; when it ends,
 * canResend lets a tap on resendTip call sendVerifyCode, which restarts the countdown on success.
 * Two text watchers keep codeValid and passwordValid and enable the submit button only while both
 * hold. Submitting posts the hashed password to a URL carrying the code and channel, and a
 * response with session and user ids goes through onRegisterSuccess, which stores the profile,
 * broadcasts RegisterSuccessEvent and closes the host.
 */
package com.lorrorex.courser.fragment.user;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * Serves as the click listener for both resendTip and the submit button, which onClick tells apart
 * by id.
 */
public class RegisterVerifyFragment extends BaseFragment implements View.OnClickListener {

    private EditText codeInput;
    private EditText passwordInput;
    private HeadBar headBar;
    private TextView passwordTip;
    private TextView resendTip;
    private TextView errorTip;
    private Button submitButton;

    // 重新发送计时器
    private ResendTimer resendTimer;
    /**
     * The countdown length and tick step in milliseconds: 60,000 ms in steps of 1,000 ms gives
     * about 60 updates of the seconds display.
     */
    private long totalMillis = 1000 * 60;
    private long tickMillis = 1 * 1000;

    private String password;
    private String code;

    /**
     * Stays false until the first countdown ends, so no code can be resent during the first 60
     * seconds.
     */
    private boolean canResend = false;
    private boolean codeValid = false;
    private boolean passwordValid = false;

    /**
     * 初始化布局
     * @param container
     */
    private void initViews(ViewGroup container) {
        headBar = (HeadBar)container.findViewById(R.id.register_verify_phone_headbar);
        submitButton = (Button) container.findViewById(R.id.register_button);
        passwordInput = (EditText) container.findViewById(R.id.register_setting_password_input);
        passwordTip = (TextView) container.findViewById(R.id.register_password_tip);
        codeInput = (EditText) container.findViewById(R.id.register_verify_code_input);
        resendTip = (TextView) container.findViewById(R.id.register_verify_code_tip);
        errorTip = (TextView) container.findViewById(R.id.verify_error_tip);

        // 开始计时器
        resendTimer = new ResendTimer(totalMillis, tickMillis);
        // Started only once the views exist, because onTick writes into resendTip.
        resendTimer.start();

        // 重新发送文字加下划线
        TextPaint paint = resendTip.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);

        // 设置头部按钮文字颜色
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));

        // 添加输入验证控件监听
        codeInput.addTextChangedListener(codeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        headBar.setOnHeadBarClickListener(headBarListener);
        resendTip.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * Expects a response already checked for session_id and user_id. The profile goes into
     * SignInUser, CommonPrefs records a pending fill-in-profile task, and the host is finished
     * last.
     */
    private void onRegisterSuccess(UserProfile response){
        // 初始化用户登录信息
        SignInUser.getInstance().setUserProfile(response);
        CommonPrefs.getInstance(getHostActivity()).setFillInProfileTask(true);

        // 发送全局注册成功通知
        EventBus.getDefault().post(new RegisterSuccessEvent());

        getHostActivity().finish();
    }

    private void showMessage(String msg) {
        // Shows msg in an alert through DialogUtils, with an empty second text and no listener.
        DialogUtils.showCustomAlertWithNullCheck(getHostActivity(), msg, "", null);
    }



    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * Reads both fields fresh and posts the hashed password; the code goes in the URL, formatted
     * from registerV2LoginUrl together with the channel.
     */
    private void submitRegistration() {
        code = codeInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();
        Response.Listener<UserProfile> successListener = new Response.Listener<UserProfile>() {

            @Override
            public void onResponse(UserProfile response) {
                // Success needs both a non-empty session_id and a non-empty user_id. Any other
                // outcome goes first to CommonResponseHandler; if it does not handle it, or the
                // response is null, an alert shows the server's error_info or a fixed fallback
                // text.
                if (response != null && response.isSeccuss() && !TextUtils.isEmpty(response.session_id) && !TextUtils.isEmpty(response.user_id))  {
                    onRegisterSuccess(response);
                } else if (response == null || !CommonResponseHandler.handleCommonStatus(getHostActivity(), response.status, response.error_info)) {
                    showMessage(response != null ? response.error_info : "注册失败");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("password", CourserUtils.hashString(password));

        String url = String.format(ApiUrls.registerV2LoginUrl, code, CourserApplication.getChannel());
        GsonRequest<UserProfile> request = new GsonRequest<UserProfile>(Method.POST, url, UserProfile.class, params, successListener, errorListener);
        RequestManager.add(request, RegisterVerifyFragment.this);
    }

    /**
     * Asks the server to send a new code to the phone number kept in GlobalData, by GET with no
     * body. The analytics event is logged as soon as the request is queued, whatever the outcome.
     */
    private void sendVerifyCode(){
        Response.Listener<ContractBase> successListener = new Response.Listener<ContractBase>() {

            @Override
            public void onResponse(ContractBase response) {
                if (response != null) {
                    // Only a successful send restarts the countdown and locks resending again.
                    if (response.isSeccuss()) {
                        restartCountdown();
                    } else {
                        // A registered number shows the registered-already tip. Any other failure shows the
                        // generic send error, and the countdown stays unlocked.
                        if (ContractBase.STATUS_PHONE_NUMBER_REGISTERED == response.status) {
                            errorTip.setText(R.string.dialog_registered_already_tip);
                        } else {
                            errorTip.setText(R.string.dialog_send_code_error_tip);
                        }
                    }
                } else {
                    handleEmptyResponse();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves canResend true, so the user can tap resend again.
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };

        String url = String.format(ApiUrls.registerTelnumUrl, GlobalData.getInstance().getRegisterPhoneNumber(), CourserApplication.getChannel());
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Method.GET, url, ContractBase.class, null, successListener, errorListener);
        RequestManager.add(request, RegisterVerifyFragment.this);

        CourserApplication.getAppDelegate().onEvent("ResentVCode");
    }

    private void handleEmptyResponse(){

    }


    @Override
    public boolean handleBackKey() {
        // Logs the abandon event before the default back handling in BaseFragment.
        CourserApplication.getAppDelegate().onEvent("AbandonVcode");
        return super.handleBackKey();
    }

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {

        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton id) {
            // Left and Cancel log the same abandon event as the back key and then close the host
            // activity.
            switch(id) {
            case Left:
            case Cancel:
                CourserApplication.getAppDelegate().onEvent("AbandonVcode");
                getHostActivity().finish();
                break;

            default:
                break;
            }

        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The code is valid only at exactly four characters; for example, "123" sets the error
            // tip and "1234" clears it.
            if (!TextUtils.isEmpty(s.toString()) && s.toString().length() == 4) {
                codeValid = true;
                errorTip.setText("");
            } else {
                codeValid = false;
                errorTip.setText(R.string.verify_fiald_tip);
            }

            //只有密码和验证码同时符合条件时才允许注册
            setSubmitEnabled(passwordValid && codeValid);
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            password = s.toString();
            // Uses the same rule as RegisterSettingFragment: non-empty, passing
            // StringUtils.isAcceptable, and 6 to 18 characters long.
            if (!TextUtils.isEmpty(password) && StringUtils.isAcceptable(password) && password.length() >= 6 && password.length() <= 18) {
                passwordValid = true;
                passwordTip.setText(R.string.account_password_des);
                passwordTip.setTextColor(Color.parseColor("#787878"));
            } else {
                passwordValid = false;
                passwordTip.setText(R.string.register_password_empty_tip);
                passwordTip.setTextColor(Color.parseColor("#ee2737"));
            }

            //只有密码和验证码同时符合条件时才允许注册
            setSubmitEnabled(passwordValid && codeValid);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_registerverifyfragment, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Stops the timer, so its onTick and onFinish no longer touch views or resources once the
        // fragment has left its host.
        resendTimer.cancel();
        super.onDetach();
    }

    /**
     * An inner class, so its callbacks can reach the fragment's views and resources directly.
     */
    private class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Unlocks resending: recolors resendTip, swaps in the resend text, recolors the head
            // bar's right text and sets canResend.
            resendTip.setTextColor(Color.parseColor("#1d59b2"));
            resendTip.setText(R.string.register_verify_resend);
            headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));

            canResend = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String countTip = getResources().getString(R.string.register_verify_resend_tip);
            // Shows whole seconds left, rounded down; for example, 59,400 ms remaining shows 59.
            String result = String.format(countTip, millisUntilFinished / 1000);
            resendTip.setText(result);
        }

    }

    /**
     * CountDownTimer.start begins a fresh full 60-second run, and the next onTick replaces the
     * resend text with the count.
     */
    private  void restartCountdown(){
        resendTimer.start();
		canResend = false;
        resendTip.setTextColor(Color.parseColor("#787878"));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // Taps are ignored while a countdown runs, because canResend is false then.
        case R.id.register_verify_code_tip:
            if (canResend) {
                sendVerifyCode();
            }
            break;
        case R.id.register_button:
            // Checks codeValid again even though the button is enabled only when both fields are
            // valid.
            if(!codeValid)
                return;

            submitRegistration();
            break;
        }
    }
}
