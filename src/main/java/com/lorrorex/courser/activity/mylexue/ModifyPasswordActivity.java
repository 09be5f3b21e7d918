/*
 * Lets a signed-in user change their password. Two TextWatchers check the old and new password on
 * every edit, and updateSubmitState enables the submit button only when both pass. A click on the
 * button runs submitPasswordChange, which posts both hashed passwords through a Volley GsonRequest
 * and handles the ContractBase reply. On success the screen shows a toast and finishes; on failure
 * it shows an error toast and stays open.
 */
package com.lorrorex.courser.activity.mylexue;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.EditTextWithSeePassword;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private HeadBar headBar;

    private EditTextWithSeePassword oldPasswordInput;

    private EditTextWithSeePassword newPasswordInput;

    private Button submitButton;

    private Dialog progressDialog;

    /**
     * The validity flags are written only by the watchers and read by updateSubmitState and
     * submitPasswordChange.
     */
    private boolean oldPasswordValid = false;

    private boolean newPasswordValid = false;

    /**
     * Holds the latest text of each field, taken in afterTextChanged and hashed just before
     * sending.
     */
    private String oldPassword;

    private String newPassword;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton btn) {
            switch (btn) {
                // Both Back and Left close the screen without saving anything.
                case Back:
                case Left:
                    finish();
                    break;
            }
        }
    };

    private TextWatcher oldPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The flag is reset first, so any failed check leaves it false. A password is valid
            // when it is non-empty, passes StringUtils.isAcceptable, and is 6 to 18 characters
            // long inclusive. Example: "abc12" has 5 characters and fails; "abc123" passes if it
            // is acceptable.
            oldPasswordValid = false;
            oldPassword = s.toString();
            if (!TextUtils.isEmpty(oldPassword) && StringUtils.isAcceptable(oldPassword) && oldPassword.length() >= 6 && oldPassword.length() <= 18) {
                oldPasswordValid = true;
            }
            updateSubmitState();
        }
    };

    private TextWatcher newPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the same rules as the old password. The new password is not compared against
            // the old one.
            newPassword = s.toString();
            newPasswordValid = false;
            if (!TextUtils.isEmpty(newPassword) && StringUtils.isAcceptable(newPassword) && newPassword.length() >= 6 && newPassword.length() <= 18) {
                newPasswordValid = true;
            }
            updateSubmitState();
        }
    };

    private void setSubmitEnabled(boolean enable) {
        if (enable) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void submitPasswordChange() {
        // Rechecks both flags, so a call while either password is invalid sends nothing.
        if (oldPasswordValid && newPasswordValid) {
            progressDialog = DialogUtils.showLoadingDialog(ModifyPasswordActivity.this, false);

            Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {

                @Override
                public void onResponse(ContractBase response) {
                    // Cancel progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // handleCommonStatus gets the first say. When it returns true the status has
                    // been handled there and nothing else happens; a null response shows the
                    // generic failure toast.
                    if (response != null) {
                        boolean skipCommonResponse = CommonResponseHandler.handleCommonStatus(ModifyPasswordActivity.this, response.status, response.error_info);
                        if (!skipCommonResponse) {
                            if (response.isSeccuss()) {
                                onChangeSucceeded();
                            } else {
                                // STATUS_PWD_FAILED gets the login password tip. Any other failure status
                                // gets the generic failure tip.
                                if (ContractBase.STATUS_PWD_FAILED == response.status) {
                                    showToast2(R.string.dialog_login_pwd_failed_tip, ToastUtil.ToastType.ERROR);
                                } else {
                                    showToast2(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                                }
                            }
                        }
                    } else {
                        onChangeFailed();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Transport errors show the message ErrorMessages builds from the VolleyError.
                    showToast2(ErrorMessages.getNoNetworkMessage(error, ModifyPasswordActivity.this), ToastUtil.ToastType.ERROR);
                }
            };

            HashMap<String, String> params = new HashMap<>();
            // Both passwords are sent only in their CourserUtils.hashString form, never as typed.
            params.put("old_password", CourserUtils.hashString(oldPassword));
            params.put("new_password", CourserUtils.hashString(newPassword));

            // The plainServerRoot format is filled in with the current session id from SignInUser.
            String url = String.format(ApiUrls.plainServerRoot, SignInUser.getInstance().getSessionId());
            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.POST, url, ContractBase.class, params, responseListener, errorListener);
            RequestManager.add(request, this);
        }
    }

    private void onChangeSucceeded() {
        // On success the user sees a done toast and the screen closes.
        showToast2(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);
        finish();
    }

    private void onChangeFailed() {
        showToast2(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
    }

    private void updateSubmitState() {
        if (oldPasswordValid && newPasswordValid) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_password_button:
                submitPasswordChange();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylexue_modifypasswordactivity);

        headBar = (HeadBar) findViewById(R.id.mylexue_modifypassword_headbar);
        oldPasswordInput = (EditTextWithSeePassword) findViewById(R.id.mylexue_oldpassword_input);
        newPasswordInput = (EditTextWithSeePassword) findViewById(R.id.mylexue_newpassword_input);
        submitButton = (Button) findViewById(R.id.modify_password_button);

        oldPasswordInput.addTextChangedListener(oldPasswordWatcher);
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        // The button starts disabled because both fields start empty, and only the watchers enable
        // it.
        setSubmitEnabled(false);

        // Each field gets the pair of icons it uses for its show/hide password toggle.
        oldPasswordInput.setDrawables(getResources().getDrawable(R.drawable.register_password_invisible_icon), getResources().getDrawable(R.drawable.register_password_visible_icon));
        newPasswordInput.setDrawables(getResources().getDrawable(R.drawable.register_password_invisible_icon), getResources().getDrawable(R.drawable.register_password_visible_icon));

        headBar.setOnHeadBarClickListener(headBarListener);
        submitButton.setOnClickListener(this);

        // The head bar's right text is colored with header_disenable_color.
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
    }

}
