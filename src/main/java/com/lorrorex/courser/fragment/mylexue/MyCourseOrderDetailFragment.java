/*
 * Shows one course order's status, course name, paid price and original price, with a header back
 * button that closes the host activity. onCreateView inflates the layout, binds the views and
 * fills them through populateSampleData, which writes fixed literal text; refreshData repeats that
 * same fill.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.xshchkt.R;

public class MyCourseOrderDetailFragment extends BaseFragment implements View.OnClickListener {


    public static final String ORDER_ID_ARG = "orderId";

    /**
     * 返回按钮
     */
    private View backView;

    /**
     * 状态
     */
    private TextView statusText;

    /**
     * 课程名称
     */
    private TextView courseNameText;

    /**
     * 支付价格
     */
    private TextView purchasePriceText;

    /**
     * 原价
     */
    private TextView originalPriceText;


    /**
     * Must run before populateSampleData, which writes into the TextViews assigned here.
     */
    private void bindViews(ViewGroup container) {
        backView = container.findViewById(R.id.header_back_container);
        statusText = (TextView) container.findViewById(R.id.order_status_text);
        courseNameText = (TextView) container.findViewById(R.id.course_name_text);
        purchasePriceText = (TextView) container.findViewById(R.id.purchase_price_text);
        originalPriceText = (TextView) container.findViewById(R.id.original_price_text);
        backView.setOnClickListener(this);
    }

    /**
     * Writes the same fixed strings on every call, so refreshData always produces identical
     * output.
     */
    private void populateSampleData() {
        statusText.setText("已支付");
        courseNameText.setText("课程A");
        purchasePriceText.setText("99");
        originalPriceText.setText("100");
    }

    private void goBack() {
        getActivity().finish();
    }

    public void refreshData() {
        populateSampleData();
    }

    /**
     * Finishes the activity and returns true to report the back press as handled.
     */
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the header back container is handled.
        switch (v.getId()) {
            case R.id.header_back_container:
                goBack();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_mylexue_mycourseorderdetailfragment, container, false);
        bindViews(contentView);
        populateSampleData();
        return contentView;
    }
}
