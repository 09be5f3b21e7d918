/*
 * Shows a question card variant that adds an answer image and an analysis image to what
 * BaseCourseQuestionCard shows. initStub inflates the content layout into the base class's stub
 * and sets tap handlers that open the shown image in the image browser. updateContentImage first
 * runs the base update. It then shows the assistant answer, else the user's answer image, else a
 * no-image text, and shows the analysis image or hides its container. Both read the inherited
 * question field, and updateContentImage uses the views found in initStub, so the stub must be
 * inflated first.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class CourseQuestionAndAnswerAnalysisCard extends BaseCourseQuestionCard {

    /**
     * The container and image for the answer: the assistant's answer, or else the user's answer
     * image.
     */
    private View checkContainer;
    private DynamicHeightImageView checkAnswerImage;

    private View analysisContainer;
    private DynamicHeightImageView analysisImage;

    /**
     * Shown only when neither answer image has a url.
     */
    private TextView noImageText;

    public CourseQuestionAndAnswerAnalysisCard(Context context) {
        super(context);
    }

    public CourseQuestionAndAnswerAnalysisCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateContentImage() {
        super.updateContentImage();

        // A null question leaves all added views as they were after the base update.
        if (question != null) {

            //答案
            if (question.assistant_answer != null && !TextUtils.isEmpty(question.assistant_answer.url)) {
                //有答案的话，优先读取出来

                checkContainer.setVisibility(GONE);
                // The image view is sized from the image's width and height before loading, with
                // 0.4F passed as the third value.
                CourserUtils.setImageHeightRatio(checkAnswerImage, question.assistant_answer.width, question.assistant_answer.height, 0.4F);
                checkContainer.setVisibility(VISIBLE);
                ImageLoaderHelper.getInstance().displayImage(checkAnswerImage, question.assistant_answer.url, R.color.white);

                // The no-image text is hidden whenever an answer image is displayed, whatever its
                // source.
                noImageText.setVisibility(GONE);
            } else if (question.user_answer_image != null && !TextUtils.isEmpty(question.user_answer_image.url)) {
                //如果有用户答案，也点亮出来
                checkContainer.setVisibility(GONE);
                CourserUtils.setImageHeightRatio(checkAnswerImage, question.user_answer_image.width, question.user_answer_image.height, 0.4F);
                checkContainer.setVisibility(VISIBLE);
                ImageLoaderHelper.getInstance().displayImage(checkAnswerImage, question.user_answer_image.url, R.color.white);

                noImageText.setVisibility(GONE);
            } else {
                // Neither source has a url, so the container is hidden and the no-image text takes
                // its place.
                noImageText.setVisibility(VISIBLE);
                checkContainer.setVisibility(GONE);
            }

            //分析
            if (question.question_analysis != null && !TextUtils.isEmpty(question.question_analysis.url)) {
                // The analysis image is sized, shown and loaded the same way as the answer image,
                // and its container is hidden when there is no url.
                CourserUtils.setImageHeightRatio(analysisImage, question.question_analysis.width, question.question_analysis.height, 0.4F);
                analysisContainer.setVisibility(VISIBLE);
                ImageLoaderHelper.getInstance().displayImage(analysisImage, question.question_analysis.url, R.color.white);
            } else {
                analysisContainer.setVisibility(GONE);
            }

        }
    }


    @Override
    protected void initStub(ViewStub stub) {
        // A null stub leaves every added field null.
        if (stub != null) {
            stub.setLayoutResource(R.layout.view_course_coursequestionandansweranalysiscard);
            View contentView = stub.inflate();
            checkContainer = contentView.findViewById(R.id.questionandansweranalysis_check_container);
            checkAnswerImage = (DynamicHeightImageView) contentView.findViewById(R.id.questionandansweranalysis_check_answer);
            analysisContainer = contentView.findViewById(R.id.questionandansweranalysis_answer_analysis_container);
            analysisImage = (DynamicHeightImageView) contentView.findViewById(R.id.questionandansweranalysis_answer_analysis_imageview);
            noImageText = (TextView) contentView.findViewById(R.id.choiceanalysis_check_no_image);

            analysisImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap opens the analysis image only under the same condition that makes it
                    // visible.
                    if (question != null && question.question_analysis != null
                            && !TextUtils.isEmpty(question.question_analysis.url)) {
                        ActivityNavigator.openImageBrowseDefault(getContext(), question.question_analysis.url);
                    }
                }
            });

            checkAnswerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This opens the answer image that is shown: the assistant answer first, else the
                    // user's answer image. A tap does nothing when neither has a url.
                    if (question != null && question.assistant_answer != null
                            && !TextUtils.isEmpty(question.assistant_answer.url)) {
                        ActivityNavigator.openImageBrowseDefault(getContext(), question.assistant_answer.url);
                    } else if (question != null && question.user_answer_image != null
                            && !TextUtils.isEmpty(question.user_answer_image.url)) {
                        ActivityNavigator.openImageBrowseDefault(getContext(), question.user_answer_image.url);
                    }
                }
            });
        }
    }
}
