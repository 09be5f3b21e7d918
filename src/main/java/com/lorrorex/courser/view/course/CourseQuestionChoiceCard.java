/*
 * Lets the user answer a choice question with four checkboxes labeled A to D, and writes each
 * change straight into question.user_answer. Every checkbox event goes through one listener, which
 * maps the checkbox id to its letter. In single-choice mode, that listener blocks unchecking the
 * current answer and unchecks the other three boxes after a new pick. In multiple-choice mode, it
 * adds or removes the letter and keeps the list sorted. updateContentImage only calls the base
 * class, so the checkbox states are not restored from a saved user_answer here.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Choice question with four fixed options, "A" to "D". QUESTION_TYPE_CHOICE is single choice; any
 * other question_type is multiple choice.
 */
public class CourseQuestionChoiceCard extends BaseCourseQuestionCard {
    private View firstChoiceContainer;
    private CheckBox firstChoiceCheckBox;
    private TextView firstChoiceTip;
    private View secondChoiceContainer;
    private CheckBox secondChoiceCheckBox;
    private TextView secondChoiceTip;
    private View thirdChoiceContainer;
    private CheckBox thirdChoiceCheckBox;
    private TextView thirdChoiceTip;
    private View fourthChoiceContainer;
    private CheckBox fourthChoiceCheckBox;
    private TextView fourthChoiceTip;

    public CourseQuestionChoiceCard(Context context) {
        super(context);
    }

    public CourseQuestionChoiceCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the list on the first answer. After that, single choice replaces the whole list, and
     * multiple choice appends only a new letter and re-sorts, for example [A,C] plus B gives
     * [A,B,C].
     */
    private void addAnswer(String answer){
        if (question == null){
            return;
        }

        // The first answer is added without a type check, so the single-choice rule matters only
        // from the second answer onward.
        if (question.user_answer == null){
            question.user_answer = new ArrayList<>();
            question.user_answer.add(answer);
        } else if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE) { //单选题
            question.user_answer.clear();
            question.user_answer.add(answer);
        } else {
            // A letter that is already present is ignored, so the multiple-choice list holds no
            // duplicates from this path.
            if (!question.user_answer.contains(answer)){ //多选题
                question.user_answer.add(answer);
                Collections.sort(question.user_answer);
                return;
            }
        }
    }

    /**
     * Sends a checkbox state to addAnswer or removeAnswer. The single-choice rules live in
     * addAnswer and in the listener that calls this.
     */
    private void setAnswerChecked(String answer, boolean isChecked){
        if (isChecked){
            addAnswer(answer);
        }else{
            removeAnswer(answer);
        }
    }

    /**
     * Removes one occurrence of the letter. When there is no question or no list, it does nothing.
     */
    private void removeAnswer(String answer){
        if (question == null || question.user_answer == null){
            return;
        }

        question.user_answer.remove(answer);
    }

    /**
     * Reports whether a letter is currently selected, returning false when there is no question or
     * the list is null or empty.
     */
    private boolean hasAnswer(String answer){
        if (question == null || question.user_answer == null || question.user_answer.size() == 0){
            return false;
        }

        return question.user_answer.contains(answer);
    }

    /**
     * Adds nothing to the base class's refresh. The checkbox state comes only from user
     * interaction.
     */
    @Override
    protected void updateContentImage() {
        super.updateContentImage();
    }

    /**
     * Inflates the choice layout into the stub, binds the four containers, checkboxes and tips,
     * and registers one listener on all four checkboxes.
     */
    @Override
    protected void initStub(ViewStub stub) {
        if (stub != null) {
            stub.setLayoutResource(R.layout.view_course_coursequestionchoicecard);
            View container = stub.inflate();
            firstChoiceContainer = container.findViewById(R.id.coursetestchoicecard_first_choice_container);
            firstChoiceCheckBox = (CheckBox) container.findViewById(R.id.coursetestchoicecard_first_choice_checkbox);
            firstChoiceTip = (TextView) container.findViewById(R.id.coursetestchoicecard_first_choice_tip);
            secondChoiceContainer = container.findViewById(R.id.coursetestchoicecard_second_choice_container);
            secondChoiceCheckBox = (CheckBox) container.findViewById(R.id.coursetestchoicecard_second_choice_checkbox);
            secondChoiceTip = (TextView) container.findViewById(R.id.coursetestchoicecard_second_choice_tip);
            thirdChoiceContainer = container.findViewById(R.id.coursetestchoicecard_third_choice_container);
            thirdChoiceCheckBox = (CheckBox) container.findViewById(R.id.coursetestchoicecard_third_choice_checkbox);
            thirdChoiceTip = (TextView) container.findViewById(R.id.coursetestchoicecard_third_choice_tip);
            fourthChoiceContainer = container.findViewById(R.id.coursetestchoicecard_fourth_choice_container);
            fourthChoiceCheckBox = (CheckBox) container.findViewById(R.id.coursetestchoicecard_fourth_choice_checkbox);
            fourthChoiceTip = (TextView) container.findViewById(R.id.coursetestchoicecard_fourth_choice_tip);
            // The relay reads choiceCheckListener each time an event fires, not when it is
            // registered, so the checkboxes work even if initStub runs before this class's field
            // initializers have assigned it.
            CompoundButton.OnCheckedChangeListener relay = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    choiceCheckListener.onCheckedChanged(buttonView, isChecked);
                }
            };
            firstChoiceCheckBox.setOnCheckedChangeListener(relay);
            secondChoiceCheckBox.setOnCheckedChangeListener(relay);
            thirdChoiceCheckBox.setOnCheckedChangeListener(relay);
            fourthChoiceCheckBox.setOnCheckedChangeListener(relay);
        }
    }


    /**
     * Maps each checkbox to its fixed letter, A to D. It reads question without a null check, so a
     * question must be set before any checkbox changes state.
     */
    private CompoundButton.OnCheckedChangeListener choiceCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.coursetestchoicecard_first_choice_checkbox:
                    // Single choice: checking a box replaces the answer with this letter.
                    // Unchecking the box that holds the current answer checks it again, so the
                    // user cannot clear a single-choice answer by tapping it.
                    if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE) { //单选题
                        if (isChecked) {
                            setAnswerChecked("A", true);
                        } else {
                            // This check sets the box back to checked, which fires the listener
                            // again with isChecked true. That re-adds the same letter, so the list
                            // stays unchanged.
                            if (question.user_answer != null && question.user_answer.contains("A")) {
                                firstChoiceCheckBox.setChecked(true);
                            }
                        }
                    } else { //多选题
                        // Multiple choice: the box state maps directly to adding or removing the
                        // letter.
                        setAnswerChecked("A", isChecked);
                    }
                    break;
                case R.id.coursetestchoicecard_second_choice_checkbox:
                    if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE) { //单选题
                        if (isChecked) {
                            setAnswerChecked("B", true);
                        } else {
                            if (question.user_answer != null && question.user_answer.contains("B")) {
                                secondChoiceCheckBox.setChecked(true);
                            }
                        }
                    } else { //多选题
                        setAnswerChecked("B", isChecked);
                    }
                    break;
                case R.id.coursetestchoicecard_third_choice_checkbox:
                    if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE) { //单选题
                        if (isChecked) {
                            setAnswerChecked("C", true);
                        } else {
                            if (question.user_answer != null && question.user_answer.contains("C")) {
                                thirdChoiceCheckBox.setChecked(true);
                            }
                        }
                    } else { //多选题
                        setAnswerChecked("C", isChecked);
                    }
                    break;
                case R.id.coursetestchoicecard_fourth_choice_checkbox:
                    if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE) { //单选题
                        if (isChecked) {
                            setAnswerChecked("D", true);
                        } else {
                            if (question.user_answer != null && question.user_answer.contains("D")) {
                                fourthChoiceCheckBox.setChecked(true);
                            }
                        }
                    } else { //多选题
                        setAnswerChecked("D", isChecked);
                    }
                    break;
                default:
                    break;
            }

            // This runs after the answer has been recorded, and that order is what makes it work.
            // For example, with the answer [A], checking B makes the list [B]. Unchecking A then
            // fires the listener with false, and since A is no longer in the list, A is not
            // checked again. If this ran first, A would still be in the list and would come back.
            if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE && isChecked) { //单选题,只能有一个选择
                if (buttonView != firstChoiceCheckBox) {
                    firstChoiceCheckBox.setChecked(false);
                }
                if (buttonView != secondChoiceCheckBox) {
                    secondChoiceCheckBox.setChecked(false);
                }
                if (buttonView != thirdChoiceCheckBox) {
                    thirdChoiceCheckBox.setChecked(false);
                }
                if (buttonView != fourthChoiceCheckBox) {
                    fourthChoiceCheckBox.setChecked(false);
                }
            }
        }
    };
}
