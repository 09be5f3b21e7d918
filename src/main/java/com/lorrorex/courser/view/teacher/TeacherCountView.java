/*
 * Shows four formatted teacher statistics: fans, video plays, video count and popularity.
 * onFinishInflate looks up the views, and setData stores the Teacher and fills all four.
 * refreshFansCount re-reads the fan fields of that same stored object, so it needs setData first
 * and reflects changes made to that object since.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.xshchkt.R;

public class TeacherCountView extends LinearLayout {
	private Teacher teacher;
	private TextView fansCountView;
	private TextView playCountView;
	private TextView videoCountView;
	private TextView popularityView;// 人气值

	public TeacherCountView(Context context) {
		super(context);
	}

	public TeacherCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TeacherCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void bindTeacher() {
		if (teacher == null) {
			clearData();
			return;
		}

		// display_fans_count is used only when positive; zero or negative falls back to
		// fans_count. Display 0 with fans 42 shows formatCount(42).
		fansCountView
				.setText(CourserUtils.formatCount(teacher.display_fans_count > 0 ? teacher.display_fans_count : teacher.fans_count));
		playCountView.setText(CourserUtils.formatCount(teacher.video_play_times));
		videoCountView.setText(CourserUtils.formatCount(teacher.video_count));
		
		popularityView.setText(CourserUtils.formatCount(teacher.popularity));
	}

	private void clearData() {

	}

	private void initViews() {
		fansCountView = (TextView) findViewById(R.id.teacher_followers_count);
		playCountView = (TextView) findViewById(R.id.teacher_video_play_count);
		videoCountView = (TextView) findViewById(R.id.view_teacher_video_count);
		popularityView = (TextView) findViewById(R.id.view_teacher_popularity_count);	
	}
	/**
	 * teacher is null until setData has stored one, so this must come after setData.
	 */
	public void refreshFansCount() {
		fansCountView.setText(CourserUtils.formatCount(teacher.display_fans_count > 0 ? teacher.display_fans_count : teacher.fans_count));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setData(Teacher courseTeacher) {
		if (courseTeacher != null) {
			this.teacher = courseTeacher;
			bindTeacher();
		}
	}

	public interface TeacherSelectListener {
		void onTeacherSelected(Teacher teacher);
	}

}
