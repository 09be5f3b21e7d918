/*
 * Shows one product of an order, chosen by index: its name, cover, price or free image, a
 * live-ticket price when the order accepts tickets, and a buy number. The number is shown either
 * as read-only text or as an adjustable count with minus and add buttons, clamped to
 * minBuyNumber..maxBuyNumber (1 to 5 after initView). Each click is reported through
 * AdjustBuyNumberListener. setData reads the product's entity_type and count, decides whether the
 * number is shown, and calls bindData. setCanAdjustNumber must run before setData, because setData
 * reads that flag.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MerchandiseInfo;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class MyOrderProductItemView extends RelativeLayout implements View.OnClickListener {
    private TextView nameText;
    private TextView ticketCountText;
    private TextView priceText;
    private TextView ticketPriceText;
    private ImageView coverImage;

    private View buyNumberContainer;
    private View adjustContainer;
    private TextView buyNumText;
    private TextView adjustNumText;
    private ImageView minusButton;
    private ImageView addButton;

    private boolean showNumber;
    private boolean canAdjustNumber;
    private int maxBuyNumber;
    private int minBuyNumber;
    private int buyNumber;
    private MyOrder order;
    private int productIndex;
    private int entityType;

    private AdjustBuyNumberListener adjustListener;
    private View moneyContainer;
    private View ticketContainer;
    private View priceUnit;
    private ImageView freeImage;
    private View priceTypeSeparator;

    public MyOrderProductItemView(Context context) {
        super(context);
        initView();
    }

    public MyOrderProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyOrderProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Steps buyNumber by one and then clamps it. With max 5, an add at 5 gives 6, then 5; with min
     * 1, a minus at 1 gives 0, then 1. The listener is called after every step, including one
     * clamped back to the same value.
     */
    private void adjustNumber(boolean addMode) {
        if (addMode) {
            buyNumber++;
            if (buyNumber>=maxBuyNumber) {
                buyNumber = maxBuyNumber;
            }
        } else {
            buyNumber--;
            if (buyNumber<=minBuyNumber) {
                buyNumber = minBuyNumber;
            }
        }
        updateNumberButtons();

        if (adjustListener!=null) {
            adjustListener.onBuyNumberChanged(buyNumber);
        }
    }

    /**
     * 更新 显示 或者 调节 按钮
     */
    private void updateNumberVisibility() {
        // When the number is hidden, the whole container is gone. Otherwise either the adjust
        // group or the read-only text is shown, and only the visible one gets the current number.
        if (showNumber) {
            buyNumberContainer.setVisibility(VISIBLE);
            if (canAdjustNumber) {
                adjustContainer.setVisibility(VISIBLE);
                buyNumText.setVisibility(GONE);

                adjustNumText.setText(buyNumber+"");
            } else {
                adjustContainer.setVisibility(GONE);
                buyNumText.setVisibility(VISIBLE);

                buyNumText.setText(buyNumber+"");
            }
        } else {
            buyNumberContainer.setVisibility(GONE);
        }
    }

    /**
     * Both buttons are enabled first and then disabled at their bounds. With min 1, max 5 and
     * buyNumber 1, only minus is disabled; when min equals max, both are disabled.
     */
    private void updateNumberButtons() {
        adjustNumText.setText(buyNumber+"");
        addButton.setEnabled(true);
        minusButton.setEnabled(true);
        if (buyNumber<=minBuyNumber) {
            minusButton.setEnabled(false);
        }

        if (buyNumber>=maxBuyNumber) {
            addButton.setEnabled(false);
        }
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_order_detail_item, this);
        nameText = (TextView) v.findViewById(R.id.product_name_text);
        moneyContainer = v.findViewById(R.id.procuct_purchase_price_money_container);
        ticketContainer = v.findViewById(R.id.procuct_purchase_price_ticket_container);
        ticketCountText = (TextView) v.findViewById(R.id.procuct_purchase_price_ticket_count_text);
        priceUnit = v.findViewById(R.id.procuct_purchase_price_unit);
        priceText = (TextView) v.findViewById(R.id.procuct_purchase_price_text);
        freeImage = (ImageView) v.findViewById(R.id.procuct_purchase_price_free_image);
        priceTypeSeparator = v.findViewById(R.id.procuct_price_type_seperator);
        ticketPriceText = (TextView) v.findViewById(R.id.procuct_price_ticket_text);
        coverImage = (ImageView) v.findViewById(R.id.product_cover_imageview);

        buyNumberContainer = v.findViewById(R.id.order_buy_number_container);
        adjustContainer = v.findViewById(R.id.order_buy_number_adjust_container);
        minusButton = (ImageView) v.findViewById(R.id.order_buy_number_adjust_minus);
        addButton = (ImageView) v.findViewById(R.id.order_buy_number_adjust_add);
        buyNumText = (TextView) v.findViewById(R.id.order_buy_number_num_text);
        adjustNumText = (TextView) v.findViewById(R.id.order_buy_number_adjust_num_text);

        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        // Defaults: buy number 1 within 1..5, number hidden and not adjustable, and entity type 4,
        // which setData treats as a type that shows the number.
        maxBuyNumber = 5;
        minBuyNumber = 1;
        buyNumber = 1;
        canAdjustNumber = false;
        showNumber = false;
        entityType = 4;
    }

    public void bindData() {
        String ticketPriceStr = null;

        if(order!=null) {
            // The name is set only when productIndex is inside the product list; an index past the
            // end leaves the previous name.
            if (order.products!=null && order.products.size()>productIndex) {
                MerchandiseInfo goods = order.products.get(productIndex);

                nameText.setText(order.products.get(productIndex).product_name);
                int productEntityType = order.products.get(productIndex).entity_type;
            }

            // An order that accepts tickets and has order_status 2 shows only the ticket count.
            // The ticket name falls back to the default text when it is null or empty.
            if (order.accept_live_ticket!=0 && order.order_status==2) {
                /**
                 * 直接使用直播券, 显示购买直播券数
                 */
                moneyContainer.setVisibility(GONE);
                ticketContainer.setVisibility(VISIBLE);

                String countStr = getResources().getString(R.string.product_pay_my_ticket_price_format,
                        order.live_ticket_price, TextUtils.isEmpty(order.live_ticket_name)?"直播券":order.live_ticket_name);
                ticketCountText.setText(countStr);
            } else {
                /**
                 * 使用人民币
                 */
                moneyContainer.setVisibility(VISIBLE);
                ticketContainer.setVisibility(GONE);

                /**
                 * 可以使用直播券
                 */
                if (order.accept_live_ticket!=0) {
                    priceTypeSeparator.setVisibility(VISIBLE);
                    ticketPriceText.setVisibility(VISIBLE);

                    ticketPriceStr = getResources().getString(R.string.product_pay_my_ticket_price_format,
                            order.live_ticket_price, TextUtils.isEmpty(order.live_ticket_name)?"直播券":order.live_ticket_name);
                    ticketPriceText.setText(ticketPriceStr);
                } else {
                    priceTypeSeparator.setVisibility(GONE);
                    ticketPriceText.setVisibility(GONE);
                }
            }


            // The price views are refreshed from order_price whichever container is visible. A
            // value of zero or less swaps the number for the free image.
            int priceValue = order.order_price;
            if (priceValue<=0) {
                /**
                 * 显示免费， 不显示人民币 和 数值
                 */
                freeImage.setVisibility(VISIBLE);
                priceUnit.setVisibility(GONE);
                priceText.setVisibility(GONE);
            } else {
                freeImage.setVisibility(GONE);
                priceUnit.setVisibility(VISIBLE);
                priceText.setVisibility(VISIBLE);

                priceText.setText(priceValue+"");
            }
        }

        // Runs even with no order, so after onFinishInflate the number views follow the current
        // flags and limits.
        updateNumberVisibility();
        updateNumberButtons();
    }

    /**
     * A null order is ignored. The buy number is reset to 1 and the entity type to 4 before the
     * product is read, so an index past the end shows the number 1. Entity types 1 and 5 hide the
     * number; any other type shows it. For example, a non-adjustable product with count 3 shows
     * "3".
     */
    public void setData(MyOrder order, int productIndex) {
        if (order!=null) {
            this.productIndex = productIndex;
            buyNumber = 1; // reset default buy number to 1;
            entityType = 4;

            this.order = order;
            if (this.order.products!=null && this.order.products.size()>this.productIndex && this.order.products.get(this.productIndex).product_cover!=null) {
                ImageLoaderHelper.getInstance().displayImage(coverImage,(this.order.products.get(this.productIndex).product_cover.url==null?null:this.order.products.get(this.productIndex).product_cover.url),0);
            }

            if (this.order.products!=null && this.order.products.size()>this.productIndex) {
                entityType = this.order.products.get(productIndex).entity_type;
                if (!this.canAdjustNumber) { // 如果修改数量， 就直接使用 “默认值 - 1”
                    buyNumber = this.order.products.get(productIndex).count;
                }
            }

            if (entityType == 1 || entityType == 5) {
                /**
                 * 这两种商品类型不显示数量
                 */
                setShowNumber(false);
            } else {
                /**
                 * 数量以 products 中的 count 为准
                 */
                setShowNumber(true);
                setBuyNumber(buyNumber);
            }

            bindData();
        }
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_buy_number_adjust_minus:
                adjustNumber(false);
                break;
            case R.id.order_buy_number_adjust_add:
                adjustNumber(true);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindData();
    }

    public void setAdjustBuyNumberListener(AdjustBuyNumberListener listener) {
        adjustListener = listener;
    }

    /**
     * Stores the value without clamping or redrawing. It appears on the next bindData, and the
     * button states are not updated until then.
     */
    public void setBuyNumber(int number) {
        buyNumber = number;
    }

    /**
     * Refreshes visibility at once but not the button states. Because setData reads this flag,
     * calling this after setData does not replace a count-based buy number.
     */
    public void setCanAdjustNumber(boolean canAdjustNumber) {
        this.canAdjustNumber = canAdjustNumber;
        updateNumberVisibility();
    }

    /**
     * Like setMinBuyNumber, the new bound takes effect on the next adjust or bindData; buyNumber
     * is not clamped to it here.
     */
    public void setMaxBuyNumber(int maxNumber) {
        maxBuyNumber = maxNumber;
    }

    public void setMinBuyNumber(int minNumber) {
        minBuyNumber = minNumber;
    }

    public void setProductImageUrl(String imgUrl) {
        ImageLoaderHelper.getInstance().displayImage(coverImage,(imgUrl==null?null:imgUrl),0);
    }

    public void setProductName(String name) {
        nameText.setText(name);
    }

    /**
     * priceStr must parse as an int, because Integer.valueOf throws NumberFormatException
     * otherwise. The text is written even when the free image hides it.
     */
    public void setProductPrice(String priceStr) {
        int value = Integer.valueOf(priceStr);
        if (value<=0) {
            freeImage.setVisibility(VISIBLE);
            priceUnit.setVisibility(GONE);
            priceText.setVisibility(GONE);
        } else {
            freeImage.setVisibility(GONE);
            priceUnit.setVisibility(VISIBLE);
            priceText.setVisibility(VISIBLE);
        }

        priceText.setText(priceStr);
    }

    public void setShowNumber(boolean isShow) {
        showNumber = isShow;
    }

    public interface AdjustBuyNumberListener {
        void onBuyNumberChanged(int number);
    }
}
