/*
 * Runs a course quiz in which each question of a loaded paper is a page in a ViewPager, and the
 * user's choice or photo answers are posted to the server as one Base64 JSON payload. initViews
 * picks a TestStatus from the selected course and the restart flag and builds a
 * QuestionPaperModel; when its LoadDataCompletedEvent arrives, onDataLoaded builds one
 * QuestionFragment per question and showQuestion fits the shared answer panels to the visible
 * page. A photo answer starts with a CropAnswerImageEvent that sets currentQuestionInfo. The
 * camera or gallery result is then written to imageFile, compressed, measured and uploaded, and
 * the returned URL is stored on that question. questionInfos, fragments, currentQuestionInfo and
 * imageFile are shared across these paths, and answers live on the QuestionInfo objects
 * themselves.
 */
package com.lorrorex.courser.activity.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.shared.ModelBaseActivity;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.bean.BaseEvent;
import com.lorrorex.courser.bean.CropAnswerImageEvent;
import com.lorrorex.courser.bean.SubmitPaperSuccessEvent;
import com.lorrorex.courser.fragment.course.QuestionFragment;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.QuestionPaperModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataBaseModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.courser.model.contact.QuestionPaper;
import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.courser.model.contact.UploadAvatarResult;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.view.course.BaseCourseAnswerView;
import com.lorrorex.courser.view.course.CourseAnswerChoiceAnalysisView;
import com.lorrorex.courser.view.course.CourseAnswerChoicesView;
import com.lorrorex.courser.view.course.CourseQuestionAndAnswerCard;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.CustomViewPager;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.viewpagerindicator.IconPageIndicator;
import com.lorrorex.courser.view.widget.viewpagerindicator.TabDataProvider;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the first-commit tutorial views and as the AnswerListener for
 * both answer panels, so panel buttons and tutorial taps all reach onClick or onAnswer here.
 */
public class CourseQuestionActivity extends ModelBaseActivity<QuestionPaper> implements View.OnClickListener, BaseCourseAnswerView.AnswerListener {
    private static final String TAG = CourseQuestionActivity.class.getSimpleName();
    /**
     * Dialog id passed to showDialog by showImageSourceDialog; onCreateDialog answers it with a
     * camera-or-album chooser.
     */
    private static final int DIALOG_PICK_IMAGE = 1001;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on these four values to
     * decide how the returned image is read.
     */
    protected static final int REQUEST_CAPTURE_IMAGE = 100;
    protected static final int REQUEST_PICK_IMAGE = 101;
    protected static final int REQUEST_GALLERY_BITMAP = 103;
    protected static final int REQUEST_CROP_IMAGE = 102; // 裁剪图片
    /**
     * Read from GlobalData in onCreate; when it is null the activity finishes at once. Its marked
     * and tested flags pick the starting TestStatus and decide whether leaving asks for
     * confirmation, and onSubmitSuccess updates both flags.
     */
    private Course course;
    private HeadBar headBar;
    private CustomViewPager viewPager;
    private IconPageIndicator pageIndicator;
    private QuestionPagerAdapter pagerAdapter;
    private CourseAnswerChoicesView choicesView;
    private CourseAnswerChoiceAnalysisView analysisView;
    private View bottomBar;
    private View firstCommitView;
    private View tabContainer;
    private View dividerLine;

    /**
     * Question that a photo answer belongs to. Only onEvent(CropAnswerImageEvent) sets it, and
     * each image handler shows a toast instead of storing size or URL while it is null.
     */
    private QuestionInfo currentQuestionInfo;
    /**
     * Handed to every QuestionFragment and to QuestionInfo.getType, so it controls how pages and
     * panels render; it becomes Submit after a successful submission.
     */
    private TestStatus testStatus = TestStatus.Init;
    /**
     * Taken from the model result only the first time onDataLoaded runs and reused afterwards, so
     * answers stored on these objects survive the page rebuild after submission.
     */
    private List<QuestionInfo> questionInfos = null;
    private QuestionPaperModel questionPaperModel;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Loading dialog shown while answers are being submitted; every response path cancels it when
     * it is still showing.
     */
    private Dialog loadingDialog = null;
    /**
     * Read from GlobalData in onCreate. While true it forces TestStatus.Init and makes Close and
     * back ask before leaving, even for a course already tested; onSubmitSuccess clears it.
     */
    private boolean restartTest;
    /**
     * Set only by startCrop to the Uri of imageFile; handleImageIntent and resolveGalleryImage
     * read from it, so they depend on startCrop having run first.
     */
    private Uri imageUri;

    protected ImageLoader imageLoader;
    /**
     * Attached through pageIndicator in onCreate; on every page change it rebinds the shared
     * answer panels and the title to the newly selected question.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            showQuestion(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Target file for camera output and for saved bitmaps. Its path is saved in
     * onSaveInstanceState and restored in onCreate, and saveBitmap may point it at the compressed
     * copy.
     */
    protected File imageFile = null;
    protected int uploadWidth = 200;
    protected int uploadHeight = 200;

    /**
     * Binds the question at position to both answer panels and sets which controls are visible.
     * For example, position 2 of 5 questions gives the title "3/5", and the header's right text,
     * which submits the paper, appears only when position + 1 equals the size, here at position 4.
     */
    private void showQuestion(int position) {
        if (questionInfos != null) {
            headBar.setTitle((position + 1) + "/" + questionInfos.size());
        }

        final QuestionInfo questionInfo = questionInfos.get(position);
        choicesView.bindQuestion(questionInfo);
        analysisView.bindQuestion(questionInfo);
        choicesView.setViewPager(viewPager);
        analysisView.setViewPager(viewPager);
        // When getType returns 2 or 3, all answer controls are hidden; any other value shows a
        // panel chosen by question_type, with 1 and 2 going to the choices view and 3 going to the
        // analysis view.
        int type = QuestionInfo.getType(questionInfo, testStatus);
        if (type == 2) {
            choicesView.setVisibility(View.GONE);
            analysisView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else if (type == 3) {
            choicesView.setVisibility(View.GONE);
            analysisView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            switch (questionInfo.question_type) {
                // 选择题：单选或者多选
                case 1:
                case 2:
                    choicesView.setVisibility(View.VISIBLE);
                    analysisView.setVisibility(View.GONE);
                    break;
                case 3:
                    analysisView.setVisibility(View.VISIBLE);
                    choicesView.setVisibility(View.GONE);
                    break;
            }

            // Both panels have their own submit buttons hidden, so submission goes through the
            // header's right text on the last page.
            choicesView.setSubmitButtonVisibility(View.GONE);
            analysisView.setSubmitButtonVisibility(View.GONE);
            // The page indicator appears only when the paper has more than one question.
            tabContainer.setVisibility(questionInfos.size() > 1 ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            headBar.getRightTextView().setVisibility(questionInfos.size() != position + 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds the payload from every question and sends it. view is the control that triggered the
     * call and is disabled while the request is pending; the header path passes null.
     */
    private void submitAnswers(final View view) {
        String answerData = buildAnswerData();
        submitAnswersRequest(answerData, view);
    }

    /**
     * The dialog's Cancel button carries the give-up label. Choosing it makes the card discard its
     * answer and rebinds the analysis panel to the current question, so the panel shows the
     * discarded state; any other button leaves everything as it is.
     */
    private void showGiveUpDialog(CourseQuestionAndAnswerCard card) {
        String title = getString(R.string.title_when_giveup_question);
        String message = "";
        String cancelText = getString(R.string.text_giveup_question);
        final CourseQuestionAndAnswerCard giveUpCard = card;
        DialogUtils.showCustomAlertWithFourTexts(this, title, message, getString(R.string.text_think_continue), cancelText, new ConfirmDialog.OnDialogButtonListener() {

            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                switch (button) {
                    case Cancel:
                        giveUpCard.discardAnswer();
                        analysisView.bindQuestion(questionInfos.get(viewPager.getCurrentItem()));
                        CourserApplication.getAppDelegate().onEvent("UploadAnswer");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Saves the server URL and the local file path on currentQuestionInfo; the width and height
     * were set earlier, while the image was processed. It then rebinds that question's card and
     * refreshes the adapter.
     */
    private void onImageUploaded(String fileURL) {
        if (currentQuestionInfo == null) {
            ToastUtil.getInstance().show(CourseQuestionActivity.this, "网络不给力");
        } else {
            if (currentQuestionInfo.user_answer_image == null) {
                currentQuestionInfo.user_answer_image = new ImageInfo();
            }
            currentQuestionInfo.user_answer_image.url = fileURL;
            currentQuestionInfo.localImagePath = imageFile.getAbsolutePath();
            showToast(R.string.api_upload_image_request_success_tip, ToastUtil.ToastType.DONE);
            // The card at the position of the uploaded question is rebound with its 1-based
            // number.
            int position = questionInfos == null ? -1 : questionInfos.indexOf(currentQuestionInfo);
            if (position >= 0 && position < fragments.size()) {
                QuestionFragment fragment = (QuestionFragment) fragments.get(position);
                View fragmentView = fragment.getQuestionView();
                if (fragmentView instanceof CourseQuestionAndAnswerCard) {
                    ((CourseQuestionAndAnswerCard) fragmentView).bind(currentQuestionInfo, position + 1);
                }
            }
            // Tells the pager adapter its pages changed, so visible pages pick up the new image.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a loading dialog and posts the payload as the multipart field "answers". On a
     * response, the ContractBase status goes first to CommonResponseHandler; when it handles the
     * status, the dialog is only closed. Otherwise a successful result calls onSubmitSuccess, and
     * any other outcome, including a null response or a parse giving null, calls onSubmitFailed.
     */
    private void submitAnswersRequest(String answerData, final View view) {
        // The dialog cannot be cancelled by touch or back, so the user cannot leave the wait while
        // the request is in flight.
        loadingDialog = DialogManager.getInstance(this).showLoading(true,
                getResources().getString(R.string.dialog_loading_info));
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The triggering control is enabled again on every response, whatever its status.
                if (view != null) {
                    view.setEnabled(true);
                }
                if (response != null) {
                    Gson gson = new Gson();
                    ContractBase result = gson.fromJson(response, ContractBase.class);
                    if (result != null) {
                        if (!CommonResponseHandler.handleCommonStatus(CourseQuestionActivity.this, result.status, result.error_info)) {
                            if (result.isSeccuss()) {
                                onSubmitSuccess();
                                return;
                            }
                        } else {
                            // The common handler has already dealt with the status, so only the
                            // dialog is closed here, without the failure toast.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                            }
                            return;
                        }
                    }
                }
                onSubmitFailed();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures close the dialog, enable the control again and show a network
                // message, but skip onSubmitFailed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (view != null) {
                    view.setEnabled(true);
                }
                String message = ErrorMessages.getNoNetworkMessage(error, CourseQuestionActivity.this);
                showToast2(message, ToastUtil.ToastType.ERROR);
            }
        };
        // The URL is filled with the course's video_id and the signed-in session id, in that
        // order.
        String url = String.format(ApiUrls.questionUploadPaperUrl, course.video_id, SignInUser.getInstance().getSessionId());
        MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener, errorListener);
        request.putParam("answers", answerData);
        RequestManager.add(request, this);
        CourserApplication.getAppDelegate().onEvent("SumbitTest");
        // Disabled after queueing, so a second tap cannot send the paper again until a response or
        // error re-enables it.
        if (view != null) {
            view.setEnabled(false);
        }
    }

    /**
     * Confirms leaving without submitting; only the Ok button finishes the activity and logs the
     * abandon event.
     */
    private void showAbandonDialog() {
        String title = "评测尚未提交，本次答题不参与测评";
        String message = "";
        String okText = "确认退出";
        String cancelText = "继续答题";
        DialogUtils.showCustomAlertWithFourTexts(this, title, message, okText, cancelText, new ConfirmDialog.OnDialogButtonListener() {

            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                switch (button) {
                    case Ok:
                        finish();
                        CourserApplication.getAppDelegate().onEvent("AbandonTest");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //Base64EncodedAnswerString:
    // base64([{"question_id":1,"user_answer":["A"]},
    // {"question_id":2,"user_answer":["A","B","C"]},
    // {"question_id":3,"user_answer":{"url":"...","width":1024,"height":768}},
    // ...])
    private String buildAnswerData() {
        String answerData;
        // Reset before the loop so that afterwards it holds the last image answer found, or null
        // when there is none; onSubmitSuccess reads it to set course.marked.
        imageAnswerJson = null;
        // A missing or empty question list yields an empty payload string rather than an encoded
        // empty array.
        if (questionInfos == null || questionInfos.size() == 0) {
            answerData = "";
        } else {
            JSONArray root = new JSONArray();
            for (QuestionInfo questionInfo : questionInfos) {
                // Null entries are skipped, so they add no element to the array.
                if (questionInfo == null) {
                    continue;
                }
                JSONObject questionJson = new JSONObject();
                try {
                    // Each non-null question writes its question_id, even when unanswered;
                    // unanswered questions simply lack the user_answer key.
                    questionJson.putOpt("question_id", questionInfo.question_id);
                    if (questionInfo.question_type == 1 || questionInfo.question_type == 2) {
                        if (questionInfo.user_answer != null && questionInfo.user_answer.size() > 0) {
                            JSONArray userAnswerJson = new JSONArray();
                            for (String answer : questionInfo.user_answer) {
                                userAnswerJson.put(answer);
                            }
                            questionJson.putOpt("user_answer", userAnswerJson);
                        }
                    } else if (questionInfo.question_type == 3) {
                        // Discarded photo answers, and photo answers without an uploaded URL, add
                        // no user_answer.
                        if (!questionInfo.isDiscarded && questionInfo.user_answer_image != null && !TextUtils.isEmpty(questionInfo.user_answer_image.url)) {
                            imageAnswerJson = new JSONObject();
                            imageAnswerJson.putOpt("url", questionInfo.user_answer_image.url);
                            imageAnswerJson.putOpt("height", questionInfo.user_answer_image.height);
                            imageAnswerJson.putOpt("width", questionInfo.user_answer_image.width);
                            questionJson.putOpt("user_answer", imageAnswerJson);
                        }
                    }

                    root.put(questionJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String answer = root.toString();
            if (TextUtils.isEmpty(answer)) {
                answerData = "";
            } else {
                if (LogUtils.debugEnabled) {
                    LogUtils.debug(TAG, "answer==" + answer);
                }

                // Base64.DEFAULT wraps the output in lines and ends it with a newline; getBytes
                // uses the platform's default charset.
                answerData = Base64.encodeToString(answer.getBytes(), Base64.DEFAULT);
            }
        }
        return answerData;
    }

    /**
     * Last image answer written by buildAnswerData, or null; it tells onSubmitSuccess whether the
     * paper had a photo answer.
     */
    private JSONObject imageAnswerJson;

    /**
     * Reads the questions from the model result, not from the questionInfos field. It returns
     * false for an empty or missing list and for any null entry, and otherwise returns true only
     * when every choice question has at least one selected answer and every photo question not
     * discarded has an uploaded URL; questions of other types are not checked.
     */
    private boolean isAllAnswered() {
        if (questionPaperModel != null && questionPaperModel.getResult() != null) {
            List<QuestionInfo> questionInfos = questionPaperModel.getResult().questions;
            if (questionInfos != null && questionInfos.size() != 0) {
                for (QuestionInfo questionInfo : questionInfos) {
                    if (questionInfo == null) {
                        return false;
                    }
                    if (questionInfo.question_type == 1 || questionInfo.question_type == 2) {
                        if (questionInfo.user_answer == null || questionInfo.user_answer.size() == 0) {
                            return false;
                        }
                    } else if (questionInfo.question_type == 3) {
                        if (!questionInfo.isDiscarded) {
                            // 已经放弃回答的不用检查是否回答了问题
                            if (questionInfo.user_answer_image == null || TextUtils.isEmpty(questionInfo.user_answer_image.url)) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Posts SubmitPaperSuccessEvent with the video_id as a string, then marks the course tested,
     * sets marked only when a photo answer was sent, and clears restartTest so that leaving no
     * longer asks. Switching testStatus to Submit and calling onDataLoaded rebuilds every page
     * from the same questionInfos in submitted mode.
     */
    private void onSubmitSuccess() {
        if (course != null) {
            EventBus.getDefault().post(SubmitPaperSuccessEvent.build(String.valueOf(course.video_id)));
            course.tested = true;
            course.marked = imageAnswerJson == null ? false : true;
            restartTest = false;
        }

        showToast(R.string.text_toast_submit_answer_success, ToastUtil.ToastType.DONE);
        testStatus = TestStatus.Submit;
        onDataLoaded();
        // Hidden after the rebuild, because the showQuestion(0) call inside onDataLoaded may have
        // shown the submit text for a one-question paper.
        headBar.getRightTextView().setVisibility(View.GONE);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Closes the loading dialog and shows a failure toast; the answers stay in memory, so the user
     * can submit again.
     */
    private void onSubmitFailed() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        showToast("上传答案失败", ToastUtil.ToastType.DONE);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.example_1:
                view.setVisibility(View.GONE);
                firstCommitView.setVisibility(View.GONE);
                SettingsPrefs.getInstance(this).markAnswerCommitted();
                openCamera();
                break;
            case R.id.example_0:
                view.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    private void showFirstCommitView() {
        firstCommitView.setVisibility(View.VISIBLE);
    }

    /**
     * The camera app writes its full-size picture to imageFile, because EXTRA_OUTPUT is set, and
     * its result comes back under REQUEST_CAPTURE_IMAGE.
     */
    private void openCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        // Adjust extra for auto-rotation
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    private void processCapturedImage() {
        // Compresses imageFile in place to bounds of 300 dp converted to pixels, reads the
        // resulting size onto currentQuestionInfo, then uploads. When the size cannot be read, the
        // upload still happens without dimensions; when currentQuestionInfo is null, a toast is
        // shown and nothing is uploaded.
        final String path = imageFile.getAbsolutePath();

        ImageUtils.compressImageFile(imageFile.getAbsolutePath(),
                imageFile.getAbsolutePath(),
                DensityUtil.dip2px(getApplication(), 300),
                DensityUtil.dip2px(getApplication(), 300));
        Point size = ImageUtils.getImageSize(path);
        if (size != null) {
            if (currentQuestionInfo == null) {
                ToastUtil.getInstance().show(CourseQuestionActivity.this, "网络不给力");
                return;
            }
            if (currentQuestionInfo.user_answer_image == null) {
                currentQuestionInfo.user_answer_image = new ImageInfo();
            }
            currentQuestionInfo.user_answer_image.width = size.x;
            currentQuestionInfo.user_answer_image.height = size.y;
            if (LogUtils.debugEnabled) {
                LogUtils.debug("image", "width==" + currentQuestionInfo.user_answer_image.width
                        + " height==" + currentQuestionInfo.user_answer_image.height);
            }
        }

        // Reached only when the size was null or currentQuestionInfo was set, because the
        // null-question branch returns earlier.
        uploadImage(imageFile);
    }

    private void onUploadFailed() {
        showToast(R.string.api_upload_image_request_failed_tip, ToastUtil.ToastType.ERROR);
    }

    @Override
    protected void initViews() {
        if (course != null) {
            if (restartTest) {
                testStatus = TestStatus.Init;
            } else if (course.marked) {
                testStatus = TestStatus.Finished;
            } else if (course.tested) {
                testStatus = TestStatus.Submit;
            } else {
                testStatus = TestStatus.Init;
            }
            // The model is built here, and getModel returns this instance; it stays null when
            // course is null.
            questionPaperModel = new QuestionPaperModel();
            questionPaperModel.setCourseId(course.video_id);
            questionPaperModel.setRestartTest(restartTest);
            questionPaperModel.setCurrentStatus(testStatus);
        }
    }

    /**
     * 处理图片intent
     *
     * @param data
     */
    protected void handleImageIntent(final Intent data) {
        // Two paths. When the crop result carries an inline "data" bitmap, it is saved into
        // imageFile and uploaded without recording any width or height. Otherwise the image is
        // read from imageUri into imageFile, measured, and uploaded only when a size is found and
        // currentQuestionInfo is set.
        final Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            if (bitmap != null) {
                onImageBitmap(bitmap);
                saveBitmap(bitmap);
                uploadImage(imageFile);
                return;
            }
        }

        // Fallback path for a crop that wrote its output to imageUri instead of returning the
        // bitmap inline.
        if (imageFile != null && imageFile.exists()) {
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(imageUri);
                saveBitmap(BitmapFactory.decodeStream(in));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Point size = ImageUtils.getImageSize(imageFile.getAbsolutePath());
            if (size != null) {
                if (currentQuestionInfo == null) {
                    ToastUtil.getInstance().show(CourseQuestionActivity.this, "网络不给力");
                } else {
                    if (currentQuestionInfo.user_answer_image == null) {
                        currentQuestionInfo.user_answer_image = new ImageInfo();
                    }
                    currentQuestionInfo.user_answer_image.width = size.x;
                    currentQuestionInfo.user_answer_image.height = size.y;
                    if (LogUtils.debugEnabled) {
                        LogUtils.debug("image", "width==" + currentQuestionInfo.user_answer_image.width
                                + " height==" + currentQuestionInfo.user_answer_image.height);
                    }
                    uploadImage(imageFile);
                }
            }
        }
    }

    /**
     * Hook called with the inline crop bitmap just before it is saved; it does nothing in this
     * class.
     */
    public void onImageBitmap(Bitmap photo) {

    }

    public void startCrop(Uri uri) {
        // On versions above KitKat, the crop reads imageFile itself and returns the bitmap inline;
        // on older versions it reads the given uri and writes its output to imageUri, so uri is
        // used only in that branch. Both results return under REQUEST_CROP_IMAGE and go to
        // handleImageIntent.
        imageUri = Uri.fromFile(imageFile);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//系统高于4.4
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("noFaceDetection", true);//取消人脸识别功能
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            //将截取的图片保存在URI中
            intent.putExtra("output", imageUri);
            intent.putExtra("return-data", false);//将数据保存在Uri中
            intent.putExtra("noFaceDetection", true);//取消人脸识别功能
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        }
    }

    @Override
    public void onAnswer(View answerView, BaseCourseAnswerView.AnswerAction action) {
        // Camera and Giveup act on the card of the current page, Submit sends the paper, and
        // LastPage and NextPage move one page without animation, clamped to 0 and fragments.size()
        // - 1. For example, with 3 pages at index 2, NextPage does nothing.
        switch (action) {
            case Camera:
                // With no questions loaded, Camera and Giveup do nothing, since there is no page
                // to index.
                if (questionInfos == null || questionInfos.size() == 0) {
                } else {
                    QuestionFragment fragment = (QuestionFragment) fragments.get(viewPager.getCurrentItem());
                    View fragmentView = fragment.getQuestionView();
                    if (fragmentView instanceof CourseQuestionAndAnswerCard) {
                        ((CourseQuestionAndAnswerCard) fragmentView).onUploadClick();
                        CourserApplication.getAppDelegate().onEvent("UploadAnswer");
                    }
                }
                break;
            case Giveup:
                if (questionInfos == null || questionInfos.size() == 0) {
                } else {
                    QuestionFragment fragment = (QuestionFragment) fragments.get(viewPager.getCurrentItem());
                    View fragmentView = fragment.getQuestionView();
                    if (fragmentView instanceof CourseQuestionAndAnswerCard) {
                        showGiveUpDialog((CourseQuestionAndAnswerCard) fragmentView);
                    }
                }
                break;
            case Submit:
                submitAnswers(answerView);
                break;
            case LastPage:
                int previousPageIndex = viewPager.getCurrentItem();
                if (previousPageIndex > 0) {
                    --previousPageIndex;
                    viewPager.setCurrentItem(previousPageIndex, false);
                }
                break;
            case NextPage:
                int nextPageIndex = viewPager.getCurrentItem();
                if (nextPageIndex < fragments.size() - 1) {
                    ++nextPageIndex;
                    viewPager.setCurrentItem(nextPageIndex, false);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Posts the file as multipart field "file". A successful status with a non-empty fileURL goes
     * to onImageUploaded; a status handled by CommonResponseHandler ends quietly; any other
     * response shows the upload-failure toast. A Volley error shows a network message, and a
     * missing file shows an error toast without sending any request.
     */
    public void uploadImage(File file) {
        if (file != null && file.exists()) {
            Response.Listener<String> listener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        Gson gson = new Gson();
                        UploadAvatarResult result = gson.fromJson(response, UploadAvatarResult.class);
                        if (result != null) {
                            if (!CommonResponseHandler.handleCommonStatus(CourseQuestionActivity.this, result.status, result.error_info)) {
                                if (result.isSeccuss() && !TextUtils.isEmpty(result.fileURL)) {
                                    onImageUploaded(result.fileURL);
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    if (CourseQuestionActivity.this != null) {
                        onUploadFailed();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    String message = ErrorMessages.getNoNetworkMessage(error, CourseQuestionActivity.this);
                    showToast2(message, ToastUtil.ToastType.ERROR);
                }
            };
            // The URL is filled with the extension "png" and the session id, whatever the format
            // of the file being sent.
            String url = String.format(ApiUrls.questionUploadUrl, "png", SignInUser.getInstance().getSessionId());
            MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener, errorListener);
            request.putFile("file", file);
            RequestManager.add(request, this);
            // This toast is shown right after queueing, before any response arrives.
            showToast(R.string.api_upload_image_request_tip, ToastUtil.ToastType.ATTENTION);
        } else {
            showToast(R.string.api_upload_image_get_file_error_tip, ToastUtil.ToastType.ERROR);
        }
    }

    @Override
    protected boolean acceptEvent(BaseEvent event) {
        // Accepts only events whose key is "QuestionPaperModel" followed by this course's
        // video_id; with video_id 42, the key must be "QuestionPaperModel42".
        return event != null && (course != null && ("QuestionPaperModel" + String.valueOf(course.video_id)).equals(event.getEventKey()));
    }

    @Override
    protected LoadDataBaseModel<QuestionPaper> getModel() {
        return questionPaperModel;
    }

    /**
     * Writes the bitmap to imageFile as JPEG at quality 50, then compresses that file to bounds of
     * 300 dp converted to pixels. A write error is only logged, and compression still runs.
     */
    public void saveBitmap(Bitmap b) {
        long start = System.currentTimeMillis();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            b.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (FileNotFoundException e) {
            LogUtils.error(TAG, e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, e.toString());
                }
            }
        }
        LogUtils.debug(TAG, "耗时：" + (System.currentTimeMillis() - start));

        final String temp = ImageUtils.compressImageFile(imageFile.getAbsolutePath(),
                imageFile.getAbsolutePath(),
                DensityUtil.dip2px(getApplication(), 300),
                DensityUtil.dip2px(getApplication(), 300));
        // imageFile now points at the path compressImageFile returned, so the following upload and
        // measurement use the compressed file.
        imageFile = new File(temp);
    }

    @Override
    protected void onDataLoaded() {
        // Only the first call takes the list from the model; later calls, such as the one after
        // submission, rebuild the pages from the same objects with the current testStatus.
        if (questionInfos == null) {
            questionInfos = questionPaperModel.getResult().questions;
        }
        if (questionInfos != null && questionInfos.size() > 0) {
            List<Fragment> fragmentsList = new ArrayList<Fragment>();
            int size = questionInfos.size();
            for (int index = 0; index < size; ++index) {
                // Each fragment gets its 1-based question number, so the question at index 0 is
                // shown as number 1.
                fragmentsList.add(QuestionFragment.newInstance(questionInfos.get(index), index + 1, testStatus));
            }
            pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), fragmentsList);
            viewPager.setAdapter(pagerAdapter);
            // onAnswer indexes this list by viewPager.getCurrentItem() and onImageUploaded by the
            // question's position; both cast to QuestionFragment. It must always be the list the
            // current adapter was built from.
            fragments = fragmentsList;
            // The indicator is bound again to the same pager, so it picks up the new adapter's
            // pages.
            pageIndicator.setViewPager(viewPager);
            headBar.setTitle((1) + "/" + questionInfos.size());

            // Shows the first page directly, because binding an adapter does not by itself bind
            // the shared answer panels.
            showQuestion(0);
        } else {
            // An empty or missing question list shows the no-data view instead of pages.
            showErrorView(BaseErrorView.ErrorType.NoData);
        }
    }

    /**
     * Uses the same answer rules as buildAnswerData and returns true at the first question that
     * has one; null entries are skipped, and an empty list gives false.
     */
    public boolean hasAnyAnswer() {
        if (questionInfos != null && questionInfos.size() != 0) {
            for (QuestionInfo questionInfo : questionInfos) {
                if (questionInfo == null) {
                    continue;
                }
                if (questionInfo.question_type == 1 || questionInfo.question_type == 2) {
                    if (questionInfo.user_answer != null && questionInfo.user_answer.size() > 0) {
                        return true;
                    }
                } else if (questionInfo.question_type == 3) {
                    if (!questionInfo.isDiscarded) {
                        if (questionInfo.user_answer_image != null && !TextUtils.isEmpty(questionInfo.user_answer_image.url)) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_coursequestionactivity;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For DIALOG_PICK_IMAGE, builds a two-item list. Item 0 opens the camera, or shows the
        // first-commit tutorial first while SettingsPrefs says this is the first answer; item 1
        // starts an album pick whose result returns under REQUEST_PICK_IMAGE. Every other id goes
        // to the superclass.
        Dialog dialog;
        switch (id) {
            case DIALOG_PICK_IMAGE:
                dialog = new AlertDialog.Builder(CourseQuestionActivity.this)
                        .setItems(new String[]{"相机", "相册"},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (which == 0) {
                                            if(SettingsPrefs.getInstance(CourseQuestionActivity.this).isFirstCommitAnswer()) {
                                                showFirstCommitView();
                                            }else {
                                                openCamera();
                                            }
                                        } else {
                                            final Intent intent = new Intent(
                                                    Intent.ACTION_PICK,
                                                    null);
                                            intent.setDataAndType(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    "image/*");
                                            startActivityForResult(intent,
                                                    REQUEST_PICK_IMAGE);
                                        }
                                    }
                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path is saved so that, if the activity is recreated while the camera is open,
        // onCreate restores the same file the camera is writing to.
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // course, imageFile and restartTest are all set before super.onCreate runs; initViews
        // reads course and restartTest to build the model.
        course = GlobalData.getInstance().getSelectedCourse();
        imageFile = FileUtils.getTempImageFile(this);
        // A saved path replaces the fresh temp file, so a pending camera result lands in the file
        // this instance reads.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        restartTest = GlobalData.getInstance().isRestartTest();
        super.onCreate(savedInstanceState);
        // Without a selected course the activity finishes and no views are looked up.
        if (course == null) {
            finish();
        } else {
            headBar = (HeadBar) findViewById(R.id.coursequestion_answer_header);
            pageIndicator = (IconPageIndicator) findViewById(R.id.indicator);
            viewPager = (CustomViewPager) findViewById(R.id.coursequestion_answer_viewpager);
            choicesView = (CourseAnswerChoicesView) findViewById(R.id.coursequestion_answer_choiceview);
            analysisView = (CourseAnswerChoiceAnalysisView) findViewById(R.id.coursequestion_answer_choicanalysiseview);
            bottomBar = findViewById(R.id.coursequestion_answer_bottomer);
            firstCommitView = findViewById(R.id.first_commit_view);
            tabContainer = findViewById(R.id.tab_container);
            dividerLine = findViewById(R.id.coursequestion_answer_dividingline);
            // The submit text is hidden at first; showQuestion shows it again only on the last
            // page.
            headBar.getRightTextView().setVisibility(View.GONE);

            headBar.getTitleTextView().setTextColor(getResources().getColor(R.color.white));
            choicesView.setAnswerClickListener(this);
            analysisView.setAnswerClickListener(this);

            // The listener is set on the indicator, not the pager, so page changes reach
            // showQuestion through the indicator.
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            headBar.setOnHeadBarClickListener(new HeadBar.HeadBarClickListener() {

                @Override
                public void onHeadBarClick(HeadBar.HeadBarButton button) {
                    switch (button) {
                        case Close:
                            if (questionInfos == null || questionInfos.size() == 0) {
                                finish();
                                break;
                            }
                            // By operator precedence this reads (not marked and not tested) or
                            // restartTest; only then does Close ask before leaving, and otherwise
                            // it finishes directly.
                            if (!course.marked && !course.tested || restartTest) {
                                showAbandonDialog();
                            } else {
                                finish();
                            }
                            break;
                        case Right:
                            // The header submit passes no view, so no control is disabled or
                            // re-enabled for it.
                            submitAnswers(null);
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, pick or album-bitmap request does nothing; only a cancelled crop
        // shows a toast.
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The photo is rotated in place, asynchronously, and processing waits for the
                // callback so it runs on the rotated file.
                ImageUtils.rotateImageAsync(this, imageFile, imageFile, new ImageUtils.FileCallback() {
                    @Override
                    public void onResult(File result) {
                        processCapturedImage();
                    }
                });
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // Decodes the chosen image, writes it into imageFile through saveBitmap, and then
            // processCapturedImage compresses, measures and uploads it.
            if (resultCode == RESULT_OK && data != null) {
                Bitmap picked = null;
                try {
                    picked = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                } catch (IOException e) {
                    LogUtils.error(TAG, e.toString());
                }
                if (picked != null) {
                    saveBitmap(picked);
                    processCapturedImage();
                } else {
                    showToast("获取图片失败！", ToastUtil.ToastType.ERROR);
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // An OK result without data is ignored, because handleImageIntent reads the intent's
            // extras.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    handleImageIntent(data);
                }
            } else {
                showToast("获取图片失败！", ToastUtil.ToastType.ERROR);
            }
        } else if (requestCode == REQUEST_GALLERY_BITMAP) {
            // Same steps as the album pick, except that exceptions thrown while processing are
            // caught, logged and reported as an upload failure.
            if (resultCode == RESULT_OK) {
                Bitmap b = null;
                ContentResolver iR = getContentResolver();
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        b = MediaStore.Images.Media.getBitmap(iR, uri);
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                    if (b != null) {
                        saveBitmap(b);

                        try {
                            processCapturedImage();
                        } catch (Exception e) {
                            LogUtils.error(TAG, e.toString());
                            onUploadFailed();
                        }

                    } else {
                        showToast("获取图片失败！", ToastUtil.ToastType.ERROR);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open tutorial overlay. It then leaves directly when there is
        // nothing to answer, or when the course is already tested or marked and not being
        // restarted, which is exactly the case in which Close finishes without asking; otherwise
        // it asks through the abandon dialog.
        if (firstCommitView.getVisibility() == View.VISIBLE) {
            firstCommitView.setVisibility(View.GONE);
        } else if (questionInfos == null || questionInfos.size() == 0 || ((course.marked || course.tested) && !restartTest)) {
            super.onBackPressed();
        } else {
            showAbandonDialog();
        }
    }

    /**
     * Creates imageFile, looks up the file path behind imageUri through FileUtils, and compresses
     * that source into imageFile with bounds of 300 by 300 passed as raw values, not converted
     * from dp. A null cursor does nothing, and a null or "null" path shows a toast.
     */
    public void resolveGalleryImage() {
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
        }
        final Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
        if (cursor != null) {
            final String path = FileUtils.getDataPath(cursor);
            cursor.close();


            if (path == null || path.equals("null")) {
                showToast2("找不到图片", ToastUtil.ToastType.ERROR);
            } else {
                ImageUtils.compressImageFile(path,
                        imageFile.getAbsolutePath(),
                        300,
                        300);
            }
        }
    }

    /**
     * Shows the camera-or-album chooser built in onCreateDialog.
     */
    public void showImageSourceDialog() {
        showDialog(DIALOG_PICK_IMAGE);
    }

    /**
     * Records which question the photo is for, then shows the tutorial or opens the camera,
     * following the same first-commit check as the chooser.
     */
    public void onEvent(CropAnswerImageEvent event) {
        if (event != null && event.info != null) {
            currentQuestionInfo = event.info;
            if(SettingsPrefs.getInstance(this).isFirstCommitAnswer()) {
                showFirstCommitView();
            }else {
                openCamera();
            }
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        // A status handled by CommonResponseHandler shows the network error view, an empty result
        // shows the no-data view, and only otherwise are the pages built.
        if (CommonResponseHandler.handleCommonStatus(this, getModel().getResult().getStatus(),
                getModel().getResult().getErrorInfo())) {
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else if (isDataEmpty()) {
            showErrorView(BaseErrorView.ErrorType.NoData);
        } else {
            hideErrorView();
            onDataLoaded();
        }
    }

    /**
     * Supplies the indicator with the same icon for every page, and its real count is simply the
     * adapter's page count.
     */
    class QuestionPagerAdapter extends CommonFragmentPagerAdapter implements TabDataProvider {


        public QuestionPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm, list);
        }

        @Override
        public int getRealCount() {
            return getCount();
        }

        @Override
        public int getTabIconRes(int position) {
            return R.drawable.test_icon_indicator_selector;
        }
    }
}
