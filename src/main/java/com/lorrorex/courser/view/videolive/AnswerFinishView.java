/*
 * Shows an answer-result image, a right or wrong drawable chosen by setData, and lets a tap on
 * that image dismiss the Dialog handed in through setParentDialog. Every constructor inflates the
 * layout, so resultImage exists before setData can be called. The tap does nothing until a dialog
 * is set, and nothing if that dialog is already hidden.
 */
package com.lorrorex.courser.view.videolive;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorex.xshchkt.R;
import com.umeng.socialize.media.UMImage;

/**
 * 答题Dialog显示
 */
public class AnswerFinishView extends LinearLayout{

	/**
	 * Set only through setParentDialog; while it is null, tapping the image has no effect.
	 */
	private Dialog parentDialog;
	ImageView resultImage;
	private UMImage image;
	public AnswerFinishView(Context context) {
		super(context);
		initViews();
	}

	public AnswerFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AnswerFinishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {

		LayoutInflater.from(getContext()).inflate(R.layout.view__answer_finish_view, this);

		resultImage = (ImageView) findViewById(R.id.imgResult);
		resultImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(parentDialog!=null&&parentDialog.isShowing()){
					parentDialog.dismiss();
				}
			}
		});
	}

	public void setData(boolean isRight) {
		if (isRight == true) {
			resultImage.setImageResource(R.drawable.videolive_answerright_popup);
		} else {
			resultImage.setImageResource(R.drawable.videolive_answererror_popup);
		}
	}
	
	public void setParentDialog(Dialog parentDialog){
		this.parentDialog = parentDialog;
	}

}
