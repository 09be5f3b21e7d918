/*
 * Renders one order row in a list: a cover image, the title of its first product, the total price
 * or a free label, and a status text with an optional remaining-time tip. setData loads the cover
 * and calls bindData, which derives the texts from order_status, time_left and total_price.
 * onFinishInflate also calls bindData, which does nothing until an order is set. setDivider
 * chooses one of two bottom dividers independently of the data.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

public class MyOrderListItemView extends LinearLayout {
    /**
     * Values compared against order.order_status in bindData. STATUS_NONE, and any value not
     * listed, falls through to the default unknown text.
     */
    public final static int STATUS_NONE     = 0;
    public final static int STATUS_UNPAID   = 1;
    public final static int STATUS_PAID     = 2;
    public final static int STATUS_SHIPPED  = 3;
    public final static int STATUS_RECEIVED = 4;
    public final static int STATUS_EXPIRED  = 5;

    private TextView titleText;
    private TextView statusText;
    private TextView priceText;
    private View priceUnit;
    private ImageView coverImage;

    private TextView expireTipText;
    private MyOrder order;
    private View shortDivider;
    private View longDivider;
    private View statusSeparator;

    public MyOrderListItemView(Context context) {
        super(context);
        initView();
    }

    public MyOrderListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyOrderListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void bindData() {
        if(order!=null) {
            // 显示首个商品的名称
            if (order.products!=null && order.products.size()>0) {
                titleText.setText(order.products.get(0).product_name);
            }

            // A total of zero or less hides the currency unit and shows the free text instead of a
            // number.
            if (order.total_price <= 0) {
                priceUnit.setVisibility(GONE);
                priceText.setText("免费");
            } else {
                priceUnit.setVisibility(VISIBLE);
                priceText.setText(order.total_price+"");
            }

            /**
             * 订单状态
             */
            String statusStr = "未知";
            // The separator and the remaining-time text are reset on every bind, so a row that
            // stops being unpaid loses its countdown.
            String expireStr = "";
            statusSeparator.setVisibility(GONE);
            switch (order.order_status) {
                case STATUS_UNPAID:
                    // An unpaid order with no time left shows the same text as STATUS_EXPIRED. For
                    // example, time_left 0 gives that text and an empty tip.
                    if (order.time_left>0) {
                        statusStr = "待付款";
                        expireStr = "剩余" + DateUtils.formatClock(order.time_left);
                        statusSeparator.setVisibility(VISIBLE);
                    } else {
                        statusStr = "已过期";
                    }
                    break;
                case STATUS_PAID:
                    statusStr = "已付款";
                    break;
                case STATUS_SHIPPED:
                    statusStr = "已发货";
                    break;
                case STATUS_RECEIVED:
                    statusStr = "已收货";
                    break;
                case STATUS_EXPIRED:
                    statusStr = "已过期";
                    break;
            }
            statusText.setText(statusStr);
            expireTipText.setText(expireStr);
        }
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_myorder_list_itemview, this);
        coverImage = (ImageView) v.findViewById(R.id.product_cover_imageview);
        titleText = (TextView) v.findViewById(R.id.product_description);
        statusText = (TextView) v.findViewById(R.id.product_status_tip_text);
        priceText = (TextView) v.findViewById(R.id.procuct_price_text);
        priceUnit = v.findViewById(R.id.procuct_price_unit);
        expireTipText = (TextView) v.findViewById(R.id.product_expire_tip_text);
        shortDivider = v.findViewById(R.id.product_itemview_short_divider);
        longDivider = v.findViewById(R.id.product_itemview_long_divider);
        statusSeparator = v.findViewById(R.id.product_status_tip_seperator);
    }

    /**
     * true shows only the long divider; false shows only the short one.
     */
    public void setDivider(boolean longMode) {
        shortDivider.setVisibility(longMode?GONE:VISIBLE);
        longDivider.setVisibility(longMode?VISIBLE:GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindData();
    }

    public void setData(MyOrder order) {
        if (order!=null) {
            this.order = order;
            // The cover is loaded only here, not in bindData, and only when the first product has
            // a cover object. A null url is passed on as null.
            if (this.order.products!=null && this.order.products.size()>0 && this.order.products.get(0).product_cover!=null) {
                ImageLoaderHelper.getInstance().displayImage(coverImage,(this.order.products.get(0).product_cover.url==null?null:this.order.products.get(0).product_cover.url),0);
            }
            bindData();
        }
    }
}
