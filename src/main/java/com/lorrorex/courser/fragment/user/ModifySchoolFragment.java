/*
 * Lets the signed-in user edit their school name and save it to the server. initViews fills the
 * input from SignInUser and attaches the watcher and head bar listener. The watcher checks each
 * edit and keeps schoolValid and the right button's colour in step with it. The right button calls
 * submitSchool, which sends a POST only while schoolValid holds; a successful reply goes to
 * onSchoolSaved. The back, left and cancel buttons clear GlobalData's modified school and close
 * the host activity without saving.
 */
package com.lorrorex.courser.fragment.user;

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
import com.lorrorex.courser.bean.ModifySchoolEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class ModifySchoolFragment extends BaseFragment {
    private HeadBar headBar;
    private EditText schoolInput;
    private String school;
    /**
     * Starts false, and the prefilled text is set before the watcher is attached, so an unedited
     * name cannot be submitted until the user changes the text.
     */
    private boolean schoolValid = false;
    private TextView tipText;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Back:
                case Left:
                case Cancel:
                    GlobalData.getInstance().setModifySchool(null);
                    getHostActivity().finish();
                    break;
                case Right:
                    submitSchool();
                    break;
            }
        }
    };

    private TextWatcher schoolWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            school = s.toString();
            // A name needs at least two characters: "A" shows the tip and greys the right button,
            // while "AB" clears the tip and makes submitting possible.
            if (TextUtils.isEmpty(school) || school.length() < 2) {
                tipText.setText(R.string.register_school_empty_tip);
                schoolValid = false;
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
            } else {
                tipText.setText("");
                schoolValid = true;
                headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));
            }
        }
    };

    private void initViews(ViewGroup view) {
        headBar = (HeadBar) view.findViewById(R.id.user_profile_school_headbar);
        schoolInput = (EditText) view.findViewById(R.id.user_profile_school_input);
        tipText = (TextView) view.findViewById(R.id.mylexue_tip_text);
        headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
        schoolInput.setText(SignInUser.getInstance().getUserSchool());
        schoolInput.addTextChangedListener(schoolWatcher);
        headBar.setOnHeadBarClickListener(headBarListener);
    }

    /**
     * Does nothing while schoolValid is false, so pressing the right button on an invalid name
     * sends no request.
     */
    private void submitSchool() {
        if (schoolValid) {
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase response) {
                    // If handleCommonStatus returns true, that handler has dealt with the status
                    // and nothing else runs; a null response or an unhandled failure status shows
                    // the save-failed toast.
                    if (response == null || !CommonResponseHandler.handleCommonStatus(headBar.getContext(), response.status, response.error_info)) {
                        if (response != null && response.isSeccuss()) {
                            onSchoolSaved();
                        } else {
                            //显示保存失败的提示
                            showSaveFailed();
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
                }
            };
            Map<String, String> params = new HashMap<>();
            params.put("school", school);
            // The session id is put into the profile URL template; only the school is sent in the
            // POST parameters.
            String appUrl = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
            GsonRequest<ContractBase> gsonRequest = new GsonRequest<ContractBase>(
                    Request.Method.POST, appUrl, ContractBase.class, params, listener, errorListener);
            RequestManager.add(gsonRequest, this);
            // This toast appears as soon as the request is queued, before any reply arrives.
            showToastRes(R.string.api_common_request_tip, ToastUtil.ToastType.ATTENTION);
        }
    }

    private void onSchoolSaved() {
        // Both stores are updated before the events are posted, so subscribers that read them see
        // the new school.
        GlobalData.getInstance().setModifySchool(school);
        SignInUser.getInstance().setUserSchool(school);
        EventBus.getDefault().post(new ModifySchoolEvent());
        //发送登录成功通知
        EventBus.getDefault().post(new SignInEvent());
        // The reply can arrive after the host has gone or begun finishing, so finish is only
        // called when it is still live.
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            getHostActivity().finish();
        }
    }

    private void showSaveFailed() {
        showToastRes(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user_modifyschoolfragment, container, false);
        {
            initViews(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
