/*
 * Shows one order: the orderId and productId intent extras are copied into the fragment's
 * arguments under the fragment's own keys, and the back key goes to the fragment first.
 */
package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.mylexue.MyOrderDetailFragment;
import com.lorrorex.xshchkt.R;

/**
 * Hosts MyOrderDetailFragment for the order (and product) ids the navigator puts in the intent.
 */
public class MyOrderDetailActivity extends BaseActivity {

    private MyOrderDetailFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper_layout);
        // If an extra is absent, getStringExtra returns null and that null is stored under the
        // key.
        Bundle args = new Bundle();
        args.putString(MyOrderDetailFragment.ORDER_ID_KEY, getIntent().getStringExtra("orderId"));
        args.putString(MyOrderDetailFragment.PRODUCT_ID_KEY, getIntent().getStringExtra("productId"));
        fragment = new MyOrderDetailFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when the fragment did not handle the key.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
