/*
 * Lets a signed-in user set a login password. A text watcher validates the input as it is typed
 * and tints the head bar's right button to match. Pressing that button posts the hashed password
 * to a server URL built from the current session id. The submitting flag blocks repeat submissions
 * while a request is in flight. On success, the user's mobile is set from GlobalData's
 * registration phone number, a SignInEvent is posted on the EventBus and the host activity
 * finishes. Failures show a tip or a toast and leave the screen ready to retry.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class BindPasswordFragment extends BaseFragment {

    private HeadBar headBar;
    private EditText passwordInput;
    private TextView tipView;

    private String password;
    /**
     * Set only by the text watcher. Together with submitting, it gates the right head-bar button.
     */
    private boolean passwordValid = false;
    private boolean submitting = false;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Left:
                    getHostActivity().finish();
                    break;
                case Right:
                    // Ignored while the input is invalid or a request is pending, so a double tap
                    // sends only one request.
                    if (!passwordValid || submitting) {
                        return;
                    }

                    password = passwordInput.getText().toString();

                    // The tip goes back to its description text before each attempt, so a failure
                    // tip from an earlier try does not linger.
                    tipView.setText(R.string.account_password_des);
                    tipView.setTextColor(Color.parseColor("#787878"));

                    submitPassword();
                    break;
            }
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            password = editable.toString();
            // Valid means non-empty, accepted by StringUtils.isAcceptable, and 6 to 18 characters
            // inclusive. For example, "abc12" (5 characters) always fails, while "abc123" (6)
            // passes if isAcceptable accepts it. The right button's text color follows the result.
            if (!TextUtils.isEmpty(password) && StringUtils.isAcceptable(password)
                    && password.length() >= 6
                    && password.length() <= 18) {

                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));
                passwordValid = true;
            } else {
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
                passwordValid = false;
            }
        }
    };


    private void submitPassword() {

        // The flag is cleared on any outcome other than success so the user can retry. After
        // success it stays set, because the host is then finished.
        submitting = true;

        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                if (response != null) {
                    // When handleCommonStatus returns true it has dealt with the status itself, so
                    // only the flag is cleared and the tip is left unchanged.
                    if (!CommonResponseHandler.handleCommonStatus(getHostActivity(),
                            response.status, response.error_info)) {
                        if (response.isSeccuss()) {
                            onBindSucceeded();
                        } else {
                            tipView.setText(R.string.api_common_failed_tip);
                            tipView.setTextColor(Color.parseColor("#ee2737"));
                            submitting = false;
                        }
                    } else {
                        submitting = false;
                    }
                } else {
                    // A null body is treated as a failure and shown with the same failure tip.
                    submitting = false;
                    showFailedTip();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors, such as no network, are reported as an error toast rather than in
                // the tip view.
                submitting = false;
                showToast(ErrorMessages.getNoNetworkMessage(error,
                                getHostActivity()),
                        ToastUtil.ToastType.ERROR);
            }
        };

        Map<String, String> parameters = new HashMap<String, String>();
        // The request sends the result of CourserUtils.hashString, not the text as typed.
        parameters.put("password", CourserUtils.hashString(password));

        // The current session id is formatted into the ApiUrls template, tying the request to the
        // signed-in session.
        String url = String.format(ApiUrls.plainServerRootAlt, SignInUser.getInstance().getSessionId());
        GsonRequest request = new GsonRequest(Request.Method.POST, url,
                ContractBase.class, parameters, listener,
                errorListener);
        // Queued through RequestManager with this fragment passed alongside the request.
        RequestManager.add(request, this);
    }

    private void onBindSucceeded() {
        showToastRes(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);
        // The stored mobile number is taken from GlobalData's registration phone number, not from
        // anything on this screen.
        SignInUser.getInstance().setUserMobile(GlobalData.getInstance().getRegisterPhoneNumber());
        EventBus.getDefault().post(new SignInEvent());
        // The host may already be gone when the response arrives, so finish is only called on a
        // non-null activity.
        if (getHostActivity() != null) {
            getHostActivity().finish();
        }
    }

    private void showFailedTip() {
        tipView.setText(R.string.api_common_failed_tip);
        tipView.setTextColor(Color.parseColor("#ee2737"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the reset-password layout and its view ids, with the title set in code below.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_user_resetpasswordactivity, container, false);
        headBar = (HeadBar) contentView.findViewById(R.id.mylexue_resetpassword_headbar);
        passwordInput = (EditText) contentView.findViewById(R.id.mylexue_newpassword_input);
        tipView = (TextView) contentView.findViewById(R.id.reset_passwrod_tip);

        headBar.setTitle("设置登录密码");
        // Starts in the disabled color to match passwordValid, which stays false until the watcher
        // sees valid input.
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
        passwordInput.addTextChangedListener(passwordWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);
        return contentView;
    }
}
