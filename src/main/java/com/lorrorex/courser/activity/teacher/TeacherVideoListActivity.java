/*
 * Shows a teacher's video list, choosing between a teacher-role fragment and a plain one from the
 * intent's flag. onCreate resolves the teacher id first from the intent, then from the teacher
 * selected in GlobalData, and finishes at once if neither yields one. Once the fragment is in
 * place, initViews wires the header back button and updateTitle fills the header. The title comes
 * from GlobalData's selected teacher, not from the resolved id.
 */
package com.lorrorex.courser.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.fragment.teacher.TeacherRoleVideoListFragment;
import com.lorrorex.courser.fragment.teacher.TeacherVideoListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.xshchkt.R;

/**
 * Teacher video list activity
 */
public class TeacherVideoListActivity extends BaseActivity {
    public static final String EXTRA_JUMP_FROM_TEACHER_ROLE = "jumpFromTeacherRole";
    private BaseFragment contentFragment;
    private View backContainer;
    private TextView titleView;
    private boolean jumpFromTeacherRole = false;

    private void initViews() {
        backContainer = findViewById(R.id.header_bar_back_container);
        titleView = (TextView) findViewById(R.id.header_bar_title);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentFragment.handleBackKey();
                finish();
            }
        });
    }

    /**
     * Leaves the layout's title untouched in teacher-role mode; otherwise, for example, a selected
     * teacher named Li yields the format string filled with "Li". If no teacher is selected, the
     * title also stays as laid out.
     */
    private void updateTitle() {
        if (jumpFromTeacherRole) {
            return;
        }
        if (titleView != null && GlobalData.getInstance().getSelectedTeacher() != null) {
            titleView.setText(String.format(getString(R.string.teacher_course_list_title_format),
                    GlobalData.getInstance().getSelectedTeacher().teacher_name));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int teacherId = -1;
        final Intent intent = getIntent();
        // Both extras keep their defaults (-1 and false) when there is no intent.
        if (intent != null) {
            teacherId = intent.getIntExtra("teacherId", -1);
            jumpFromTeacherRole = intent.getBooleanExtra(EXTRA_JUMP_FROM_TEACHER_ROLE, false);
        }

        // fall back to the currently selected teacher
        if (teacherId == -1 && GlobalData.getInstance().getSelectedTeacher() != null) {
            teacherId = GlobalData.getInstance().getSelectedTeacher().teacher_id;
        }

        // Returning here skips setContentView and fragment creation, so the activity closes
        // without ever showing a screen.
        if (teacherId == -1) {
            finish();
            return;
        }

        setContentView(R.layout.activity_teacher_videolistactivity);
        if (jumpFromTeacherRole) {
            contentFragment = new TeacherRoleVideoListFragment();
        } else {
            contentFragment = new TeacherVideoListFragment();
        }
        Bundle args = new Bundle();
        args.putInt("teacherId", teacherId);
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commitAllowingStateLoss();
        // initViews must run before updateTitle, since updateTitle writes to the titleView that
        // initViews looks up.
        initViews();
        updateTitle();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            contentFragment.handleBackKey();
        }

        return super.onKeyDown(keyCode, event);
    }
}
