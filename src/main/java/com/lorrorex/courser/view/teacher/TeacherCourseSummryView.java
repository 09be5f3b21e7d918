/*
 * Course thumbnail item that inflates its layout in every constructor and shows the course's
 * video_cover image through ImageLoaderHelper. onViewReady is an empty step called after inflation
 * and after each setData.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

public class TeacherCourseSummryView extends LinearLayout {
	private Course course;
	private ImageView coverView;

	public TeacherCourseSummryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public TeacherCourseSummryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TeacherCourseSummryView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_teacher_all_course_summary_itemview, this);
		coverView = (ImageView) view.findViewById(R.id.course_cover_imageview);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		onViewReady();
	}
	
	private void onViewReady() {
		
	}

	/**
	 * Unlike the sibling views, this does not filter out null, so course must be non-null. A null
	 * video_cover passes a null URL.
	 */
	public void setData(Course course) {
		this.course = course;

		ImageLoaderHelper.getInstance().displayImage(coverView, this.course.video_cover == null ? null : this.course.video_cover.url, 0);
		onViewReady();
	}

}
