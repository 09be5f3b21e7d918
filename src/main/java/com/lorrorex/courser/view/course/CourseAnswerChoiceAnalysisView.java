/*
 * Answer panel variant that fills the base stub with the analysis layout, which contributes one
 * camera button. bindQuestion turns that button's clickability on or off from the question's
 * discarded flag. A tap on the button goes through the base onClick and is then reported to the
 * listener as AnswerAction.Camera.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.xshchkt.R;

/**
 * 回答选项解析
 */
public class CourseAnswerChoiceAnalysisView extends BaseCourseAnswerView {

    private LinearLayout cameraButton;

    public CourseAnswerChoiceAnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseAnswerChoiceAnalysisView(Context context) {
        super(context);
    }

    public CourseAnswerChoiceAnalysisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStub(ViewStub stub) {
        // bindQuestion dereferences cameraButton, so it relies on this branch having run with a
        // non-null stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.view_course_answer_choices_analysis);
            View inflatedView = stub.inflate();
            cameraButton = (LinearLayout) inflatedView.findViewById(R.id.coursequestion_answer_camera);
            cameraButton.setOnClickListener(this);
        }
    }

    @Override
    public void bindQuestion(QuestionInfo question) {
        // A discarded question keeps the button shown but stops its clicks. Any other question
        // makes it clickable again, so a reused view recovers.
        cameraButton.setClickable(!question.isDiscarded);
    }

    /**
     * For a discarded question the button is not clickable, so its taps do not reach this method.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listener != null) {
            switch (v.getId()) {
                case R.id.coursequestion_answer_camera:
                    listener.onAnswer(v, AnswerAction.Camera);
                    break;
                default:
                    break;
            }
        }
    }
}
