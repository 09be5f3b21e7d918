/*
 * Builds the answer panel for one live question and turns the user's picks into a result for a
 * listener. setData stores the question and rebuilds the option buttons in one of three rows,
 * chosen by type: 1 for true/false, 2 for single choice, 3 for multiple choice. Each option is an
 * AnswerTextView whose selected flag the click listeners keep in step with its background and with
 * whether submit is enabled. Submitting walks the active row in child order, joins the names of
 * the selected options into one string and passes it, with the question's Id and type, to the
 * listener.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.contact.QuestionResultData;
import com.lorrorex.courser.model.contact.QuestionResultInfo;
import com.lorrorex.courser.model.contact.QuestionStartData;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.xshchkt.R;

/**
 * 答题操作面板
 */
public class AnswerView extends RelativeLayout implements View.OnClickListener{
    /*
    * 单选题
    * */
	LinearLayout singleChooseLayout;
    /*
    * 多选题
    * */
	LinearLayout multipleChooseLayout;
    /*
    * 判断题
    * */
	LinearLayout judgeLayout;

	/**
	 * Starts disabled after each rebuild and is enabled only by an option click that leaves at
	 * least one option selected; enabled and clickable are always set together.
	 */
	Button submitButton;
    /*
    * 提交答案回调
    * */
	QuestionResultListener listener;
	
	/**
	 * Labels and submitted names for choice options, by index; a question's realnumber must stay
	 * within these 26 entries.
	 */
	String[] letters = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Names for the true/false row: index 0 goes to the error option and index 1 to the right
	 * option, so a submission reads F or T.
	 */
	String[] judgeOptions = {"F","T"};

	/*
	* 当前问题
	* */
	public QuestionStartData questionStart;
	
	public AnswerView(Context context) {
		super(context);
		initViews();
	}

	public AnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AnswerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initViews() {
		// Inflates into this view itself, so the returned view is this panel and the lookups below
		// search its children.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_answer, this);

		singleChooseLayout = (LinearLayout) view.findViewById(R.id.singleChooseAnswer);
		multipleChooseLayout = (LinearLayout) view.findViewById(R.id.multipleChooseAnswer);
		judgeLayout = (LinearLayout) view.findViewById(R.id.TorFAnswer);

		submitButton = (Button) view.findViewById(R.id.btAnswerSubmit);
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged on every click, before any checks, so it counts taps even when nothing is
				// submitted.
				CourserApplication.getAppDelegate().onEvent("CrossSubmit");
				// Without a listener or a loaded question the click does nothing beyond the event
				// above.
				if(listener!=null&&questionStart!=null&&questionStart.data!=null) {
					QuestionResultData data = new QuestionResultData();
					data.name = "Answer";
					QuestionResultInfo info = new QuestionResultInfo();
                    info.Id = questionStart.data.Id;
					info.type = questionStart.data.type;
					// Names of the selected options, concatenated in child order; e.g. a
					// multiple-choice row with A and C picked yields AC, and no pick yields an
					// empty string.
					String options = "";
					// The true/false row is read only when it holds exactly the two options that
					// buildAnswerViews adds.
					if(questionStart.data.type == 1 && judgeLayout!=null && judgeLayout.getChildCount() == 2) {
						for(int i=0;i<judgeLayout.getChildCount();i++) {
							if (((AnswerTextView) judgeLayout.getChildAt(i)).selected == true) {
								options = options + ((AnswerTextView) judgeLayout.getChildAt(i)).name;
								
							}
						}
						
					}
					if(questionStart.data.type == 2 && singleChooseLayout!=null) {
						for(int i=0;i<singleChooseLayout.getChildCount();i++) {
							if (((AnswerTextView) singleChooseLayout.getChildAt(i)).selected == true) {
								options = options + ((AnswerTextView) singleChooseLayout.getChildAt(i)).name;
								
							}
						}
					}
					if(questionStart.data.type == 3 && multipleChooseLayout!=null) {
						for(int i=0;i<multipleChooseLayout.getChildCount();i++) {
							if (((AnswerTextView) multipleChooseLayout.getChildAt(i)).selected == true) {
								options = options + ((AnswerTextView) multipleChooseLayout.getChildAt(i)).name;
							
							}
						}
					}
					
					info.options = options;
					data.data = info;
					listener.onQuestionResult(data);
				}
				
			}
		});
	}
	
	/**
	 * Resets all three rows and disables submit first, so a null question, or one with an unknown
	 * type, leaves an empty panel whose row visibility is unchanged. Otherwise it shows only the
	 * row for the type and fills it with fresh options, each a 39dp square with a 24dp left
	 * margin.
	 */
	private void buildAnswerViews() {
        //初始化视图
		singleChooseLayout.removeAllViews();
		multipleChooseLayout.removeAllViews();
		judgeLayout.removeAllViews();
		submitButton.setEnabled(false);
		submitButton.setClickable(false);

		if (questionStart == null || questionStart.data == null) {
			return ;
		}
		switch (questionStart.data.type) {
			case 1: {
				//判断题
				singleChooseLayout.setVisibility(View.GONE);
				multipleChooseLayout.setVisibility(View.GONE);
				judgeLayout.setVisibility(View.VISIBLE);

				// The error option is added first, so it sits left of the right option; both use
				// the same LayoutParams.
				final AnswerTextView errorOption = new AnswerTextView(getContext());
				errorOption.setGravity(Gravity.CENTER);
				errorOption.setBackgroundResource(R.drawable.videolive_landscape_error_normal);
				errorOption.setIndex(0);
				errorOption.setName(judgeOptions[0]);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 39), DeviceUtils.dpToPx(getContext(), 39));
				layoutParams.setMargins(DeviceUtils.dpToPx(getContext(), 24), 0,0,0);
				judgeLayout.addView(errorOption,layoutParams);

				final AnswerTextView rightOption = new AnswerTextView(getContext());
				rightOption.setGravity(Gravity.CENTER);
				rightOption.setBackgroundResource(R.drawable.videolive_landscape_right_normal);
				rightOption.setIndex(1);
				rightOption.setName(judgeOptions[1]);
				// Each listener clears the other option when it selects, so at most one of the
				// pair is selected; deselecting the current one disables submit.
				errorOption.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (errorOption.selected == true) {
							errorOption.selected = false;
							errorOption.setBackgroundResource(R.drawable.videolive_landscape_error_normal);
							submitButton.setEnabled(false);
							submitButton.setClickable(false);

						} else {
							errorOption.selected = true;
							errorOption.setBackgroundResource(R.drawable.videolive_error_selected);

							rightOption.selected = false;
							rightOption.setBackgroundResource(R.drawable.videolive_landscape_right_normal);

							submitButton.setEnabled(true);
							submitButton.setClickable(true);

						}
					}
				});
				rightOption.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (rightOption.selected == true) {
							rightOption.selected = false;
							rightOption.setBackgroundResource(R.drawable.videolive_landscape_right_normal);
							submitButton.setEnabled(false);
							submitButton.setClickable(false);
						} else {
							rightOption.selected = true;
							rightOption.setBackgroundResource(R.drawable.videolive_right_selected);

							errorOption.selected = false;
							errorOption.setBackgroundResource(R.drawable.videolive_landscape_error_normal);
							submitButton.setEnabled(true);
							submitButton.setClickable(true);
						}
					}
				});

				judgeLayout.addView(rightOption,layoutParams);
				break;
			}
            /*
            * 单选题
            * */
			case 2:
				singleChooseLayout.setVisibility(View.VISIBLE);
				multipleChooseLayout.setVisibility(View.GONE);
				judgeLayout.setVisibility(View.GONE);
				// One option per realnumber, labelled in order; e.g. realnumber 4 gives A to D
				// with indexes 0 to 3.
				for (int i = 0; i < questionStart.data.realnumber; i++) {
					final AnswerTextView tvSingleChoose = new AnswerTextView(getContext());
					tvSingleChoose.setText(letters[i]);
					// The size is given in pixels converted from a dp value, so it follows screen
					// density but not the user's font scale.
					tvSingleChoose.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(getContext(), 14));
					tvSingleChoose.setTextColor(0xffffffff);
					tvSingleChoose.setGravity(Gravity.CENTER);
					tvSingleChoose.setBackgroundResource(R.drawable.bg_answerbutton_normal_land);
					tvSingleChoose.setIndex(i);
					tvSingleChoose.setName(letters[i]);
					tvSingleChoose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Reads the tapped view through v, which is this same option.
							boolean selected = ((AnswerTextView) v)
									.selected;
							int index = ((AnswerTextView) v).getIndex();

							// Tapping the selected option clears it; no other option can be
							// selected at that point, so submit is disabled.
							if (selected == true) {
								((AnswerTextView) v)
										.setBackgroundResource(R.drawable.bg_answerbutton_normal_land);
								((AnswerTextView) v).selected = false;
								submitButton.setClickable(false);
								submitButton.setEnabled(false);
							} else {
								((AnswerTextView) v)
										.setBackgroundResource(R.drawable.bg_answerbutton_checked);
								((AnswerTextView) v).selected = true;
								submitButton.setClickable(true);
								submitButton.setEnabled(true);
								// Clears every other selected option, matched by index, keeping
								// single choice to one pick.
								for (int i = 0; i < singleChooseLayout
										.getChildCount(); i++) {
									if ((((AnswerTextView) singleChooseLayout
											.getChildAt(i)).getIndex() != index)
											&& (((AnswerTextView) singleChooseLayout
											.getChildAt(i)).selected)) {
										((AnswerTextView) singleChooseLayout
												.getChildAt(i)).selected = false;
										((AnswerTextView) singleChooseLayout
												.getChildAt(i))
												.setBackgroundResource(R.drawable.bg_answerbutton_normal_land);
									}
								}
							}
						}
					});
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 39), DeviceUtils.dpToPx(getContext(), 39));
					layoutParams.setMargins(DeviceUtils.dpToPx(getContext(), 24),0,0,0);
					singleChooseLayout.addView(tvSingleChoose,layoutParams);
				}
				break;
            /*
            * 多选题
            * */
			case 3:
				singleChooseLayout.setVisibility(View.GONE);
				multipleChooseLayout.setVisibility(View.VISIBLE);
				judgeLayout.setVisibility(View.GONE);
				for (int i = 0; i < questionStart.data.realnumber; i++) {
					final AnswerTextView tvMultipleChoose = new AnswerTextView(getContext());

					tvMultipleChoose.setText(letters[i]);
					tvMultipleChoose.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(getContext(), 14));
					tvMultipleChoose.setTextColor(0xffffffff);
					tvMultipleChoose.setGravity(Gravity.CENTER);
					tvMultipleChoose.setBackgroundResource(R.drawable.bg_answerbutton_normal_land);
					tvMultipleChoose.setIndex(i);
					tvMultipleChoose.setName(letters[i]);
					tvMultipleChoose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Options toggle independently here, so several may be selected at
							// once.
							if (((AnswerTextView) v).selected == true) {
								((AnswerTextView) v)
										.setBackgroundResource(R.drawable.bg_answerbutton_normal_land);
								((AnswerTextView) v).selected = false;
                                // The tapped option is already cleared, so this scan finds only
                                // other picks; submit stays enabled while any remain.
                                boolean hasSelect = false;
                                for(int i =0;i<multipleChooseLayout
                                        .getChildCount();i++){
                                    if( ((AnswerTextView) multipleChooseLayout
                                            .getChildAt(i)).selected){
                                        hasSelect = true;
                                        break;
                                    }
                                }
								if(!hasSelect) {
									submitButton.setClickable(false);
									submitButton.setEnabled(false);
								}
							} else {
								((AnswerTextView) v)
										.setBackgroundResource(R.drawable.bg_answerbutton_checked);
								((AnswerTextView) v).selected = true;

								submitButton.setClickable(true);
								submitButton.setEnabled(true);
							}

						}
					});

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 39), DeviceUtils.dpToPx(getContext(), 39));
					layoutParams.setMargins(DeviceUtils.dpToPx(getContext(), 24),0,0,0);
					multipleChooseLayout.addView(tvMultipleChoose,layoutParams);
                }

    			break;
    		default:
			break;
		}
		
	}


	@Override
	public void onClick(View v) {
		
	}
	//设置数据源
	public void setData(QuestionStartData data) {
		// Replaces the current question and discards any picks made on the previous one.
		this.questionStart = data;
		buildAnswerViews();
	}
	//设置提交答案回调
	public void setOnAnswerFinishListener(QuestionResultListener listener) {
		// Receives the result on submit; while it is null, submit clicks send nothing.
		this.listener = listener;
	}

}
