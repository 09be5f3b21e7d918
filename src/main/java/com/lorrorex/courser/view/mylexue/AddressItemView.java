/*
 * Shows one saved delivery address with the recipient name, phone, a combined address line and a
 * default-address tag. For selection lists it can also show a round check image. Children are
 * found in onFinishInflate, so the view must come from a layout that contains them. setData stores
 * the address, and bindAddress builds the text. The city is left out for the four directly
 * governed municipalities, whose province and city names repeat.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.xshchkt.R;

/**
 * Description: 单个地址条目
 */
public class AddressItemView extends RelativeLayout {

    private TextView nameText;
    private TextView mobileText;
    private TextView addressText;
    private View defaultTag;
    private View rightArrow;
    private CheckBox defaultCheckBox;
    private ImageView defaultImage;
    /**
     * Address last passed to setData; null leaves the displayed fields unchanged.
     */
    private MyAddressInfo address;

    public AddressItemView(Context context) {
        super(context);
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.order_address_name);
        mobileText = (TextView) findViewById(R.id.order_address_mobile);
        addressText = (TextView) findViewById(R.id.order_address);
        defaultTag = findViewById(R.id.order_address_is_default);
        rightArrow = findViewById(R.id.order_address_right_arrow);
        defaultCheckBox = (CheckBox) findViewById(R.id.order_address_is_default_cb);
        defaultImage = (ImageView) findViewById(R.id.order_address_is_default_image);
    }

    private void bindAddress() {
        if (address != null) {
            // Missing parts count as empty strings, so "null" never appears in the text.
            String addressStr = "";
            //直辖市不拼接城市名
            if (isDirectCityProvince()) {
                // For example, when province and city are both the same municipality name, only
                // one copy appears before the area and street.
                addressStr = (address.province == null ? "" : address.province) +
                        (address.area == null ? "" : address.area) +
                        (address.address == null ? "" : address.address);
            } else {
                addressStr = (address.province == null ? "" : address.province) +
                        (address.city == null ? "" : address.city) +
                        (address.area == null ? "" : address.area) +
                        (address.address == null ? "" : address.address);
            }
            nameText.setText(address.name);
            mobileText.setText(address.mobile);
            // The combined string is inserted into the order_address_title format resource.
            addressText.setText(String.format(getContext().getString(R.string.order_address_title), addressStr));

            // isDetault decides whether the default tag shows or is removed from layout.
            defaultTag.setVisibility(address.isDetault() ? VISIBLE : GONE);
        }
    }

    private boolean isDirectCityProvince() {
        // Matching is by substring, so a bare name and one with a suffix both count; a null
        // province is treated as not a municipality.
        if (address != null && address.province != null) {
            return address.province.contains("北京") ||
                    address.province.contains("上海") ||
                    address.province.contains("天津") ||
                    address.province.contains("重庆");
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setChecked(boolean checked) {
        // Switches the row to selection mode. The arrow is hidden and the check image is shown
        // whether checked or not, blue when checked and grey otherwise.
        rightArrow.setVisibility(GONE);
        defaultImage.setImageResource(checked ? R.drawable.checkbox_round_blue_check : R.drawable.checkbox_round_grey_nonhook);
        defaultImage.setVisibility(VISIBLE);
    }

    public void setData(MyAddressInfo info) {
        address = info;
        bindAddress();
    }
}
