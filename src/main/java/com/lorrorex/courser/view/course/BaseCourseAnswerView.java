/*
 * Abstract answer panel that inflates a shared layout into this LinearLayout and hands the
 * layout's ViewStub to the subclass's initStub, so each subclass decides what fills the stub.
 * Subclasses take questions through bindQuestion and report taps to the listener given to
 * setAnswerClickListener, tagging each with an AnswerAction. onClick here is the shared entry
 * point that subclasses call first before handling their own view ids.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.xshchkt.R;

/**
 * 问题回答界面<br /><br />
 * 1. 上一题/下一题  <br />
 * 2. 做题卡  <br />
 * 
 * <li>
 * 选择题做题卡  <br />
 * 非选择题做题卡<br />
 * </li>
 */
abstract public class BaseCourseAnswerView extends LinearLayout implements View.OnClickListener {

    protected Context context;
    protected AnswerListener listener;

    public BaseCourseAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseCourseAnswerView(Context context) {
        super(context);
        init(context);
    }

    public BaseCourseAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, so a subclass's initStub runs during the superclass
     * constructor, before the subclass's field initializers. A subclass field that is set in
     * initStub and also given an initializer at its declaration would be overwritten afterwards.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_course_answer, this);
        ViewStub stub = (ViewStub) findViewById(R.id.coursequestion_answer_viewstub);
        initStub(stub);
    }

    abstract protected void initStub(ViewStub stub);

    abstract protected void bindQuestion(QuestionInfo question);

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * May stay null: subclass click handlers check for null before calling it, so taps are simply
     * not reported while it is unset.
     */
    public void setAnswerClickListener(AnswerListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
    }

    public void setSubmitButtonVisibility(int visibility) {
    }

    public interface AnswerListener {
        void onAnswer(View v, AnswerAction action);
    }

    public enum AnswerAction {
        LastPage, NextPage, AnswerA, AnswerB, AnswerC, AnswerD, Camera, Giveup, Submit
    }
}
