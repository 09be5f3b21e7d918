/*
 * Lets a user set a new password on a single screen. passwordWatcher re-checks the text on every
 * edit and records the outcome in passwordValid, which also drives the right head-bar text color
 * and the tip line. The head bar listener submits only when that flag is set. submitPassword POSTs
 * the hashed password through RequestManager. Its response listener lets CommonResponseHandler
 * deal with shared statuses first, then either shows a success toast and finishes the host
 * activity or writes a failure message into the tip line.
 */
package com.lorrorex.courser.fragment.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

public class ResetPasswordFragment extends BaseFragment {

    private HeadBar headBar;

    private EditText passwordInput;
    private String password;
    /**
     * Written only by passwordWatcher. It stays false until an edit passes validation, so tapping
     * the right button on an untouched field does nothing.
     */
    private boolean passwordValid = false;

    private TextView tipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_user_resetpasswordactivity,
                container, false);
        headBar = (HeadBar) root.findViewById(R.id.mylexue_resetpassword_headbar);
        passwordInput = (EditText) root.findViewById(R.id.mylexue_newpassword_input);
        tipView = (TextView) root.findViewById(R.id.reset_passwrod_tip);

        // 右击默认是不可点击的
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));

        // Until this watcher first fires, passwordValid stays false and the right text keeps the
        // disabled color set just above.
        passwordInput.addTextChangedListener(passwordWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);
        return root;
    }

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Back:
                case Left:
                    // Back and Left both close the host activity without sending anything.
                    getHostActivity().finish();
                    break;
                case Right:
                    // The right text color is only a visual cue; this flag is what actually blocks
                    // submitting an invalid password.
                    if (passwordValid) {
                        // The field is re-read here so the request carries exactly what is on
                        // screen at the moment of the tap.
                        password = passwordInput.getText().toString();

                        // Restores the neutral description, clearing any failure text left by an
                        // earlier attempt before the new request goes out.
                        tipView.setText(R.string.account_password_des);
                        tipView.setTextColor(Color.parseColor("#787878"));

                        submitPassword();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // A password is accepted when it is non-empty, passes StringUtils.isAcceptable and is
            // 6 to 18 characters long inclusive. For example, 5 characters is rejected, 6 is
            // accepted, and 19 is rejected again.
            password = s.toString();
            if (TextUtils.isEmpty(password) ||
                    !StringUtils.isAcceptable(password) || password.length() < 6 || password.length() > 18) {
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
                passwordValid = false;

                tipView.setText(R.string.register_password_empty_tip);
                tipView.setTextColor(Color.parseColor("#ee2737"));
            } else {
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));
                passwordValid = true;

                tipView.setText(R.string.account_password_des);
                tipView.setTextColor(Color.parseColor("#787878"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private void submitPassword() {
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase base) {
                if (base != null) {
                    // A true result means the shared handler already dealt with this status, so
                    // nothing more is done here.
                    if (!CommonResponseHandler.handleCommonStatus(getHostActivity(), base.status, base.error_info)) {
                        if (base.isSeccuss()) {
                            onResetSucceeded();
                        } else {
                            showRequestFailed();
                        }
                    }
                } else {
                    showRequestFailed();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures show a toast, while server-reported failures use the tip
                // line.
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the hashed form of the password is sent; the URL template is filled with the
        // channel alone.
        params.put("password", CourserUtils.hashString(password));
        String url = String.format(ApiUrls.resetPswdUrl, CourserApplication.getChannel());
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Method.POST,
                url,
                ContractBase.class,
                params,
                listener,
                errorListener);
        // The request is registered with this fragment passed alongside it.
        RequestManager.add(request, this);

    }

    private void onResetSucceeded() {
        showToastRes(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);
        // Closing the host activity ends the flow once the success toast has been shown.
        getHostActivity().finish();
    }

    private void showRequestFailed() {
        tipView.setText(R.string.api_common_failed_tip);
        tipView.setTextColor(Color.parseColor("#ee2737"));
    }
}
