/*
 * Answer panel for choice questions: four check boxes, A to D, inflated into the base stub, whose
 * checked states mirror the bound question's user_answer list. bindQuestion caches the question
 * type, restores the checks from user_answer and hides options beyond optional_count. Taps write
 * back into user_answer through setAnswer, which picks addAnswer or removeAnswer. Single choice
 * clears every box and the list, then marks the tapped option and notifies the listener. Multiple
 * choice resyncs all four options from their check states without notifying.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 回答选项
 */
public class CourseAnswerChoicesView extends BaseCourseAnswerView implements CompoundButton.OnCheckedChangeListener {

    public static final String OPTION_A = "A";
    public static final String OPTION_B = "B";
    public static final String OPTION_C = "C";
    public static final String OPTION_D = "D";

    private CheckBox checkA;
    private CheckBox checkB;
    private CheckBox checkC;
    private CheckBox checkD;

    /**
     * Held by reference: addAnswer and removeAnswer change its user_answer in place, so the
     * caller's QuestionInfo sees each selection.
     */
    private QuestionInfo question;
    /**
     * Single or multiple choice. It stays single until a question is bound.
     */
    private int questionType = QuestionInfo.QUESTION_TYPE_CHOICE;

    public CourseAnswerChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseAnswerChoicesView(Context context) {
        super(context);
    }

    public CourseAnswerChoicesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * user_answer is created on the first answer. Single choice replaces the whole list. Other
     * types add an option once and keep the list sorted, e.g. ["C"] plus "A" gives ["A","C"].
     */
    private void addAnswer(String answer) {
        if (question != null) {
            if (question.user_answer == null) {
                question.user_answer = new ArrayList<String>();
                question.user_answer.add(answer);
            } else {
                if (question.question_type == QuestionInfo.QUESTION_TYPE_CHOICE) {
                    question.user_answer.clear();
                    question.user_answer.add(answer);
                } else {
                    if (!question.user_answer.contains(answer)) {
                        question.user_answer.add(answer);
                        Collections.sort(question.user_answer);
                    }
                }
            }
        }
    }

    /**
     * Taps pass a box's current checked state, so a checked box adds its option and an unchecked
     * box removes it.
     */
    private void setAnswer(String answer, boolean add) {
        if (add)
            addAnswer(answer);
        else
            removeAnswer(answer);
    }

    /**
     * Removing an option that is not in the list, or with no list at all, changes nothing. The
     * list is not set back to null here, so it can end up empty.
     */
    private void removeAnswer(String answer) {
        if (question != null && question.user_answer != null) {
            question.user_answer.remove(answer);
        }
    }

    /**
     * A null question, a null list and an empty list all count as not answered; otherwise this is
     * a plain contains test on the option letter.
     */
    private boolean hasAnswer(String answer) {
        return question != null && question.user_answer != null && question.user_answer.size() != 0 ? question.user_answer
                .contains(answer) : false;
    }

    @Override
    protected void initStub(ViewStub stub) {
        // Only click listeners are registered, so the setChecked calls in bindQuestion and onClick
        // trigger no callbacks.
        if (stub != null) {
            stub.setLayoutResource(R.layout.view_course_answer_choices);
            View inflatedView = stub.inflate();

            checkA = (CheckBox) inflatedView.findViewById(R.id.coursetestchoices_a_choice_checkbox);
            checkB = (CheckBox) inflatedView.findViewById(R.id.coursetestchoices_b_choice_checkbox);
            checkC = (CheckBox) inflatedView.findViewById(R.id.coursetestchoices_c_choice_checkbox);
            checkD = (CheckBox) inflatedView.findViewById(R.id.coursetestchoices_d_choice_checkbox);
            checkA.setOnClickListener(this);
            checkB.setOnClickListener(this);
            checkC.setOnClickListener(this);
            checkD.setOnClickListener(this);
        }
    }

    @Override
    public void bindQuestion(QuestionInfo question) {
        // Answer questions are ignored: the previously bound question and check states stay as
        // they were.
        if (question.question_type != QuestionInfo.QUESTION_TYPE_ANSWER) {
            // The cached type decides in onClick whether a tap is exclusive or additive. Until a
            // non-answer question is bound, it keeps the single-choice default.
            this.question = question;
            questionType = question.question_type;
            checkA.setChecked( hasAnswer(OPTION_A));
            checkB.setChecked(hasAnswer(OPTION_B));
            checkC.setChecked(hasAnswer(OPTION_C));
            checkD.setChecked(hasAnswer(OPTION_D));
            // An optional_count of 1 to 3 shows that many boxes starting from A. Zero, a negative
            // value or anything above 3 falls to the default and shows all four. For example, 2
            // shows A and B and hides C and D with GONE, so they take no space. Hidden boxes keep
            // whatever checked state was restored above.
            switch (question.optional_count) {
                case 1:
                    checkA.setVisibility(View.VISIBLE);
                    checkB.setVisibility(View.GONE);
                    checkC.setVisibility(View.GONE);
                    checkD.setVisibility(View.GONE);
                    break;
                case 2:
                    checkA.setVisibility(View.VISIBLE);
                    checkB.setVisibility(View.VISIBLE);
                    checkC.setVisibility(View.GONE);
                    checkD.setVisibility(View.GONE);
                    break;
                case 3:
                    checkA.setVisibility(View.VISIBLE);
                    checkB.setVisibility(View.VISIBLE);
                    checkC.setVisibility(View.VISIBLE);
                    checkD.setVisibility(View.GONE);
                    break;
                default:
                    checkA.setVisibility(View.VISIBLE);
                    checkB.setVisibility(View.VISIBLE);
                    checkC.setVisibility(View.VISIBLE);
                    checkD.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All four box ids share one path; the tapped id is examined again only inside the
        // single-choice branch.
        switch (v.getId()) {
            case R.id.coursetestchoices_a_choice_checkbox:
            case R.id.coursetestchoices_b_choice_checkbox:
            case R.id.coursetestchoices_c_choice_checkbox:
            case R.id.coursetestchoices_d_choice_checkbox:
                switch (questionType) {
                    case QuestionInfo.QUESTION_TYPE_CHOICE:// 单选：只保留当前选项
                        // Single choice: by the time onClick runs, the tapped box has already
                        // toggled itself. So every box is cleared, the list is dropped, and the
                        // tapped box is then forced checked. Tapping an already checked box
                        // therefore keeps it checked instead of clearing the answer. Nulling
                        // user_answer lets addAnswer build a fresh one-item list; for example,
                        // ["B"] followed by a tap on C gives ["C"].
                        checkA.setChecked(false);
                        checkB.setChecked(false);
                        checkC.setChecked(false);
                        checkD.setChecked(false);
                        question.user_answer = null;
                        switch (v.getId()) {
                            case R.id.coursetestchoices_a_choice_checkbox:
                                checkA.setChecked(true);
                                setAnswer(OPTION_A, checkA.isChecked());
                                if (listener != null) {
                                    listener.onAnswer(v, AnswerAction.AnswerA);
                                }
                                break;
                            case R.id.coursetestchoices_b_choice_checkbox:
                                checkB.setChecked(true);
                                setAnswer(OPTION_B, checkB.isChecked());
                                if (listener != null) {
                                    listener.onAnswer(v, AnswerAction.AnswerB);
                                }
                                break;
                            case R.id.coursetestchoices_c_choice_checkbox:
                                checkC.setChecked(true);
                                setAnswer(OPTION_C, checkC.isChecked());
                                if (listener != null) {
                                    listener.onAnswer(v, AnswerAction.AnswerC);
                                }
                                break;
                            case R.id.coursetestchoices_d_choice_checkbox:
                                checkD.setChecked(true);
                                setAnswer(OPTION_D, checkD.isChecked());
                                if (listener != null) {
                                    listener.onAnswer(v, AnswerAction.AnswerD);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case QuestionInfo.QUESTION_TYPE_MULTIPLE_CHOICE:// 多选：按勾选状态同步答案
                        // Multiple choice: the tapped box has already toggled, so rewriting all
                        // four options from their states brings the list into line. addAnswer
                        // skips duplicates and sorts, so checking A and C gives ["A","C"] whatever
                        // the tap order. The listener is not called on this path.
                        setAnswer(OPTION_A, checkA.isChecked());
                        setAnswer(OPTION_B, checkB.isChecked());
                        setAnswer(OPTION_C, checkC.isChecked());
                        setAnswer(OPTION_D, checkD.isChecked());
                        break;
                    // Other types, including answer questions, change nothing on a tap.
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
