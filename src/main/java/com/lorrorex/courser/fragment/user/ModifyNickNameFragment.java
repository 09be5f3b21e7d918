/*
 * Lets the signed-in user change their nickname. The input is prefilled with the current name, and
 * a text watcher checks each edit, greying or enabling the head bar's right button. Pressing that
 * button posts the new name to the profile endpoint. On success, the name is stored in GlobalData
 * and SignInUser, SignInEvent is posted and the activity closes. Server rejections show a toast,
 * and a taken name may be replaced by the server's suggestion. Cancel, left and back clear the
 * pending name in GlobalData and close.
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
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * 昵称修改界面。
 * <p/>
 */
public class ModifyNickNameFragment extends BaseFragment {
    private HeadBar headBar;

    private EditText nicknameInput;

    private TextView tipView;

    /**
     * Captured when the request is sent and saved on success, so edits made in the input
     * afterwards do not change what is stored.
     */
    private String newNickName;

    /**
     * Set only by the text watcher. submitNickName does nothing while it is false.
     */
    private boolean nameValid = false;

    private void bindViews(ViewGroup fragmentView) {
        headBar = (HeadBar) fragmentView.findViewById(R.id.user_profile_nickname_headbar);
        nicknameInput = (EditText) fragmentView.findViewById(R.id.user_profile_nickname_input);
        tipView = (TextView) fragmentView.findViewById(R.id.mylexue_tip_text);

        // The prefill places the cursor after the last character. The watcher is added after
        // setText, so the prefill does not run it.
        if (!TextUtils.isEmpty(SignInUser.getInstance().getUserName())) {
            String currentName = SignInUser.getInstance().getUserName();
            nicknameInput.setText(currentName);
            nicknameInput.setSelection(currentName.length());
        }
        nicknameInput.addTextChangedListener(textWatcher);
        // The right button starts greyed and stays so until an edit passes validation.
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
        headBar.setOnHeadBarClickListener(headBarListener);
    }

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {

        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Cancel:
                case Left:
                case Back:
                    // All three exit buttons clear the pending nickname in GlobalData before
                    // closing.
                    GlobalData.getInstance().setModifyNikeName(null);
                    getHostActivity().finish();
                    break;
                case Right:
                    submitNickName();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reset first, so every path except a valid new name leaves submission disabled.
            nameValid = false;
            // An unchanged name greys the button and returns early, leaving any tip text as it
            // was.
            if (s.toString().equals(SignInUser.getInstance().getUserName())) {
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
                return;
            }
            if (TextUtils.isEmpty(s.toString())) {
                tipView.setText("");
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
            } else if (StringUtils.isValidNickname(s.toString())) {
                nameValid = true;
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));
                tipView.setText("");
            } else {
                tipView.setText(R.string.register_nikename_empty_tip);
                tipView.setTextColor(Color.parseColor("#ee2737"));
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
            }
        }
    };

    private void submitNickName() {
        if (nameValid) {
            newNickName = nicknameInput.getText().toString();
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase contractBase) {
                    if (contractBase != null) {
                        // A true result means the common handler dealt with the status itself, so
                        // nothing more is done here.
                        boolean statusError = CommonResponseHandler.handleCommonStatus(headBar.getContext(), contractBase.status, contractBase.error_info);
                        if (!statusError) {
                            if (contractBase.isSeccuss()) {
                                onNickNameSaved();
                            } else {
                                // A name with a sensitive word gets the official-name message. A taken name gets the
                                // repeat message, and the server's suggest_name, when present,
                                // replaces the input. Setting that text runs the text watcher
                                // again, so nameValid then reflects the suggestion.
                                if (contractBase.status == ContractBase.STATUS_ERROR_NICKNAME) {
                                    showToastRes(R.string.guide_nickname_error_offical, ToastUtil.ToastType.ATTENTION);
                                } else if (contractBase.status == ContractBase.STATUS_REPEAT_NICKNAME) {
                                    showToastRes(R.string.guide_nickname_error_repeat, ToastUtil.ToastType.ATTENTION);
                                    if (contractBase.suggest_name != null) {
                                        nicknameInput.setText(contractBase.suggest_name);
                                    }
                                } else {
                                    showUpdateFailed();
                                }
                            }
                        }
                    } else {
                        showUpdateFailed();
                    }
                }
            };

            Response.ErrorListener errorErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
                }
            };

            Map<String, String> postParams = new HashMap<String, String>();
            // name is sent only when it differs from the stored user name. Otherwise the POST
            // carries no fields.
            if (!newNickName.equals(SignInUser.getInstance().getUserName())) {
                postParams.put("name", newNickName);
            }
            // The session id is placed into the profile URL, and the fields go in the POST body.
            String url = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.POST, url,
                    ContractBase.class, postParams, listener, errorErrorListener);
            RequestManager.add(request, this);
        }
    }

    /**
     * 昵称修改成功后的状态更新。
     */
    private void onNickNameSaved() {
        // 保存新的昵称并通知登录状态变化。
        GlobalData.getInstance().setModifyNikeName(newNickName);
        SignInUser.getInstance().setUserName(newNickName);
        // SignInUser is updated before the event is posted, so any subscriber that reads it during
        // the post already sees the new name.
        EventBus.getDefault().post(new SignInEvent());

        // 结束当前Activity。
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            // The null and isFinishing checks cover a response that arrives after the host has
            // gone or has begun closing.
            getHostActivity().finish();
        }
    }

    private void showUpdateFailed() {
        showToastRes(R.string.api_update_user_profile_request_tip, ToastUtil.ToastType.ATTENTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_user_modifynicknamefragment, container, false);
        bindViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
