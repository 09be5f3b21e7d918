/*
 * Shows one question of a course test as a single view. newInstance puts the question, its index
 * and the test status into fields of a new fragment. onCreateView passes them to
 * createQuestionView, which asks QuestionInfo.getType for a type code and builds the matching card
 * or view. The result is kept in questionView, so getQuestionView returns null until the view has
 * been created.
 */
package com.lorrorex.courser.fragment.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.courser.view.course.CourseQuestionAndAnswerAnalysisCard;
import com.lorrorex.courser.view.course.CourseQuestionAndAnswerCard;
import com.lorrorex.courser.view.course.CourseQuestionChoiceAnalysisCard;
import com.lorrorex.courser.view.course.CourseQuestionChoiceCard;
import com.lorrorex.courser.view.course.CourseQuestionProgressView;
import com.lorrorex.courser.view.course.CourseQuestionSubmitView;
import com.lorrorex.xshchkt.R;

public final class QuestionFragment extends BaseFragment {


    /**
     * These three fields are set only by newInstance and are read when the view is built. A
     * fragment created any other way reaches createQuestionView with their default values.
     */
    private QuestionInfo questionInfo;
    private int questionIndex;
    private TestStatus testStatus;

    /**
     * Holds whatever createQuestionView returned on the latest onCreateView call.
     */
    private View questionView;

    public View getQuestionView() {
        return questionView;
    }

    /**
     * questionIndex is later passed to each card's bind as its questionNumber, so the number shown
     * comes from the caller and not from the question itself.
     */
    public static QuestionFragment newInstance(QuestionInfo questionInfo, int questionIndex, TestStatus status) {
        QuestionFragment fragment = new QuestionFragment();
        fragment.questionInfo = questionInfo;
        fragment.questionIndex = questionIndex;
        fragment.testStatus = status;
        return fragment;
    }

    /**
     * The type from QuestionInfo.getType picks the view. Types 0 to 3 are cards bound to the
     * question and its number. Type 4 is a submit view with no data bound. Type 5 and any
     * unknown type show the progress view fed with testStatus.
     */
    private View createQuestionView(QuestionInfo questionInfo, int questionNumber) {
        View view;
        // The code is worked out from the question together with testStatus. Each branch below
        // builds exactly one kind of view for it.
        int type = QuestionInfo.getType(questionInfo, testStatus);
        if (type == 0) {// 需要选择
            CourseQuestionChoiceCard card = new CourseQuestionChoiceCard(getHostActivity());
            view = card;
            card.bind(questionInfo, questionNumber);
            // Only the plain choice card has its stub set to GONE, and this happens after bind.
            card.setStubVisibility(View.GONE);
        } else if (type == 1) {// 只要简答
            //简答题与回答
            CourseQuestionAndAnswerCard card = new CourseQuestionAndAnswerCard(getHostActivity());
            view = card;
            card.bind(questionInfo, questionNumber);
        } else if (type == 4) {
            // Inflated with no parent, so the layout's root params only take effect once a parent
            // attaches it. No question data is bound to this view.
            view = (CourseQuestionSubmitView) View.inflate(getHostActivity(), R.layout.view_course_coursequestionsubmitview, null);
        } else if (type == 2) {//带解析的选择
            CourseQuestionChoiceAnalysisCard card = new CourseQuestionChoiceAnalysisCard(getHostActivity());
            view = card;
            card.bind(questionInfo, questionNumber);
        } else if (type == 3) {//带解析的简答
            CourseQuestionAndAnswerAnalysisCard card = new CourseQuestionAndAnswerAnalysisCard(getHostActivity());
            view = card;
            card.bind(questionInfo, questionNumber);
        } else if (type == 5) {
            // The progress view gets only testStatus, never the question or its number.
            CourseQuestionProgressView itemView = (CourseQuestionProgressView) View.inflate(getHostActivity(), R.layout.view_course_coursequestionprogressview, null);
            view = itemView;
            itemView.setData(testStatus);
        } else {
            CourseQuestionProgressView itemView = (CourseQuestionProgressView) View.inflate(getHostActivity(), R.layout.view_course_coursequestionprogressview, null);
            view = itemView;
            itemView.setData(testStatus);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a fresh view and replaces questionView, so getQuestionView returns the
        // most recently created one.
        questionView = createQuestionView(questionInfo, questionIndex);
        return questionView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
