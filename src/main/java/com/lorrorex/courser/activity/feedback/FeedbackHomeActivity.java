/*
 * Hosts FeedbackFragment in the content frame and passes configuration changes and back key
 * presses on to it. EXTRA_JUMP_FROM_TEACHER_ROLE is a key for callers and is not read in this
 * file.
 */
package com.lorrorex.courser.activity.feedback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.feedback.FeedbackFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.xshchkt.R;

public class FeedbackHomeActivity extends BaseActivity {
	public static final String EXTRA_JUMP_FROM_TEACHER_ROLE = "jumpFromTeacherRole";
	private BaseFragment fragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Configuration callbacks arrive only after onCreate, which is where the fragment is
		// assigned.
		fragment.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_feedback_activity);

		fragment = new FeedbackFragment();

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment is notified before the default back handling, which still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.handleBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}
}
