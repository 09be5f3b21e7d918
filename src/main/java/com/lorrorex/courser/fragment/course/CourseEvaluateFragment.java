/*
 * Lets the user rate a course with stars and write a text review, posts it to the course comment
 * endpoint, and closes the host activity when the post succeeds. The course id, title, cover URL
 * and teacher name come from the fragment arguments in onCreate, and onCreateView builds the views
 * and fills the header. A publish click runs local checks, shows a loading dialog and goes through
 * publishComment or retryPublish into sendPublishRequest, whose Volley callbacks end in
 * onPublishSuccess or handleError. The status field and the canPublish flag are shared by these
 * steps and block a second click while a request is in flight.
 */
package com.lorrorex.courser.fragment.course;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.CourseEvaluatePostData;
import com.lorrorex.courser.model.contact.CourseEvaluateReplyData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.shared.StarView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;

/**
 * 课程点评输入的界面
 */
public class CourseEvaluateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Result codes: 0 means success and -1 stands for any failure not matched below; server
     * statuses 64 and 65 both show the forbidden-words toast and differ only in the errorCode they
     * leave behind.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_GENERIC_ERROR = -1;
    private static final int CODE_FORBIDDEN_WORDS = 64;
    private static final int CODE_FORBIDDEN_WORDS_ALT = 65;

    /**
     * States of one publish attempt; onPublishClick checks for PostFailed to choose retryPublish,
     * while the other states go through publishComment.
     */
    public static enum PublishStatus {
        Init, Posting, PostFailed, PostCompleted
    }

    /**
     * When the star score truncated to int equals this value, onPublishClick also enforces
     * minContentLength.
     */
    private static int LOW_SCORE = 1;
    private View rootView;
    private ImageView coverView;
    private TextView courseNameView;
    private TextView teacherNameView;
    private StarView starView;
    private EditText contentInput;
    private View publishButton;
    private View publishButtonContainer;
    private View backButtonContainer;
    private TextView charCountView;
    /**
     * Guards onPublishClick: it is set to false just before a request is sent and set back to true
     * by setStatus for Init, PostFailed and PostCompleted, while Posting leaves it false until the
     * request ends.
     */
    private boolean canPublish = true;
    /**
     * Overwritten in initViews: 500 for teacher accounts, 140 for everyone else.
     */
    private int maxContentLength = 140;
    /**
     * Only enforced when the star score equals LOW_SCORE.
     */
    private int minContentLength = 15;
    private int courseId;
    private String courseTitle;
    private String courseCoverUrl;
    private PublishStatus status = PublishStatus.Init;
    private String teacherName;
    /**
     * Holds the request fields; fillPostData refreshes it on every publish path before
     * sendPublishRequest reads it.
     */
    private CourseEvaluatePostData postData;
    /**
     * Set by handleError to the matched code and reset to CODE_SUCCESS in onCreate.
     */
    private int errorCode = CODE_SUCCESS;
    private Dialog loadingDialog = null;

    /**
     * Returning true consumes the back key, so the screen stays open until the user confirms in
     * the discard dialog.
     */
    @Override
    public boolean handleBackKey() {
        hideKeyboard();
        showDiscardDialog();
        return true;
    }

    /**
     * Only IME_ACTION_DONE is consumed and closes the keyboard; other actions return false so the
     * editor keeps its default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean consumed = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    hideKeyboard();
                    consumed = true;
                    break;
                default:
                    consumed = false;
                    break;
            }
            return consumed;
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count,
                                  int after) {
            // Shows the characters left, which goes negative past the limit: 150 characters with a
            // limit of 140 shows -10.
            charCountView.setText(maxContentLength - s.length() + "");
            updatePublishState();
        }
    };

    @Override
    protected void hideKeyboard() {
        // peekDecorView returns null while the window has no decor view, and in that case there is
        // no keyboard to hide.
        View view = getHostActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are reset on every creation; courseId stays -1 when there are no arguments or the
        // key is missing, and that -1 would be sent as vid.
        status = PublishStatus.Init;
        errorCode = CODE_SUCCESS;
        courseId = -1;
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId", -1);
            courseTitle = getArguments().getString("courseTitle", "");
            courseCoverUrl = getArguments().getString("courseCoverURL");
            teacherName = getArguments().getString("teacherName", "");
        }
        postData = new CourseEvaluatePostData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_evaluate_fragment, null);
        initViews(rootView);
        // Must come after rootView is assigned, because updateHeader does nothing while rootView
        // is null.
        updateHeader();
        return rootView;
    }

    private void initViews(View root) {
        // The limit is chosen before the counter text is first set at the end of this method, so
        // the first value shown matches the account type.
        if (SignInUser.getInstance().isTeacher()) {
            maxContentLength = 500;
        } else {
            maxContentLength = 140;
        }
        starView = (StarView) root.findViewById(R.id.course_evaluate_star_container);
        coverView = (ImageView) root.findViewById(R.id.course_cover_imageview);
        courseNameView = (TextView) root.findViewById(R.id.course_name_text);
        teacherNameView = (TextView) root.findViewById(R.id.course_teacher_name_text);
        contentInput = (EditText) root.findViewById(R.id.publish_content_input);
        charCountView = (TextView) root.findViewById(R.id.text_input_char_num);
        publishButton = root.findViewById(R.id.header_publish_btn);
        publishButtonContainer = root.findViewById(R.id.header_publish_btn_container);
        backButtonContainer = root.findViewById(R.id.header_back_container);
        backButtonContainer.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        publishButtonContainer.setOnClickListener(this);
        contentInput.setOnEditorActionListener(editorActionListener);
        contentInput.addTextChangedListener(textWatcher);
        starView.setStarResources(R.drawable.course_evaluate_star, R.drawable.course_evaluate_greystar);
        // The later setScore(5) wins, so the form opens with five stars and the star view accepts
        // taps.
        starView.setScore(1);
        starView.setClickable(true);
        starView.setScore(5);
        charCountView.setText(maxContentLength + "");
    }

    /**
     * Stores the state and sets canPublish for it; the switch runs even when the state is
     * unchanged.
     */
    private void setStatus(PublishStatus status) {
        if (this.status != status) {
            this.status = status;
        }
        switch (this.status) {
            case Init:
                canPublish = true;
                break;
            case PostFailed:
                canPublish = true;
                break;
            case PostCompleted:
                canPublish = true;
                break;
            case Posting:
                break;
        }
    }

    /**
     * 处理点评评论失败时候的逻辑；
     *
     * @param status 错误码
     */
    private void handleError(int status) {
        // Marking the attempt as failed makes the next publish click take the retry path; the
        // loading dialog is closed before the toast is shown.
        setStatus(PublishStatus.PostFailed);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Example: status 64 or 65 shows the forbidden-words toast; any other value, including -1
        // from network errors, shows the generic failure toast and leaves errorCode at -1.
        switch (status) {
            case CODE_FORBIDDEN_WORDS:
                showToastRes(R.string.course_evaluator_publish_content_error_contain_forbidden_words, ToastType.ERROR);
                errorCode = CODE_FORBIDDEN_WORDS;
                break;
            case CODE_FORBIDDEN_WORDS_ALT:
                showToastRes(R.string.course_evaluator_publish_content_error_contain_forbidden_words, ToastType.ERROR);
                errorCode = CODE_FORBIDDEN_WORDS_ALT;
                break;
            default:
                showToastRes(R.string.course_evaluator_publish_content_post_failed, ToastType.ERROR);
                errorCode = CODE_GENERIC_ERROR;
                break;
        }
    }

    /**
     * The status goes to PostCompleted and then back to Init through resetStatus, and the host
     * activity is finished unless it is already finishing.
     */
    private void onPublishSuccess(CourseEvaluateReplyData reply) {
        setStatus(PublishStatus.PostCompleted);
        showToastRes(R.string.course_evaluator_publish_content_post_success, ToastType.DONE);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        resetStatus();
        if (this != null && getActivity() != null && !getActivity().isFinishing())
            getActivity().finish();
    }

    private void updateHeader() {
        if (rootView != null) {
            courseNameView.setText(courseTitle);
            teacherNameView.setText(teacherName);
            ImageLoaderHelper.getInstance().displayImage(
                    coverView,
                    courseCoverUrl == null ? null : courseCoverUrl,
                    0);
        }
    }

    /**
     * Only the Ok button finishes the activity; any other button does nothing here. Making the
     * dialog non-cancelable means back presses and outside touches cannot dismiss it.
     */
    private void showDiscardDialog() {
        Context context = getActivity();
        ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(
                context,
                context.getString(R.string.course_evaluator_publish_discard_content_confirm),
                null,
                new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        switch (button) {
                            case Ok:
                                getActivity().finish();
                                break;
                            default:
                        }
                    }
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_container:
                showDiscardDialog();
                break;
            case R.id.header_publish_btn:
            // The publish button and its surrounding container share one handler.
            case R.id.header_publish_btn_container:

                onPublishClick();
                break;
        }
    }

    /**
     * Checks run in order: the click is allowed, the network is up, the text fits the cap, and the
     * low-score minimum is met. Example: score 1 with 10 characters opens the length dialog, while
     * score 2 with 10 characters is sent. Text over the cap is rejected at any score. When every
     * check passes, further clicks are blocked and a loading dialog is shown before the request
     * goes out.
     */
    private void onPublishClick() {
        if (canPublish) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showToast(R.string.no_internet_available, ToastType.ERROR);
            } else if (contentInput.length() > maxContentLength) {
                showToast(String.format(CourseEvaluateFragment.this.getContext().getString(R.string.course_evaluator_publish_content_error_meet_limit), maxContentLength), ToastType.ATTENTION);
            } else if ((int) starView.getScore() == LOW_SCORE && contentInput.length() < minContentLength) {
                DialogUtils.showReplyTitleDialog(getActivity(), getResources().getString(R.string.course_evaluator_publish_content_limit), "");
            } else {
                canPublish = false;
                loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, getResources().getString(R.string.course_evaluator_publish_content_waiting));
                // Both branches refill postData from the current input: this branch calls
                // fillPostData itself, and publishComment does it internally.
                if (status == PublishStatus.PostFailed) {
                    fillPostData();
                    retryPublish();
                } else {
                    publishComment();
                }
            }
        }
    }

    /**
     * 在发送课程点评的时候调用 每次调用的时候更新 postData 中的文本；
     */
    private void fillPostData() {
        // Trims the text; whitespace-only, empty or missing input is sent as an empty string.
        // grade is the star score truncated to int, and sid comes from the signed-in session.
        if (contentInput != null && contentInput.length() > 0) {
            postData.content = contentInput.getText().toString().trim();
            if (StringUtils.isWhitespaceOnly(postData.content))
                postData.content = "";
        } else {
            postData.content = "";
        }
        postData.sid = SignInUser.getInstance().getSessionId();
        postData.vid = courseId;
        postData.grade = (int) starView.getScore();
    }


    private void publishComment() {
        // Posting is set before the request is sent so the state already matches while the
        // callbacks are pending.
        setStatus(PublishStatus.Posting);
        fillPostData();
        sendPublishRequest();
    }

    private void retryPublish() {
        setStatus(PublishStatus.Posting);
        sendPublishRequest();
    }

    private void sendPublishRequest() {
        final Context context = getActivity();
        Response.Listener<CourseEvaluateReplyData> listener = new Response.Listener<CourseEvaluateReplyData>() {
            @Override
            public void onResponse(CourseEvaluateReplyData response) {
                // If CommonResponseHandler reports that it handled the status, the attempt is
                // marked failed and the dialog closed with no toast of its own. Otherwise a
                // successful reply calls onPublishSuccess, a nonzero status goes to handleError
                // with that code, and anything else counts as a generic error.
                if (response != null) {
                    if (CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                        setStatus(PublishStatus.PostFailed);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    if (response != null && response.isSeccuss())
                        onPublishSuccess(response);
                    else if (response != null && response.getStatus() != 0)
                        handleError(response.getStatus());
                    else
                        handleError(CODE_GENERIC_ERROR);
                } else {
                    handleError(CODE_GENERIC_ERROR);
                }
            }
        };
        // Every Volley failure, whether network, timeout or parse, is treated as a generic error.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(CODE_GENERIC_ERROR);
            }
        };
        // Sends form parameters; vid and grade go as decimal strings, so courseId 42 becomes "42".
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("content", postData.content);
        postParams.put("sid", postData.sid);
        postParams.put("vid", String.valueOf(postData.vid));
        postParams.put("grade", String.valueOf(postData.grade));
        String url = String.format(ApiUrls.videoCommentSaveUrl);
        GsonRequest<CourseEvaluateReplyData> gsonRequest = new GsonRequest<CourseEvaluateReplyData>(Request.Method.POST, url, CourseEvaluateReplyData.class, postParams, listener, errorListener);
        RequestManager.add(gsonRequest, this);
    }

    private void resetStatus() {
        setStatus(PublishStatus.Init);
    }

    /**
     * Runs on every text change and disables the counter view while the text exceeds
     * maxContentLength, for example at 141 of 140.
     */
    private void updatePublishState() {
        if (contentInput == null) {
            publishButton.setEnabled(false);
        } else if (contentInput.length() > maxContentLength) {
            charCountView.setEnabled(false);
        } else {
            charCountView.setEnabled(true);
        }
    }
}
