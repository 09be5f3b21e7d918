/*
 * Hosts a LiveCourseListFragment in the wrapper layout's content frame and forwards the back key
 * to it.
 */
package com.lorrorex.courser.activity.videolive;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.fragment.videolive.LiveCourseListFragment;
import com.lorrorex.xshchkt.R;

public class LiveCourseListActivity extends BaseActivity {

    /**
     * Set in onCreate before any key event can arrive; onKeyDown needs it to be non-null.
     */
    private BaseFragment fragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper_layout);

        fragment = new LiveCourseListFragment();
        // commitAllowingStateLoss lets the replace go through even after state was saved; each
        // onCreate creates a fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first lets the fragment run handleBackKey, and is still passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }
}
