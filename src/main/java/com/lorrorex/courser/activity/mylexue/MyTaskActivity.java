package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.task.MyTaskFragment;
import com.lorrorex.xshchkt.R;

/**
 * Hosts MyTaskFragment with the back button in its title bar, as the sign-in host shows it.
 */
public class MyTaskActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper_layout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new MyTaskFragment(true)).commitAllowingStateLoss();
    }
}
