/*
 * Portrait quiz panel for a live class. setData stores a QuestionStartData and rebuilds the answer
 * cells, and the submit button turns the current selection into a QuestionResultData for the
 * registered QuestionResultListener. The question type picks one of three GridLayouts from the
 * inflated layout: type 1 shows a two-cell true/false grid, type 2 a single-choice grid and type 3
 * a multiple-choice grid. Each grid is filled with AnswerTextView cells whose selected flag is the
 * only record of the user's choice. Click listeners on the cells keep that flag, the cell
 * background and the submit button's enabled state in step. The listener and the data may be set
 * in either order, since submit checks both for null.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.contact.QuestionResultData;
import com.lorrorex.courser.model.contact.QuestionResultInfo;
import com.lorrorex.courser.model.contact.QuestionStartData;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.xshchkt.R;

/**
 * 竖屏答题控件
 */
public class AnswerViewPortrait extends RelativeLayout implements View.OnClickListener{

    /**
     * Question being answered, read by refreshOptions and by the submit handler; both do nothing
     * when it or its data is null.
     */
    public QuestionStartData questionData;
    GridLayout singleChooseGrid;
    GridLayout multipleChooseGrid;
    GridLayout trueFalseGrid;
    Button submitButton;
    /**
     * Receives the built answer on submit. While it is null, pressing submit only logs the
     * analytics event.
     */
    QuestionResultListener answerFinishListener;
    /**
     * Cell labels by option index, also used as the names joined into the submitted answer.
     * Single- and multiple-choice questions are therefore capped at 26 options, since index
     * realnumber-1 must lie inside this array.
     */
    String[] optionLabels = new String[]{"A", "B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    /**
     * Names of the true/false cells: index 0 is the error option and index 1 the right option,
     * matching the order in which they are added to the grid.
     */
    String[] trueFalseLabels = new String[]{"F", "T"};

    /**
     * All three constructors inflate the same layout, so the view works the same whether it is
     * created from code or from XML.
     */
    public AnswerViewPortrait(Context context) {
        super(context);
        initViews();
    }

    public AnswerViewPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnswerViewPortrait(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Rebuilds the option cells for the current question. All three grids are cleared and submit
     * is disabled first, so a new question never inherits old cells or a pending selection. With
     * null data, or a type other than 1, 2 or 3, the grids stay empty and keep their previous
     * visibility.
     */
    private void refreshOptions() {
        singleChooseGrid.removeAllViews();
        multipleChooseGrid.removeAllViews();
        trueFalseGrid.removeAllViews();

        // Disabled look: enabled and clickable are both turned off and the text takes the inactive
        // colour. Every handler below changes these three together.
        submitButton.setEnabled(false);
        submitButton.setClickable(false);
        submitButton.setTextColor(0xffcdcdcd);

        if (questionData != null && questionData.data != null) {
            switch (questionData.data.type) {
                //判断题选项
                case 1:
                    singleChooseGrid.setVisibility(GONE);
                    multipleChooseGrid.setVisibility(GONE);
                    trueFalseGrid.setVisibility(VISIBLE);

                    // Declared final so that both click listeners below can reach both cells. Each
                    // listener deselects the other cell, which makes the pair mutually exclusive.
                    final AnswerTextView errorOption = new AnswerTextView(getContext());
                    errorOption.setGravity(Gravity.CENTER);
                    errorOption.setBackgroundResource(R.drawable.videolive_vertical_error_normal);
                    errorOption.setIndex(0);
                    errorOption.setName(trueFalseLabels[0]);
                    // Row 0, column 0 puts the error option to the left of the right option, which
                    // goes into column 1 below.
                    GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
                    int margin1 = DeviceUtils.dpToPx(getContext(), 12f);
                    params1.width = DeviceUtils.dpToPx(getContext(), 39f);
                    params1.height = DeviceUtils.dpToPx(getContext(), 39f);
                    params1.setMargins(margin1, margin1, margin1, margin1);
                    trueFalseGrid.addView(errorOption, params1);

                    final AnswerTextView rightOption = new AnswerTextView(getContext());
                    rightOption.setGravity(Gravity.CENTER);
                    rightOption.setBackgroundResource(R.drawable.videolive_vertical_right_normal);
                    rightOption.setIndex(1);
                    rightOption.setName(trueFalseLabels[1]);

                    //错误按钮点击时，更改背景图片
                    errorOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Clicking the already-selected cell clears it. Because the pair is
                            // exclusive, no cell is then selected, so submit is disabled.
                            if (errorOption.selected) {
                                errorOption.selected = false;
                                errorOption.setBackgroundResource(R.drawable.videolive_vertical_error_normal);
                                submitButton.setEnabled(false);
                                submitButton.setClickable(false);
                                submitButton.setTextColor(0xffcdcdcd);
                            } else {
                                // Selecting this cell always leaves exactly one cell of the pair
                                // selected, so submit can be enabled without further checks.
                                errorOption.selected = true;
                                errorOption.setBackgroundResource(R.drawable.videolive_error_selected);
                                rightOption.selected = false;
                                rightOption.setBackgroundResource(R.drawable.videolive_vertical_right_normal);
                                submitButton.setEnabled(true);
                                submitButton.setClickable(true);
                                submitButton.setTextColor(0xff0099ff);
                            }
                        }
                    });

                    //正确按钮点击时，更改背景图片
                    rightOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Mirror of the error option's handler with the two cells swapped.
                            if (rightOption.selected) {
                                rightOption.selected = false;
                                rightOption.setBackgroundResource(R.drawable.videolive_vertical_right_normal);
                                submitButton.setEnabled(false);
                                submitButton.setClickable(false);
                                submitButton.setTextColor(0xffcdcdcd);
                            } else {
                                rightOption.selected = true;
                                rightOption.setBackgroundResource(R.drawable.videolive_right_selected);
                                errorOption.selected = false;
                                errorOption.setBackgroundResource(R.drawable.videolive_vertical_error_normal);
                                submitButton.setEnabled(true);
                                submitButton.setClickable(true);
                                submitButton.setTextColor(0xff0099ff);
                            }
                        }
                    });

                    GridLayout.LayoutParams params2 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
                    params2.width = DeviceUtils.dpToPx(getContext(), 39f);
                    params2.height = DeviceUtils.dpToPx(getContext(), 39f);
                    params2.setMargins(margin1, margin1, margin1, margin1);
                    trueFalseGrid.addView(rightOption, params2);
                    break;

                //单选题选项
                case 2:
                    singleChooseGrid.setVisibility(VISIBLE);
                    multipleChooseGrid.setVisibility(GONE);
                    trueFalseGrid.setVisibility(GONE);


                    // One cell per option, realnumber of them, labelled from optionLabels by
                    // position. A count of zero or less leaves the grid empty and submit disabled.
                    for (int i = 0; i < questionData.data.realnumber; i++) {
                        AnswerTextView singleOption = new AnswerTextView(getContext());
                        singleOption.setText(optionLabels[i]);
                        // dpToPx already returns pixels, so the unit is COMPLEX_UNIT_PX; this
                        // keeps the size from being scaled a second time.
                        singleOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(getContext(), 14f));
                        singleOption.setTextColor(0xff131313);
                        singleOption.setGravity(Gravity.CENTER);
                        singleOption.setBackgroundResource(R.drawable.bg_answerbutton_normal_port);
                        singleOption.setIndex(i);
                        singleOption.setName(optionLabels[i]);


                        //单选点击监听器
                        singleOption.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The view passed in is the clicked cell. Its index identifies it
                                // when the other cells are cleared below.
                                boolean selected = ((AnswerTextView) v).selected;
                                int index = ((AnswerTextView) v).getIndex();

                                //如果不选中
                                if (selected) {

                                    ((AnswerTextView) v).setBackgroundResource(R.drawable.bg_answerbutton_normal_port);
                                    ((AnswerTextView) v).setTextColor(0xff131313);
                                    ((AnswerTextView) v).selected = false;
                                    // Only one cell can be selected in this grid, so deselecting
                                    // it leaves nothing chosen and submit is disabled.
                                    submitButton.setClickable(false);
                                    submitButton.setEnabled(false);
                                    submitButton.setTextColor(0xffcdcdcd);

                                } else {//选中

                                    ((AnswerTextView) v).setBackgroundResource(R.drawable.bg_answerbutton_checked);
                                    ((AnswerTextView) v).setTextColor(Color.WHITE);
                                    ((AnswerTextView) v).selected = true;
                                    submitButton.setClickable(true);
                                    submitButton.setEnabled(true);
                                    submitButton.setTextColor(0xff0099ff);

                                    //将其余已被选中的选项取消选中
                                    for (int i = 0; i < singleChooseGrid.getChildCount(); i++) {

                                        // The cast assumes every child is an AnswerTextView, as
                                        // refreshOptions adds only those after clearing the grid.
                                        AnswerTextView text = (AnswerTextView) singleChooseGrid.getChildAt(i);
                                        if (text.getIndex() != index && text.selected) {
                                            text.selected = false;
                                            text.setBackgroundResource(R.drawable.bg_answerbutton_normal_port);
                                            text.setTextColor(0xff131313);
                                        }

                                    }
                                }
                            }
                        });

                        // Four cells per row: index i goes to row i/4, column i%4. For example,
                        // option 5 (label F) lands at row 1, column 1.
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(i / 4), GridLayout.spec(i % 4));
                        int margin = DeviceUtils.dpToPx(getContext(), 12f);
                        params.width = DeviceUtils.dpToPx(getContext(), 39f);
                        params.height = DeviceUtils.dpToPx(getContext(), 39f);
                        // Each cell is a 39dp square with a 12dp margin on every side. The same
                        // sizes are used in the other two grids.
                        params.setMargins(margin, margin, margin, margin);

                        singleChooseGrid.addView(singleOption, params);

                    }
                    break;

                //多选题选项
                case 3:
                    singleChooseGrid.setVisibility(GONE);
                    multipleChooseGrid.setVisibility(VISIBLE);
                    trueFalseGrid.setVisibility(GONE);

                    for (int i = 0; i < questionData.data.realnumber; i++) {
                        AnswerTextView multipleOption = new AnswerTextView(getContext());
                        multipleOption.setText(optionLabels[i]);
                        multipleOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(getContext(), 14f));
                        multipleOption.setTextColor(0xff131313);
                        multipleOption.setGravity(Gravity.CENTER);
                        multipleOption.setBackgroundResource(R.drawable.bg_answerbutton_normal_port);
                        multipleOption.setIndex(i);
                        multipleOption.setName(optionLabels[i]);

                        multipleOption.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                boolean selected = ((AnswerTextView) v).selected;
                                int index = ((AnswerTextView) v).getIndex();

                                //如果不选中
                                if (selected) {

                                    ((AnswerTextView) v).setBackgroundResource(R.drawable.bg_answerbutton_normal_port);
                                    ((AnswerTextView) v).setTextColor(0xff131313);
                                    ((AnswerTextView) v).selected = false;

                                    // The clicked cell was already cleared above, so this scan can
                                    // only find other selected cells. Submit is disabled only when
                                    // none remains. For example, deselecting B while D stays
                                    // selected keeps submit on.
                                    boolean allNotSelected = true;
                                    for (int i = 0; i < multipleChooseGrid.getChildCount(); i++) {
                                        AnswerTextView text = (AnswerTextView) multipleChooseGrid.getChildAt(i);
                                        if (text.selected) {
                                            allNotSelected = false;
                                            break;
                                        }
                                    }
                                    if (allNotSelected) {
                                        submitButton.setClickable(false);
                                        submitButton.setEnabled(false);
                                        submitButton.setTextColor(0xffcdcdcd);
                                    }

                                } else {//选中

                                    ((AnswerTextView) v).setBackgroundResource(R.drawable.bg_answerbutton_checked);
                                    ((AnswerTextView) v).setTextColor(Color.WHITE);
                                    ((AnswerTextView) v).selected = true;
                                    // Any selection in a multiple-choice question is enough to
                                    // allow submitting.
                                    submitButton.setClickable(true);
                                    submitButton.setEnabled(true);
                                    submitButton.setTextColor(0xff0099ff);

                                }
                            }
                        });


                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(i / 4), GridLayout.spec(i % 4));
                        int margin = DeviceUtils.dpToPx(getContext(), 12f);
                        params.width = DeviceUtils.dpToPx(getContext(), 39f);
                        params.height = DeviceUtils.dpToPx(getContext(), 39f);
                        params.setMargins(margin, margin, margin, margin);

                        multipleChooseGrid.addView(multipleOption, params);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Inflates the layout into this view and wires the submit button. It is called from every
     * constructor, so the grid and button fields are set before setData can run.
     */
    private void initViews(){

        // With a non-null root, the inflater attaches the layout to this view and returns that
        // root, so the cast yields this RelativeLayout itself.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_answer_portrait, this);
        singleChooseGrid = (GridLayout) view.findViewById(R.id.singleChooseAnswer);
        multipleChooseGrid = (GridLayout) view.findViewById(R.id.multipleChooseAnswer);
        trueFalseGrid = (GridLayout) view.findViewById(R.id.TorFAnswer);
        submitButton = (Button) view.findViewById(R.id.btAnswerSubmit);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is logged on every press, even when the null checks below
                // skip building an answer.
                CourserApplication.getAppDelegate().onEvent("VerticalSubmit");
                if(answerFinishListener!=null && questionData!=null && questionData.data!=null){

                    // The result carries the name "Answer" and an info object holding the
                    // question's Id and type plus the chosen option names.
                    QuestionResultData result = new QuestionResultData();
                    result.name = "Answer";

                    QuestionResultInfo info = new QuestionResultInfo();
                    info.Id = questionData.data.Id;
                    info.type = questionData.data.type;

                    // Selected cell names are concatenated in grid order with no separator. With B
                    // and D selected in a multiple-choice question the options become "BD"; a
                    // true/false answer is "F" or "T"; nothing selected gives an empty string.
                    String checkItems = "";
                    //判断题
                    if (questionData.data.type == 1 && trueFalseGrid != null && trueFalseGrid.getChildCount() == 2) {

                        // The two true/false cells are read only when both exist, as
                        // refreshOptions builds them for type 1.
                        for (int i = 0; i < trueFalseGrid.getChildCount(); i++)
                            checkItems = ((AnswerTextView) trueFalseGrid.getChildAt(i)).selected ? (checkItems + ((AnswerTextView) trueFalseGrid.getChildAt(i)).name) : checkItems;
                    }
                    //单选题
                    if (questionData.data.type == 2 && singleChooseGrid != null){
                        for (int i = 0; i < singleChooseGrid.getChildCount(); i++)
                            checkItems = ((AnswerTextView) singleChooseGrid.getChildAt(i)).selected ? (checkItems + ((AnswerTextView) singleChooseGrid.getChildAt(i)).name) : checkItems;
                    }
                    //多选题
                    if (questionData.data.type == 3 && multipleChooseGrid != null){
                        for (int i = 0; i < multipleChooseGrid.getChildCount(); i++)
                            checkItems = ((AnswerTextView) multipleChooseGrid.getChildAt(i)).selected ? (checkItems + ((AnswerTextView) multipleChooseGrid.getChildAt(i)).name) : checkItems;
                    }
                    info.options = checkItems;
                    result.data = info;
                    answerFinishListener.onQuestionResult(result);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Replaces the question and rebuilds the cells at once, which drops any selection made for the
     * previous question.
     */
    public void setData(QuestionStartData data) {
        questionData = data;
        refreshOptions();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnAnswerFinishListener(QuestionResultListener listener) {
        answerFinishListener = listener;
    }
}
