/*
 * Screen where the user enters a verification code sent to a phone number to bind it. Building the
 * view starts a 60-second countdown that keeps the resend tip disabled. When the countdown
 * finishes, canResend is set and a tap on the tip calls sendCode, which restarts the countdown on
 * success. Typing exactly four characters sets canSubmit and enables the head bar's right button,
 * which calls verifyCode. A successful verification opens RegisterAndLoginActivity and closes the
 * host activity.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class BindPhoneVerifyFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Created and started once in initViews, started again by restartCountDown after a successful
     * resend, and cancelled in onDetach.
     */
    private ResendCountDownTimer resendTimer;
    /**
     * With a 1000 ms interval, onTick shows whole seconds left by integer division; for example,
     * 45300 ms left shows 45.
     */
    private long countDownMillis = 60000;
    private long countDownInterval = 1000;

    private HeadBar headBar;
    private TextView errorTip, codeTip;
    private EditText codeInput;
    /**
     * Stays false until the timer's onFinish sets it, so taps on the tip during the countdown do
     * nothing.
     */
    private boolean canResend = false;

    private String verifyCode;

    /**
     * True only while the input holds exactly four characters; the head bar's Right button checks
     * it before calling verifyCode.
     */
    private boolean canSubmit = false;

    /**
     * Inflates the layout without attaching it to the container, then wires the views and starts
     * the countdown through initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_bindphoneverifyfragment, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(ViewGroup container) {
        headBar = (HeadBar) container.findViewById(R.id.register_verify_phone_headbar);
        codeInput = (EditText) container.findViewById(R.id.register_verify_code_input);
        codeTip = (TextView) container.findViewById(R.id.register_verify_code_tip);
        errorTip = (TextView) container.findViewById(R.id.verify_error_tip);

        // setFlags replaces the paint's whole flag set with the underline flag, so anti-aliasing
        // has to be switched on again afterwards.
        TextPaint textPaint = codeTip.getPaint();
        textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        textPaint.setAntiAlias(true);//抗锯齿
        // Starting here means resend is unavailable for the first full countdown after the screen
        // opens.
        resendTimer = new ResendCountDownTimer(countDownMillis, countDownInterval);
        resendTimer.start();
        headBar.setTitle(getResources().getString(R.string.register_verify_code_text));

        // The right button starts with the disabled colour until the watcher sees four characters.
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
        codeInput.addTextChangedListener(codeWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);
        codeTip.setOnClickListener(this);

    }

    @Override
    public void onDetach() {
        // Cancelling stops onTick and onFinish from writing to codeTip after the fragment has
        // detached.
        resendTimer.cancel();
        super.onDetach();
    }

    /**
     * An empty input only sets the error tip and sends nothing. Otherwise it clears the tip and
     * sends a GET request carrying the code. A success response goes to navigateAfterVerify, a
     * null or failed response goes to showVerifyFailed, and a network error shows a toast.
     */
    private void verifyCode() {
        verifyCode = codeInput.getEditableText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            errorTip.setText(R.string.dialog_verify_empty_tip);
        } else {
            errorTip.setText("");
            Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase contractBase) {
                    // When the shared handler returns true it has already dealt with the status,
                    // so this listener does nothing more.
                    if (contractBase != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), contractBase.status, contractBase.error_info)) {
                        return;
                    }
                    if (contractBase != null && contractBase.isSeccuss()) {
                        navigateAfterVerify();
                    } else {
                        showVerifyFailed();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
                }
            };

            // The URL template takes the code first and the session id second.
            String verify = String.format(ApiUrls.bindVerifyUrl, verifyCode, SignInUser.getInstance().getSessionId());

            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, verify, ContractBase.class, null, responseListener, errorListener);
            // The request is tagged with this fragment in RequestManager.
            RequestManager.add(request, this);

        }
    }

    /**
     * Does nothing if there is no host activity. Otherwise it starts RegisterAndLoginActivity with
     * the extra typeKey = 16 and then finishes the host, unless the host is already finishing.
     */
    private void navigateAfterVerify() {
        if (getHostActivity() != null) {
            Intent intent = new Intent(getHostActivity(), RegisterAndLoginActivity.class);
            intent.putExtra("typeKey", 16);
            startActivity(intent);
            if (!getHostActivity().isFinishing()) {
                getHostActivity().finish();
            }
        }
    }


    private void showVerifyFailed() {
        DialogUtils.showCustomAlertWithNullCheck(getHostActivity(), getString(R.string.dialog_verify_fiald_tip), "", null);
    }

    /**
     * Requests a new code for the phone number held in GlobalData. Success restarts the countdown.
     * A non-success status, or a null response, sets the send-error tip. A network error shows a
     * toast instead.
     */
    private void sendCode() {
        errorTip.setText("");
        Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase contractBase) {
                if (contractBase != null) {
                    boolean isNeedShowMsg = CommonResponseHandler.handleCommonStatus(getHostActivity(), contractBase.status, contractBase.error_info);
                    if (isNeedShowMsg)
                        return;
                    if (contractBase.isSeccuss()) {
                        restartCountDown();
                    } else {
                        errorTip.setText(R.string.dialog_send_code_error_tip);
                    }
                } else {
                    showSendCodeError();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };

        String phoneNumber = GlobalData.getInstance().getRegisterPhoneNumber();
        String sendCodeUrl = String.format(ApiUrls.bindTelnumUrl, phoneNumber, SignInUser.getInstance().getSessionId());
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, sendCodeUrl, ContractBase.class, null, responseListener, errorListener);
        RequestManager.add(request, this);
    }

    private void showSendCodeError() {
        errorTip.setText(R.string.dialog_send_code_error_tip);
    }

    /**
     * start() on a CountDownTimer runs the full 60 s again. Clearing canResend blocks repeated
     * taps, and the tip text is replaced by the next onTick.
     */
    private void restartCountDown() {
        resendTimer.start();
        canResend = false;
        codeTip.setTextColor(Color.parseColor("#787878"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_verify_code_tip:
                if (canResend) {
                    sendCode();
                }
                break;
        }

    }


    /**
     * Recomputes canSubmit, the right button colour and the error tip after every edit; only
     * afterTextChanged does any work.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length must be exactly 4: "123" or "12345" disables submit and shows the error tip,
            // while "1234" enables submit. Clearing the field also shows the tip.
            if (!TextUtils.isEmpty(s.toString()) && s.toString().length() == 4) {
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));
                canSubmit = true;
                errorTip.setText("");
            } else {
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
                canSubmit = false;
                errorTip.setText(R.string.verify_fiald_tip);
            }
        }
    };

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton headbarButtonId) {
            switch (headbarButtonId) {
                case Left:
                case Back:
                    // Left and Back are handled the same way, by finishing the host activity.
                    getHostActivity().finish();
                    break;
                case Right:
                    if (canSubmit) {
                        verifyCode();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Updates codeTip every second with the seconds left. onFinish swaps it to the resend text and
     * sets canResend, which onClick reads.
     */
    private class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeTip.setTextColor(Color.parseColor("#1d59b2"));
            codeTip.setText(R.string.register_verify_resend);
            canResend = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeTip.setText(String.format(getResources().getString(R.string.register_verify_resend_tip), millisUntilFinished / 1000));
        }
    }
}
