/*
 * Hosts the course evaluation screen. onCreate reads the course id, title, cover URL and teacher
 * name from the launching intent, copies them into the fragment's argument bundle under the same
 * keys, and places the fragment in the content frame. If the id is missing, the activity finishes
 * before any fragment is attached. A back key press goes to the fragment's handleBackKey first and
 * then to the default handling.
 */
package com.lorrorex.courser.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.course.CourseEvaluateFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.xshchkt.R;

public class CourseEvaluateActivity extends BaseActivity {

	private BaseFragment fragment;

	/**
	 * These keys name both the intent extras and the fragment arguments, so callers and the
	 * fragment must use the same constants.
	 */
	public static final String EXTRA_COURSE_ID = "courseId";
	public static final String EXTRA_COURSE_TITLE = "courseTitle";
	public static final String EXTRA_COURSE_COVER_URL = "courseCoverURL";
	public static final String EXTRA_TEACHER_NAME = "teacherName";
	private int courseId;
	private String courseTitle;
	private String courseCoverUrl;
	private String teacherName;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.activity_fragment_wrapper_layout);

		fragment = new CourseEvaluateFragment();

		// -1 is both the starting value and the getIntExtra default, so a null intent and an
		// intent without the id both reach the finish branch below.
		courseId = -1;
		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1);
			courseTitle = getIntent().getStringExtra(EXTRA_COURSE_TITLE);
			courseCoverUrl = getIntent().getStringExtra(EXTRA_COURSE_COVER_URL);
			teacherName = getIntent().getStringExtra(EXTRA_TEACHER_NAME);
		}

		// Without a course id there is nothing to evaluate
		if (courseId == -1) {
			finish();
		}
		else {
			Bundle arguments = new Bundle();
			arguments.putInt(EXTRA_COURSE_ID, courseId);
			arguments.putString(EXTRA_COURSE_TITLE, courseTitle);
			arguments.putString(EXTRA_COURSE_COVER_URL, courseCoverUrl);
			arguments.putString(EXTRA_TEACHER_NAME, teacherName);
			fragment.setArguments(arguments);

			// commitAllowingStateLoss does not throw if the activity's state has already been
			// saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment is created before the id check, so it is non-null here even after finish.
		// Super still runs, so the fragment cannot consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.handleBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

}
