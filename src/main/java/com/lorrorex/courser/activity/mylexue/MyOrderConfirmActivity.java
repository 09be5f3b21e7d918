/*
 * Wraps MyOrderConfirmFragment in the shared fragment wrapper layout and lets the fragment handle
 * the back key before the activity does.
 */
package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.mylexue.MyOrderConfirmFragment;
import com.lorrorex.xshchkt.R;

/**
 * Hosts MyOrderConfirmFragment, which reads the product from GlobalData.
 */
public class MyOrderConfirmActivity extends BaseActivity {

    /**
     * Set in onCreate and read in onBackPressed, so onBackPressed depends on onCreate having run
     * first.
     */
    private MyOrderConfirmFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper_layout);
        fragment = new MyOrderConfirmFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when the fragment returns false, meaning it
        // did not consume the key.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
