/*
 * Hosts TeacherPhotoBrowserFragment in a wrapper layout and passes it the teacher-role flag from
 * the launching intent under the same lowercase key. The hardware back key is routed to the
 * fragment's handleBackKey before the activity's own default back handling.
 */
package com.lorrorex.courser.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.fragment.teacher.TeacherPhotoBrowserFragment;
import com.lorrorex.xshchkt.R;

/**
 * Teacher photo browser activity
 */
public class TeacherPhotoBrowserActivity extends BaseActivity {
    private BaseFragment contentFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper_layout);
        Intent intent = getIntent();
        // Unlike the flag in the fans and video screens, this one defaults to true when the extra
        // is missing, so a bare intent is treated as coming from the teacher role.
        boolean jumpfromteacherrole = intent.getBooleanExtra("jumpfromteacherrole", true);
        Bundle fragment_args = new Bundle();
        fragment_args.putBoolean("jumpfromteacherrole", jumpfromteacherrole);
        contentFragment = new TeacherPhotoBrowserFragment();
        contentFragment.setArguments(fragment_args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            contentFragment.handleBackKey();
        }

        return super.onKeyDown(keyCode, event);
    }
}
