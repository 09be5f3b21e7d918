/*
 * Shows a teacher's fans list inside a fragment chosen from the launching intent. onCreate reads
 * the teacher id and the teacher-role flag, picks TeacherRoleFansListFragment or
 * TeacherFansListFragment, and hands it the id as an argument. The header back button and the
 * hardware back key both pass through contentFragment, which is shared state that must be set
 * before either can fire. For that reason initViews runs only after the fragment exists.
 */
package com.lorrorex.courser.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.fragment.teacher.TeacherFansListFragment;
import com.lorrorex.courser.fragment.teacher.TeacherRoleFansListFragment;
import com.lorrorex.xshchkt.R;

public class TeacherFansListActivity extends BaseActivity {
    public static final String EXTRA_JUMP_FROM_TEACHER_ROLE = "jumpFromTeacherRole";
    private BaseFragment contentFragment;
    private View backContainer;
    private TextView titleView;
    /**
     * Defaults to false, so an intent without the extra gets the plain fans list fragment.
     */
    private boolean jumpFromTeacherRole = false;

    private void initViews() {
        backContainer = findViewById(R.id.header_bar_back_container);
        titleView = (TextView) findViewById(R.id.header_bar_title);
        // The header button calls handleBackKey itself and then finishes, rather than going
        // through onKeyDown.
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentFragment.handleBackKey();
                finish();
            }
        });
    }

    private void initDefaults() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A missing extra leaves -1, which is passed on to the fragment unchanged; this screen
        // does no fallback or check.
        int teacherId = intent.getIntExtra("teacherId", -1);
        jumpFromTeacherRole = intent.getBooleanExtra(EXTRA_JUMP_FROM_TEACHER_ROLE, false);
        setContentView(R.layout.activity_teacher_fanslistactivity);
        if (jumpFromTeacherRole) {
            contentFragment = new TeacherRoleFansListFragment();
        } else {
            contentFragment = new TeacherFansListFragment();
        }
        Bundle args = new Bundle();
        args.putInt("teacherId", teacherId);
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commitAllowingStateLoss();

        // Called after contentFragment is assigned, because the back-button listener set up here
        // dereferences it.
        initViews();
        initDefaults();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key and the header back button both call handleBackKey before the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            contentFragment.handleBackKey();
        }

        return super.onKeyDown(keyCode, event);
    }
}
