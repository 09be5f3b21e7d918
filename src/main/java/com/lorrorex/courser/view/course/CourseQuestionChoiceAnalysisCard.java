/*
 * A read-only result card for choice questions. It compares the user's selected letters with the
 * correct letters and shows one of three states: correct, wrong (red answer text), or not
 * answered. It shows the correct answer in every case. When the question has an analysis image
 * with a URL, it shows that image at a height derived from its size, and tapping it opens the
 * full-screen browser.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * <p>
 * 描述: 选择题解析卡片
 */
public class CourseQuestionChoiceAnalysisCard extends BaseCourseQuestionCard {
    private TextView checkAnswerText; //您的答案
    private TextView correctAnswerText; //正确答案
    private View noAnswerView; // 未答题布局
    private View userAnswerContainer; // 用户答案容器
    private View userCorrectContainer; // 用户答案正确容器
    private View analysisContainer;  //解析容器
    private DynamicHeightImageView analysisImageView; //解析图片

    public CourseQuestionChoiceAnalysisCard(Context context) {
        super(context);
    }

    public CourseQuestionChoiceAnalysisCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns an empty string for a null or empty list. Otherwise it joins the answers with single
     * spaces and no trailing space, for example ["C","A"] gives "A C".
     */
    private String joinAnswers(List<String> answers){
        if (answers == null || answers.size() == 0){
            return "";
        }else{
            // Sorts the caller's list in place, so the question's own answer list comes back in
            // sorted order after display.
            Collections.sort(answers);
            StringBuilder builder = new StringBuilder();
            int answerSize = answers.size();
            for(int i = 0; i < answerSize; i ++) {
                String answer = answers.get(i);
                builder.append(answer);
                if (i < answerSize - 1){
                    builder.append(" ");
                }
            }
            return builder.toString();
        }
    }

    /**
     * Treats a missing or empty list on either side as wrong. Otherwise the answer is right only
     * when both lists have the same size and every user answer appears in the correct list,
     * whatever the order. For example, user [B,A] against correct [A,B] gives true, and user [A]
     * against [A,B] gives false because the sizes differ.
     */
    private boolean isAnswerCorrect(){
        if (question.user_answer == null || question.user_answer.size() == 0){
            return false;
        }
        if (question.question_answer == null || question.question_answer.size() == 0){
            return false;
        }
        // Comparing sizes first is what rejects a partial multi-choice answer whose letters are
        // all correct.
        if (question.user_answer.size() != question.question_answer.size()){
            return false;
        }
        Iterator<String> iterator = question.user_answer.iterator();
        while (iterator.hasNext()){
            String answer = iterator.next();
            if (!question.question_answer.contains(answer)){
                return false;
            }
        }

        return true;
    }

    @Override
    protected void updateContentImage() {
        super.updateContentImage();
        if (question == null){
            return;
        }
        // Correctness is computed before joinAnswers sorts the lists. Because contains ignores
        // order, the in-place sort does not change the result.
        boolean isCorrect = isAnswerCorrect();
        String checkAnswer = joinAnswers(question.user_answer);
        String correctAnswer = joinAnswers(question.question_answer);
        correctAnswerText.setText(correctAnswer);
        // A correct answer shows the correct-answer container and hides both the wrong-answer
        // container and the no-answer view.
        if (isCorrect){
            userCorrectContainer.setVisibility(View.VISIBLE);
            userAnswerContainer.setVisibility(View.GONE);
            checkAnswerText.setText(checkAnswer);
            checkAnswerText.setTextColor(getResources().getColor(R.color.course_chater_title_selected_color));
            noAnswerView.setVisibility(View.GONE);
        } else {
            // An empty joined string means the user chose nothing, so the no-answer view replaces
            // the user-answer row.
            if (!TextUtils.isEmpty(checkAnswer)) {
                checkAnswerText.setText(checkAnswer);
                checkAnswerText.setTextColor(Color.parseColor("#ff3f3f"));
                noAnswerView.setVisibility(View.GONE);
                userAnswerContainer.setVisibility(View.VISIBLE);
            }else{
                userAnswerContainer.setVisibility(View.GONE);
                noAnswerView.setVisibility(View.VISIBLE);
            }
            userCorrectContainer.setVisibility(View.GONE);
        }

        // The analysis image is sized from its reported width and height before it loads, and the
        // section is hidden when there is no URL.
        if (question.question_analysis != null && !TextUtils.isEmpty(question.question_analysis.url)) {
            CourserUtils.setImageHeightRatio(analysisImageView, question.question_analysis.width,question.question_analysis.height,0.4f);
            analysisContainer.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getInstance().displayImage(analysisImageView,question.question_analysis.url,R.color.white);
        } else {
            analysisContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the analysis layout into the base class's stub and binds the result views. If stub
     * is null, the fields stay unset.
     */
    @Override
    protected void initStub(ViewStub stub) {
        if (stub != null) {
            stub.setLayoutResource(R.layout.view_course_coursequestionchoiceanalysiscard);
            View container = stub.inflate();
            checkAnswerText = (TextView) container.findViewById(R.id.choiceanalysis_check_answer);
            correctAnswerText = (TextView) container.findViewById(R.id.choiceanalysis_check_correct_answer);
            analysisContainer = container.findViewById(R.id.choiceanalysis_answer_analysis_container);
            analysisImageView = (DynamicHeightImageView) container.findViewById(R.id.choiceanalysis_answer_analysis_imageview);
            noAnswerView = container.findViewById(R.id.choiceanalysis_check_no_answer);
            userAnswerContainer = container.findViewById(R.id.choiceanalysis_check_user_answer_container);
            userCorrectContainer = container.findViewById(R.id.choiceanalysis_check_user_answer_correct_container);
            // The tap handler checks the question and its analysis URL again at click time,
            // because the question can change after the views are bound.
            analysisImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (question != null && question.question_analysis != null && !TextUtils.isEmpty(question.question_analysis.url)) {
                        ActivityNavigator.openImageBrowseDefault(getContext(),question.question_analysis.url);
                    }
                }
            });
        }
    }
}
