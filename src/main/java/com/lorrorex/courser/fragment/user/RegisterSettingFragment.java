/*
 * Collects a nickname, password, grade and subject for a new account, then registers it with two
 * chained requests. Text watchers and click handlers update one validity flag per field, and every
 * change goes through updateSubmitButton, which sets canSubmit and recolors the head bar's right
 * text. Tapping that right button runs submitSettings, which posts the hashed password and gets
 * back a session id. submitRegistration then stores that id and posts the profile fields.
 * gotoSupplyInfo finally copies the choices into SignInUser, broadcasts a RegisterSuccessEvent and
 * hands off to RegisterSupplyInfoActivity.
 */
package com.lorrorex.courser.fragment.user;

import android.content.Intent;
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
import com.lorrorex.courser.activity.user.RegisterSupplyInfoActivity;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.SessionInfo;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.CustomCheckButton;
import com.lorrorex.courser.view.widget.EditTextWithSeePassword;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * Serves as the click listener for all six choice buttons set up in initViews, and onClick tells
 * them apart by view id.
 */
public class RegisterSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The grade buttons act as a single-choice group that is kept by hand: onClick checks the
     * tapped button and unchecks the other two.
     */
    private CustomCheckButton grade10Button;
    private CustomCheckButton grade11Button;
    private CustomCheckButton grade12Button;
    /**
     * The subject buttons form a second hand-kept single-choice group, mapped to subject codes 2
     * (science), 1 (art) and 0 (none).
     */
    private CustomCheckButton scienceButton;
    private CustomCheckButton artButton;
    private CustomCheckButton noSubjectButton;

    private HeadBar headBar;
    private EditText nicknameInput;
    private TextView nicknameTip;
    private EditTextWithSeePassword passwordInput;
    private TextView passwordTip;

    /**
     * Filled in initViews in the index order none, arts, science, so an index equals the subject
     * code that onClick stores: 0, 1 or 2.
     */
    private List<String> subjectNames;

    /**
     * The nickname watcher updates this on every edit, and submitRegistration reads it again from
     * the input before sending.
     */
    private String nickname;
    /**
     * Holds the raw password from the watcher; submitSettings sends only
     * CourserUtils.hashString(password).
     */
    private String password;
    /**
     * The defaults of grade 10 and subject 2 cannot be submitted unchosen: gradeSelected and
     * subjectSelected stay false until the user taps a button, and that keeps canSubmit false.
     */
    private int grade = 10;
    private int subject = 2;

    /**
     * Gates submitSettings; it is true only while all four flags below are true, as computed by
     * updateSubmitButton.
     */
    private boolean canSubmit = false;
    private boolean nicknameValid = false;
    private boolean passwordValid = false;
    private boolean gradeSelected = false;
    private boolean subjectSelected = false;

    /**
     * Looks up the views, wires the listeners and draws the initial disabled state; onCreateView
     * calls it once before returning the view.
     */
    private void initViews(ViewGroup container) {
        grade10Button = (CustomCheckButton) container.findViewById(R.id.account_setting_grade_k10);
        grade11Button = (CustomCheckButton) container.findViewById(R.id.account_setting_grade_k11);
        grade12Button = (CustomCheckButton) container.findViewById(R.id.account_setting_grade_k12);
        scienceButton = (CustomCheckButton) container.findViewById(R.id.account_setting_subjects_science);
        artButton = (CustomCheckButton) container.findViewById(R.id.account_setting_subjects_art);
        noSubjectButton = (CustomCheckButton) container.findViewById(R.id.account_setting_subjects_none);

        headBar = (HeadBar) container.findViewById(R.id.register_setting_headbar);

        nicknameInput = (EditText) container.findViewById(R.id.register_setting_nikename_input);
        passwordInput = (EditTextWithSeePassword) container.findViewById(R.id.register_setting_password_input);

        nicknameTip = (TextView) container.findViewById(R.id.register_nikename_tip);
        passwordTip = (TextView) container.findViewById(R.id.register_password_tip);

        headBar.setOnHeadBarClickListener(headBarListener);

        // Must stay after the headBar lookup, because it recolors the head bar's right text; with
        // every flag still false it draws the disabled color and clears canSubmit.
        updateSubmitButton();

        subjectNames = new ArrayList<String>();
        subjectNames.add(this.getResources().getString(R.string.account_subjects_none));
        subjectNames.add(this.getResources().getString(R.string.account_subjects_arts));
        subjectNames.add(this.getResources().getString(R.string.account_subjects_science));

        grade10Button.setOnClickListener(this);
        grade11Button.setOnClickListener(this);
        grade12Button.setOnClickListener(this);
        scienceButton.setOnClickListener(this);
        artButton.setOnClickListener(this);
        noSubjectButton.setOnClickListener(this);

        // Revalidates on every edit: StringUtils.isValidNickname chooses between the description
        // tip and the empty-name tip and their colors, and then the submit state is recomputed.
        nicknameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nickname = s.toString();
                if (StringUtils.isValidNickname(nickname)) {
                    nicknameValid = true;
                    nicknameTip.setText(R.string.account_nikename_des);
                    nicknameTip.setTextColor(Color.parseColor("#787878"));
                } else {
                    nicknameValid = false;
                    nicknameTip.setText(R.string.register_nikename_empty_tip);
                    nicknameTip.setTextColor(Color.parseColor("#ee2737"));
                }
                updateSubmitButton();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                // Accepted only when non-empty, passing StringUtils.isAcceptable, and 6 to 18
                // characters long; for example, 5 characters fail, 6 pass if acceptable, and 19
                // fail.
                if (!TextUtils.isEmpty(password) && StringUtils.isAcceptable(password) && password.length() >= 6 && password.length() <= 18) {
                    passwordValid = true;
                    passwordTip.setText(R.string.account_password_des);
                    passwordTip.setTextColor(Color.parseColor("#787878"));
                } else {
                    passwordValid = false;
                    passwordTip.setText(R.string.register_password_empty_tip);
                    passwordTip.setTextColor(Color.parseColor("#ee2737"));
                }
                updateSubmitButton();
            }
        });
    }

    /**
     * Left and Back both close the host activity; Right starts submission, and submitSettings
     * itself ignores taps while canSubmit is false.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {

        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton id) {
            switch (id) {
                case Left:
                case Back:
                    getHostActivity().finish();
                    break;
                case Right:
                    submitSettings();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The second request, run only with the session id returned through submitSettings. The id is
     * stored in SignInUser first and is then placed into setProfileUrl, while name, grade and
     * subject go as form fields.
     */
    private void submitRegistration(String sessionId) {
        SignInUser.getInstance().setSessionId(sessionId);

        // Reads the field directly instead of the watcher's copy, so the name sent matches what is
        // on screen.
        nickname = nicknameInput.getEditableText().toString();
        Response.Listener<ContractBase> successListener = new Response.Listener<ContractBase>() {

            @Override
            public void onResponse(ContractBase response) {
                // A successful response moves on. Otherwise CommonResponseHandler gets the status
                // first; if it does not handle it, and also for a null response, the flow still
                // goes to gotoSupplyInfo.
                if (response != null && response.isSeccuss()) {
                    gotoSupplyInfo();
                } else if (response == null || !CommonResponseHandler.handleCommonStatus(getHostActivity(), response.status, response.error_info)) {
                    gotoSupplyInfo();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast built by ErrorMessages; the user stays on
                // this screen and can tap Right again.
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", nickname);
        params.put("grade", String.valueOf(grade));
        params.put("subject", String.valueOf(subject));

        String url = String.format(ApiUrls.setProfileUrl, sessionId);

        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Method.POST, url, ContractBase.class, params, successListener, errorListener);
        RequestManager.add(request, RegisterSettingFragment.this);
    }

    /**
     * The first request registers the password under the app channel. It returns at once while
     * canSubmit is false, so taps on the Right button while it shows the disabled color do
     * nothing.
     */
    private void submitSettings() {
        if (!canSubmit)
            return;

        Response.Listener<SessionInfo> successListener = new Response.Listener<SessionInfo>() {

            @Override
            public void onResponse(SessionInfo response) {
                // Goes on only with a successful response that carries a non-empty session_id; a
                // success without one falls to the common handler and, if that does not handle it,
                // to the failure toast.
                if (response != null && response.isSeccuss() && !TextUtils.isEmpty(response.session_id)) {
                    submitRegistration(response.session_id);
                } else if (response == null || !CommonResponseHandler.handleCommonStatus(getHostActivity(), response.status, response.error_info)) {
                    showSubmitFailed();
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

        // The URL's placeholder is filled with the channel from CourserApplication.
        String url = String.format(ApiUrls.registerPswdUrl, CourserApplication.getChannel());
        GsonRequest<SessionInfo> request = new GsonRequest<SessionInfo>(Method.POST, url, SessionInfo.class, params, successListener, errorListener);
        RequestManager.add(request, RegisterSettingFragment.this);
    }

    /**
     * The final step: copies the registered phone number from GlobalData and this screen's
     * nickname, grade and subject into SignInUser. It then posts RegisterSuccessEvent, launches
     * the next screen and finishes the host.
     */
    private void gotoSupplyInfo() {
        SignInUser.getInstance().setUserMobile(GlobalData.getInstance().getRegisterPhoneNumber());
        SignInUser.getInstance().setUserName(nickname);
        SignInUser.getInstance().setUserGrade(grade);
        SignInUser.getInstance().setUserSubject(subject);

        Intent intent = new Intent(getHostActivity(), RegisterSupplyInfoActivity.class);
        EventBus.getDefault().post(new RegisterSuccessEvent());
        startActivity(intent);
        getHostActivity().finish();
    }

    /**
     * The single place that derives canSubmit; it runs after every text edit and every choice tap,
     * so the flag and the head bar color stay in step.
     */
    private void updateSubmitButton() {
        if (nicknameValid && passwordValid && gradeSelected && subjectSelected) {
            canSubmit = true;
            headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_bar_text_color_selector));
        } else {
            canSubmit = false;
            headBar.getRightTextView().setTextColor(getResources().getColor(R.color.header_disenable_color));
        }
    }

    private void showSubmitFailed() {
        showToastRes(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
    }

    private void showLoadFailed() {
        showToastRes(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_registersettingfragment, container, false);
        this.initViews(rootView);
        return rootView;
    }

    /**
     * Each case checks one button of its group, unchecks the other two, stores its code and marks
     * the group as chosen; for example, tapping art gives subject 1 and sets subjectSelected to
     * true. Other ids fall to default and only recompute the submit state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_setting_grade_k10:
            grade10Button.setChecked(true);
            grade11Button.setChecked(false);
            grade12Button.setChecked(false);
            grade = 10;
            gradeSelected = true;
            break;

        case R.id.account_setting_grade_k11:
            grade10Button.setChecked(false);
            grade11Button.setChecked(true);
            grade12Button.setChecked(false);
            grade = 11;
            gradeSelected = true;
            break;

        case R.id.account_setting_grade_k12:
            grade10Button.setChecked(false);
            grade11Button.setChecked(false);
            grade12Button.setChecked(true);
            grade = 12;
            gradeSelected = true;
            break;

        case R.id.account_setting_subjects_science:
            scienceButton.setChecked(true);
            artButton.setChecked(false);
            noSubjectButton.setChecked(false);
            subject = 2;
            subjectSelected = true;
            break;

        case R.id.account_setting_subjects_art:
            scienceButton.setChecked(false);
            artButton.setChecked(true);
            noSubjectButton.setChecked(false);
            subject = 1;
            subjectSelected = true;
            break;

        case R.id.account_setting_subjects_none:
            scienceButton.setChecked(false);
            artButton.setChecked(false);
            noSubjectButton.setChecked(true);
            subject = 0;
            subjectSelected = true;
            break;

        default:
            break;
        }

        updateSubmitButton();
    }
}
