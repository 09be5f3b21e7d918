/*
 * Hosts a PublishBulletinFragment in the content frame and forwards configuration changes and the
 * back key to it.
 */
package com.lorrorex.courser.activity.cafe;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.cafe.PublishBulletinFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.xshchkt.R;

public class CafePublishBulletinActivity extends BaseActivity {

    public static final String JUMP_FROM_TEACHER_ROLE_KEY = "jumpFromTeacherRole";
    private BaseFragment contentFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // contentFragment is set in onCreate, so this forwarding assumes onCreate has already run.
        contentFragment.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coffeehouse_publish_bulletinactivity);
        contentFragment = new PublishBulletinFragment();
        // Replaces whatever is in content_frame, committing even if the state has already been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment sees the back key first; the default handling below still runs
            // afterwards.
            contentFragment.handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

}
