/*
 * Holds one answer option for AnswerView: a TextView carrying its position, the name it submits
 * and a selected flag. AnswerView reads and writes selected directly and builds the answer string
 * from name.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.QuestionStartData;

/**
 * 答题 选项
 */
public class AnswerTextView extends TextView{
	
	QuestionStartData data;
	
	int index;

	public QuestionStartData getData() {
		return data;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	String name;


	/**
	 * Set directly by AnswerView's click listeners; it redraws nothing by itself, so callers swap
	 * the background alongside it.
	 */
	boolean selected;

	public AnswerTextView(Context context) {
		super(context);
	}

	public AnswerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnswerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(QuestionStartData data){
		this.data = data;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
}
