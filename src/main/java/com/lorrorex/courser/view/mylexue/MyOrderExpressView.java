/*
 * Shows an order's express company and express_out_id in two text views. setData stores the order
 * and binds it, and a null order is ignored. bindData writes the texts only when both the order
 * and its express record are non-null; otherwise the views keep what they showed before.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.xshchkt.R;

public class MyOrderExpressView extends RelativeLayout {
    private TextView companyText;
    private TextView orderNumberText;
    private MyOrder order;

    public MyOrderExpressView(Context context) {
        super(context);
        initView();
    }

    public MyOrderExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyOrderExpressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void bindData() {
        if (order!=null && order.express!=null) {
            companyText.setText(order.express.company);
            orderNumberText.setText(order.express.express_out_id);
        }
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_myorder_express_detail_view, this);
        companyText = (TextView) v.findViewById(R.id.express_company_name_text);
        orderNumberText = (TextView) v.findViewById(R.id.express_order_number_text);
    }

    @Override
    protected void onFinishInflate() {
        // Binding here has no visible effect until an order has been set.
        super.onFinishInflate();
        bindData();
    }

    public void setData(MyOrder order) {
        if (order!=null) {
            this.order = order;
            bindData();
        }
    }
}
