/*
 * A reply input bar whose send button and text field are looked up by id once its XML children are
 * inflated; it wires a watcher that enables sending only for non-empty text and adds 4dp of line
 * spacing once the text wraps. Keyboard show and hide requests are posted to the application's
 * main handler, and each one replaces any pending request of the same kind. Hiding waits 200ms and
 * also clears the input. Tapping send checks the text against a 500-character limit and rejects
 * whitespace-only text with an attention toast. A loading dialog from DialogManager is created on
 * first use and re-shown on later calls.
 */
package com.lorrorex.courser.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.xshchkt.R;

/**
 * <p>
 * 回复输入View
 * </p>
 */

public class ReplyInputView extends FrameLayout implements View.OnClickListener {
    private EditText inputEditText;  // 输入框
    private Button sendButton;  // 发送按钮
    private InputMethodManager inputMethodManager;
    private Dialog progressDialog = null;  // 请求加载框
    private boolean progressShown = false;
    private int inputLength;
    /**
     * Upper bound on characters accepted by send; it is also formatted into the over-limit toast
     * text.
     */
    private static int maxLength = 500;

    public ReplyInputView(Context context) {
        super(context);
    }

    public ReplyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Both lookups need the children already inflated, which is why this method runs from
        // onFinishInflate rather than from a constructor.
        sendButton = (Button) findViewById(R.id.btn_send);
        inputEditText = (EditText) findViewById(R.id.et_sendmessage);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        sendButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                //若输入为空则“发送”按钮不可点击
                if (TextUtils.isEmpty(charSequence.toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Adds 4dp of extra spacing only when the text spans two or more lines, and resets
                // it to 0 when the text fits on one line again.
                if (inputEditText.getLineCount() > 1) {
                    inputEditText.setLineSpacing(DensityUtil.dip2px(getContext(), 4), 1);
                } else {
                    inputEditText.setLineSpacing(DensityUtil.dip2px(getContext(), 0), 1);
                }
            }
        });
    }

    //显示加载进度条
    private void showProgress() {
        // The dialog is created once and then kept, so the cancel flags set at creation persist;
        // later calls only re-show it if it was dismissed.
        if (progressDialog == null) {
            progressDialog = DialogManager.getInstance(getContext()).showLoading(
                    true, getResources().getString(R.string.api_common_request_tip));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    //隐藏加载进度条
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Also asks DialogManager to dismiss its own loading dialog, even when the local reference
        // was never created.
        DialogManager.getInstance(getContext()).dismissLoading();
    }

    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // 显示软键盘
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
        }
    };

    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs only for an Activity context, and any exception from the focus, clear or
                // hide calls is swallowed.
                if (getContext() instanceof Activity) {
                    inputEditText.requestFocus();
                    // Hiding the keyboard also discards whatever was typed.
                    inputEditText.setText("");
                    inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                            0);
                }
            } catch (Exception e) {
                // do nothing.
            }
        }
    };

    private void postHideKeyboard() {
        // Removing the pending task first makes rapid repeat calls collapse into one hide, which
        // runs 200ms after the last call.
        CourserApplication.getMainHandler().removeCallbacks(hideKeyboardTask);
        CourserApplication.getMainHandler().postDelayed(hideKeyboardTask, 200);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        postHideKeyboard();
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // Drops any pending show before posting a new one, so at most one show is queued; it runs
        // on a later pass of the main loop.
        CourserApplication.getMainHandler().removeCallbacks(showKeyboardTask);
        CourserApplication.getMainHandler().post(showKeyboardTask);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.btn_send:
                // Length is checked before content, so a 501-character text gets the limit toast
                // even if it is only whitespace.
                if (inputEditText.length() > maxLength) {
                    ToastUtil.getInstance().show(getContext(), String.format(getContext().getString(R.string.coffeehouse_max_input_title), maxLength),
                            ToastUtil.ToastType.ATTENTION);
                    return;
                }
                String topicContent = inputEditText.getText().toString();
                // Text made only of whitespace is rejected with its own toast, separate from the
                // length toast.
                boolean illegal = StringUtils.isWhitespaceOnly(topicContent);
                if (illegal) {
                    ToastUtil.getInstance().show(getContext(), R.string.input_illegal_tip, ToastUtil.ToastType.ATTENTION);
                    return;
                }
                break;
        }
    }

    /**
     * Children exist only after inflation finishes, so the view lookups and listener wiring happen
     * here.
     */
    @Override
    protected void onFinishInflate() {
        /**
         * 初始化View
         */
        initViews();
    }


}
