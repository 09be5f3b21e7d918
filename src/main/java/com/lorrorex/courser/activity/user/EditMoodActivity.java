/*
 * Lets the user edit a short mood text, called the "sign" by the server and shown with a live
 * count of characters left. The initial text arrives in the intent and prefills the input. A
 * TextWatcher keeps the counter and its clear button in step with each edit. Publishing checks the
 * network and the length, shows a loading dialog, and posts the text. The response listeners then
 * decide between success, which updates SignInUser, broadcasts UserProfileEvent and finishes, and
 * failure, which shows an error toast. The header back and clear buttons ask for confirmation in
 * dialogs that cannot be cancelled.
 */
package com.lorrorex.courser.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class EditMoodActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_USER_MOOD = "userMoodKey";
    /**
     * Input is not capped at this length; longer text is allowed in the field but refused by
     * submitMood.
     */
    private static final int MAX_LENGTH = 24;
    private View backContainer;
    private View publishButton;
    private EditText contentInput;
    private TextView charCountView;
    private View clearContentButton;
    private View clearCharButton;
    private Dialog loadingDialog = null;
    private int maxLength = MAX_LENGTH;
    private String initialMood;

    /**
     * Shows how many characters remain and turns that number to the warning colour when it goes
     * negative. With the limit of 24 and 30 characters typed, it shows "-6" in the too-long
     * colour; at 0 characters the clear button is hidden.
     */
    private void updateCharCount(int length) {
        charCountView.setText("" + (maxLength - length));
        charCountView.setTextColor(getResources().getColor((maxLength - length) < 0 ? R.color.input_number_too_long_color : R.color.input_number_normal_color));
        clearCharButton.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
    }

    private void initViews() {
        backContainer = findViewById(R.id.header_back_container);
        publishButton = findViewById(R.id.header_publish_btn);
        contentInput = (EditText) findViewById(R.id.publish_content_input);
        clearContentButton = findViewById(R.id.btn_clear_publish_content);
        clearCharButton = findViewById(R.id.text_input_char_clear);
        charCountView = (TextView) findViewById(R.id.text_input_char_num);

        // The counter is set here only for a non-empty initial mood; for an empty one it keeps
        // whatever the layout shows until the first edit.
        if (!TextUtils.isEmpty(initialMood)) {
            contentInput.setText(initialMood);
            // Puts the cursor at the end of the prefilled text.
            contentInput.setSelection(initialMood.length());
            updateCharCount(initialMood.length());
        }

        backContainer.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        clearContentButton.setOnClickListener(this);
        contentInput.setOnEditorActionListener(editorActionListener);
        contentInput.addTextChangedListener(textWatcher);
    }

    private void submitMood() {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            ToastUtil.getInstance().showToast(this, R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }

        // The length check uses the same limit as the counter, so a negative count always means
        // publishing will be refused with the too-long toast.
        if (contentInput.length() > maxLength) {
            showToast2(String.format(getResources().getString(R.string.user_edit_content_too_long), maxLength), ToastUtil.ToastType.ATTENTION);
            return;
        }

        // The dialog is not cancellable, so it stays until one of the response paths dismisses it.
        loadingDialog = DialogUtils.showLoadingDialog(this, false);
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // If the common status handler reports that it dealt with the status, only the
                // dialog is dismissed, with no success or failure toast.
                if (response != null && CommonResponseHandler.handleCommonStatus(EditMoodActivity.this, response.status, response.error_info)) {
                    dismissLoadingDialog();
                    return;
                }
                // A null response, or one that is not a success, falls through to onSubmitFailure.
                if (response != null && response.isSeccuss()) {
                    onSubmitSuccess();
                    return;
                }
                onSubmitFailure();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSubmitFailure();
            }
        };

        Map<String, String> map = new HashMap<String, String>();
        // The server field is "sign"; the text is sent as typed, without trimming.
        map.put("sign", contentInput.getText().toString());
        GsonRequest<ContractBase> request =
                new GsonRequest(Request.Method.POST, String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId()), ContractBase.class, map, listener, errorListener);
        RequestManager.add(request, this);
    }

    private void onSubmitSuccess() {
        if (this == null || this.isFinishing()) {
            return;
        }
        // The stored sign is updated before UserProfileEvent is posted, so it already holds the
        // new text when subscribers receive the event.
        showToast(R.string.user_edit_mood_publish_success, ToastUtil.ToastType.DONE);
        dismissLoadingDialog();
        SignInUser.getInstance().setUserSign(contentInput.getText().toString());
        EventBus.getDefault().post(new UserProfileEvent());
        finish();
    }

    private void onSubmitFailure() {
        if (this == null || this.isFinishing()) {
            return;
        }
        // Every failure, including a server-side rejection, is reported with the no-internet
        // message.
        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
        dismissLoadingDialog();
    }

    private boolean hasContent() {
        return contentInput != null && contentInput.length() > 0;
    }

    private void showDiscardDialog() {
        // Shown by the header back button whatever the input holds, so even an empty or unchanged
        // mood asks for confirmation before leaving.
        ConfirmDialog confirmDialog = DialogUtils.showCustomAlertWithText(this, getString(R.string.coffeehouse_publish_discard_content_confirm), null, new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(final ConfirmDialog.DialogButton type) {
                switch (type) {
                    // Only the Ok button closes the activity; any other button just dismisses the
                    // dialog.
                    case Ok: {
                        finish();
                    }
                    break;
                    default: {
                        // do nothing
                    }
                }
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
    }

    private void showClearDialog() {
        // With empty input no dialog appears, so the button does nothing.
        if (contentInput.length() > 0) {
            ConfirmDialog confirmDialog = DialogUtils.showCustomAlertWithText(this, getString(R.string.coffeehouse_publish_bulletin_clear_input), null, new ConfirmDialog.OnDialogButtonListener() {
                @Override
                public void onButtonClick(final ConfirmDialog.DialogButton type) {
                    switch (type) {
                        case Ok: {
                            // Clearing the text fires the TextWatcher, which resets the counter to
                            // the full limit and hides the clear-char button.
                            contentInput.setText("");
                        }
                        break;
                        default: {
                            // do nothing
                        }
                    }
                }
            });
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, final int id, final KeyEvent event) {
            boolean handled = false;
            switch (id) {
                // Only the Done action is consumed; other IME actions return false and keep their
                // default handling.
                case EditorInfo.IME_ACTION_DONE: {
                    hideKeyboard();
                    handled = true;
                }
                break;
                default:
            }

            return handled;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including programmatic setText calls, so the counter never lags
            // behind the field.
            updateCharCount(s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onBackPressed() {
        // The hardware back key leaves without the discard dialog that the header back button
        // shows.
        super.onBackPressed();

        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_container: {
                showDiscardDialog();
            }
            break;
            case R.id.header_publish_btn: {
                submitMood();
            }
            break;
            case R.id.btn_clear_publish_content: {
                showClearDialog();
            }
            break;
            default: {
                // do nothing.
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_editmoodactivity);
        Intent intent = getIntent();
        initialMood = intent.getStringExtra(EXTRA_USER_MOOD);
        initViews();
    }
}
