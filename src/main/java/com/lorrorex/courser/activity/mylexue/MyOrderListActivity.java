/*
 * Opens the order list by placing a new MyOrderListFragment in the shared wrapper layout's content
 * frame; the activity adds no views or handling of its own.
 */
package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.mylexue.MyOrderListFragment;
import com.lorrorex.xshchkt.R;

/**
 * Hosts MyOrderListFragment, which has its own title bar.
 */
public class MyOrderListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper_layout);
        // replace removes whatever the frame already holds, so a re-created activity ends up with
        // one new fragment rather than two stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new MyOrderListFragment()).commitAllowingStateLoss();
    }
}
