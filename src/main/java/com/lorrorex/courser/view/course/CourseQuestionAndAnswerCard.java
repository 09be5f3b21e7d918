/*
 * A question card for answers given as an uploaded image. It fills its ViewStub with the answer
 * layout and shows the user's current answer image, taken from a local file when one is set and
 * from the URL otherwise. It sends upload requests out through EventBus and asks for confirmation
 * before deleting or discarding an answer. Every handler reads and changes the inherited question
 * object. A discard sets question.isDiscarded, and each later updateContentImage call reads that
 * flag to keep the upload and discard controls disabled.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrorex.courser.bean.CropAnswerImageEvent;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class CourseQuestionAndAnswerCard extends BaseCourseQuestionCard {
    private TextView uploadTipText;
    private Button uploadButton;
    private Button discardButton;
    private DynamicHeightImageView myAnswerImageView;
    private ImageButton deleteButton;
    private View checkContainer;

    public CourseQuestionAndAnswerCard(Context context) {
        super(context);
    }

    public CourseQuestionAndAnswerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enables or disables the upload and discard buttons together and recolors the tip text to
     * match, so the three controls always show the same state.
     */
    private void setUploadEnable(boolean enable) {
        if (enable) {
            uploadButton.setEnabled(true);
            discardButton.setEnabled(true);
            uploadTipText.setTextColor(getContext().getResources().getColor(R.color.course_question_enable_text_color));
        } else {
            uploadButton.setEnabled(false);
            discardButton.setEnabled(false);
            uploadTipText.setTextColor(getContext().getResources().getColor(R.color.course_question_disable_text_color));
        }
    }

    /**
     * Re-attaches the shared click listener to all three buttons on every refresh, before the null
     * check, so the buttons are wired even when there is no question to show.
     */
    @Override
    protected void updateContentImage() {
        super.updateContentImage();
        uploadButton.setOnClickListener(buttonClickListener);
        discardButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        if (question == null) {
            return;
        }
        // A discarded question keeps its controls disabled on every redraw, because discardAnswer
        // sets this flag and nothing in this class clears it.
        setUploadEnable(!question.isDiscarded);
        // The answer area is shown only when the answer image has a non-empty URL. A non-empty
        // localImagePath alone does not make it visible.
        if (question.user_answer_image != null && !TextUtils.isEmpty(question.user_answer_image.url)) {
            CourserUtils.setImageHeightRatio(myAnswerImageView, question.user_answer_image.width, question.user_answer_image.height, 0.4f);
            checkContainer.setVisibility(View.VISIBLE);
            // A non-empty local path takes precedence. For example, after a crop with
            // localImagePath set, the file is decoded directly and the remote URL is not loaded.
            if (question.localImagePath==null||question.localImagePath.equals("")){
                ImageLoaderHelper.getInstance().displayImage(myAnswerImageView,question.user_answer_image.url,R.color.white);
            }else {
                // BitmapFactory.decodeFile runs synchronously here, without the image loader, and
                // its result is wrapped in a BitmapDrawable using this view's resources.
                myAnswerImageView.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(question.localImagePath)));
            }
        } else {
            checkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the card's own layout into the stub from the base class and binds the child views.
     * When stub is null, every field stays null and later calls that use them will fail.
     */
    @Override
    protected void initStub(ViewStub stub) {
        if (stub != null) {
            stub.setLayoutResource(R.layout.view_course_coursequestionandanswercard);
            View container = stub.inflate();
            uploadTipText = (TextView) container.findViewById(R.id.coursequestionandanswercard_upload_tip);
            uploadButton = (Button) container.findViewById(R.id.coursequestionandanswercard_upload_btn);
            discardButton = (Button) container.findViewById(R.id.coursequestionandanswercard_discard_btn);
            myAnswerImageView = (DynamicHeightImageView) container.findViewById(R.id.coursequestionandanswercard_my_answer_imageview);
            checkContainer = container.findViewById(R.id.questionandansweranalysis_check_container);
            deleteButton = (ImageButton) container.findViewById(R.id.coursequestionandanswercard_delete_btn);
            deleteButton.setOnClickListener(buttonClickListener);
            // Tapping the answer image opens the full-screen browser on the remote URL only, even
            // when the thumbnail was decoded from a local file.
            myAnswerImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (question != null && question.user_answer_image != null && !TextUtils.isEmpty(question.user_answer_image.url)) {
                        ActivityNavigator.openImageBrowseDefault(getContext(), question.user_answer_image.url);
                    }
                }
            });
        }
    }

    /**
     * Posts a CropAnswerImageEvent that carries the question and the target image view, so whoever
     * handles the event can crop and upload. With no question, it shows a toast instead.
     */
    public void onUploadClick() {
        if (question == null) {
            ToastUtil.getInstance().showToast(getContext(), "网络不给力");
        } else {
            EventBus.getDefault().post(CropAnswerImageEvent.build(question, myAnswerImageView));
        }
    }

    /**
     * Asks for confirmation, then handles only the Ok action. Any other action leaves the answer
     * as it is.
     */
    public void onDeleteClick() {
        DialogUtils.showCustomAlertWithFourTexts(getContext(), "确定删除答案?", "", "确定", "取消", new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog.DialogButton action) {
                switch (action) {
                    case Ok:
                        // Clearing the image hides the whole answer area. It does not set
                        // isDiscarded, so uploading stays enabled.
                        question.user_answer_image = null;
                        checkContainer.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * In this dialog, the Cancel action is the one that discards the answer. Ok and any other
     * action change nothing.
     */
    public void onDiscardClick() {
        DialogUtils.showCustomAlertWithFourTexts(getContext(), "确定要放弃答题吗？", "", "上传图片", "放弃答题", new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog.DialogButton action) {
                switch (action) {
                    case Cancel:
                        discardAnswer();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Hides the answer image, drops the uploaded answer, marks the question discarded and disables
     * the upload controls. With no question it does nothing.
     */
    public void discardAnswer() {
        if (question == null) {
            return;
        }
        myAnswerImageView.setVisibility(GONE);
        question.user_answer_image = null;
        question.isDiscarded = true;
        setUploadEnable(false);
    }

    /**
     * One listener serves all three buttons, picks the handler by view id and logs every click.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("CourseQuestionAndAnswerCard", "onClick..................");
            switch (v.getId()) {
                case R.id.coursequestionandanswercard_upload_btn:
                    onUploadClick();
                    break;
                case R.id.coursequestionandanswercard_discard_btn:
                    onDiscardClick();
                    break;
                case R.id.coursequestionandanswercard_delete_btn:
                    onDeleteClick();
                default:
                    break;
            }
        }
    };
}
