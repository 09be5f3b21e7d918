/*
 * One teacher card in a list, made of a cover image, a TeacherBannerView, a TeacherCountView, a
 * course card and a "more" view. setData stores the teacher, and bindTeacher hands it to each
 * child, picking the cover by sex and at most two courses for the card. A banner tap opens the
 * teacher home with SOURCE_LIST; a "more" tap saves the teacher in GlobalData and opens that
 * teacher's videos by id. Children are looked up in onFinishInflate, so setData must come after
 * inflation.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.HomeCourseCardItem;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

public class TeacherItemView extends LinearLayout {
	/**
	 * Passed as the source argument when a banner tap opens the teacher home.
	 */
	public static final int SOURCE_LIST = 1;
	private Teacher teacher;
	private DynamicHeightImageView coverImage;
	private TeacherBannerView bannerView;
	private TeacherCountView countView;
	private View moreView;
	private HomeCourseCardItem courseCard;

	public TeacherItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TeacherItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TeacherItemView(Context context) {
		super(context);
	}

	private void bindTeacher() {
		if (teacher == null) {
			clearData();
			return;
		}

		// For sex values other than 0 or 1 the cover image is left unchanged, so a reused card
		// keeps its earlier cover.
		switch (teacher.teacher_sex) {
		case 0:
			coverImage.setImageResource(R.drawable.teacher_list_man_bg);
			break;
		case 1:
			coverImage.setImageResource(R.drawable.teacher_list_woman_bg);
			break;
		default:
			break;
		}
		if (bannerView != null) {
			bannerView.setData(teacher);
			// The listener is replaced on every bind. It reads the teacher field when clicked, so
			// it always uses the latest bound teacher.
			bannerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.openTeacherHomeAt(getContext(), teacher, SOURCE_LIST);
				}
			});
		}

		if (countView != null) {
			countView.setData(teacher);
		}
		if (courseCard != null) {
			// Two or more courses bind indexes 0 and 1 only; with 5 courses, indexes 2 to 4 are
			// dropped. One course binds (first, null); a null or empty list binds (null, null).
			if (teacher.getTeacherCourse() != null&&teacher.getTeacherCourse().size()>=2) {
				courseCard.bindCourses((Course) teacher.getTeacherCourse().get(0),(Course) teacher.getTeacherCourse().get(1));
			} else if (teacher.getTeacherCourse() != null&&teacher.getTeacherCourse().size()==1) {
				courseCard.bindCourses((Course) teacher.getTeacherCourse().get(0),null);
			} else if (teacher.getTeacherCourse() == null || teacher.getTeacherCourse().size() == 0) {
				courseCard.bindCourses(null, null);
			}
		}
		// The teacher is saved as GlobalData's selected teacher before the video list opens by
		// teacher_id.
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalData.getInstance().setSelectedTeacher(teacher);
				ActivityNavigator.openTeacherVideoById(getContext(), teacher.teacher_id);
			}
		});
	}

	private void clearData() {

	}

	private void initViews() {
		moreView = findViewById(R.id.teacher_item_more_view);
		coverImage = (DynamicHeightImageView) findViewById(R.id.teacher_item_cover_image);
		bannerView = (TeacherBannerView) findViewById(R.id.teacher_item_main_info_view);
		countView = (TeacherCountView) findViewById(R.id.teacher_item_count_info_view);
		courseCard = (HomeCourseCardItem) findViewById(R.id.view_course_homecoursecard);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setData(Teacher item) {
		if (item != null) {
			this.teacher = item;
			bindTeacher();
		}
	}

}
