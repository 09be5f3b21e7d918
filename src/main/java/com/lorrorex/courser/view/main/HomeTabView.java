/*
 * One subject tab: a title with the subject's image above it and a bottom line, both styled with
 * selector resources, so the selected state set by HomeTabPageIndicator changes how they look.
 * HomeTabPageIndicator sets index and a back-reference to itself, so the tab can report its
 * position on a click and cap its width at the indicator's tabMaxWidth during measurement.
 */
package com.lorrorex.courser.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.xshchkt.R;

public class HomeTabView extends RelativeLayout {
	private HomeTabPageIndicator tabIndicator;
	public int index;
	private View bottomLine;
	private TextView titleView;

	public HomeTabView(Context context) {
		super(context);
		initView();
	}

	public HomeTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HomeTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_home_tab_view, this);
		this.titleView = (TextView) findViewById(R.id.tab_view_tab);
		this.bottomLine = findViewById(R.id.tab_view_bottom_line);
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Measures once freely, then again at exactly tabMaxWidth if the result is wider; for example,
	 * a 520 px tab under a 400 px cap is measured again at 400 px. A cap of -1 or an unset
	 * indicator keeps the first measurement.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.tabIndicator != null) {
			int limitWidth = this.tabIndicator.tabMaxWidth;
			if ((limitWidth > 0) && (getMeasuredWidth() > limitWidth)) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(limitWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}

	public void setData(Subject subject) {
		this.titleView.setText(subject.video_subject_name);
		// Places the subject image as the top drawable of the title.
		this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, subject.video_subject_image, 0, 0);
		int subjectResoure = subject.video_subject_id;
		// video_subject_id values 0 to 3 each pick a color selector for the title and a background
		// selector for the bottom line; any other id keeps the layout's default styling.
		switch (subjectResoure) {
		case 0: {
			this.titleView.setTextColor(getResources().getColorStateList(R.color.subject_all_text_color_selector));
			this.bottomLine.setBackgroundResource(R.drawable.subject_all_back_color_selector);
		}
			break;
		case 1: {
			this.titleView.setTextColor(getResources().getColorStateList(R.color.subject_math_text_color_selector));
			this.bottomLine.setBackgroundResource(R.drawable.subject_math_back_color_selector);
		}
			break;
		case 2: {
			this.titleView.setTextColor(getResources().getColorStateList(
					R.color.subject_chemistry_text_color_selector));
			this.bottomLine.setBackgroundResource(R.drawable.subject_chemistry_back_color_selector);
		}
			break;
		case 3: {
			this.titleView.setTextColor(getResources().getColorStateList(
					R.color.subject_physics_text_color_selector));
			this.bottomLine.setBackgroundResource(R.drawable.subject_physics_back_color_selector);
		}
			break;
		}
		setFocusable(true);
	}

	public void setTabPageIndicator(HomeTabPageIndicator indicator) {
		this.tabIndicator = indicator;
	}
}
