/*
 * Shows one delivery address as a name, a phone number and a joined address line, with an optional
 * default-address tag and an optional expand indicator. Every constructor calls initView, which
 * inflates the layout and caches its child views. bindData then writes addressInfo and the two tag
 * flags into those views. setData, setShowDefaultTag, setShowExpandTag and onFinishInflate all end
 * in bindData, so each change is redrawn immediately.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.xshchkt.R;

public class MyOrderAddressItemView extends LinearLayout {
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private View defaultTagContainer;
    private View infoContainer;

    private MyAddressInfo addressInfo;
    private View expandIndicatorContainer;
    private View bottomDivider;
    private boolean showDefaultTag = false;
    private boolean showExpandTag = true;

    public MyOrderAddressItemView(Context context) {
        super(context);
        initView();
    }

    public MyOrderAddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyOrderAddressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The text views are written only when addressInfo is set. Tag visibility and backgrounds are
     * applied on every call, and that is all that happens when onFinishInflate runs before
     * setData. Each null address part becomes an empty string: province "P", city null, area "A"
     * and address "Road 1" give "PARoad 1".
     */
    private void bindData() {
        String mobile = null;
        String person_name = null;
        String address = null;
        if (addressInfo!=null) {
            person_name = addressInfo.name;
            mobile = addressInfo.mobile;
            if (isMunicipality()) {
                address = (addressInfo.province==null?"":addressInfo.province)
                        +(addressInfo.area==null?"":addressInfo.area)
                        +(addressInfo.address==null?"":addressInfo.address);
            } else {
                address = (addressInfo.province==null?"":addressInfo.province)
                        +(addressInfo.city==null?"":addressInfo.city)
                        +(addressInfo.area==null?"":addressInfo.area)
                        +(addressInfo.address==null?"":addressInfo.address);
            }

            nameText.setText(person_name);
            phoneText.setText(mobile);
            addressText.setText("收货地址: " + address);
        }

        defaultTagContainer.setVisibility(showDefaultTag?VISIBLE:GONE);
        expandIndicatorContainer.setVisibility(showExpandTag?VISIBLE:GONE);
        // With the expand indicator shown, the info area and the bottom border use the selector
        // drawables. Otherwise the info area gets a plain white background and the border gets a
        // fixed drawable.
        if (showExpandTag) {
            infoContainer.setBackgroundResource(R.drawable.common_listview_selector);
            bottomDivider.setBackgroundResource(R.drawable.address_bottom_border_selector);
        } else {
            infoContainer.setBackgroundColor(getResources().getColor(R.color.white));
            bottomDivider.setBackgroundResource(R.drawable.address_item_normal_bottom_border);
        }
    }

    /**
     * True when province contains any of the four listed names, and bindData then leaves the city
     * out, joining only province, area and detail. A null province gives false.
     */
    private boolean isMunicipality() {
        return addressInfo!=null && addressInfo.province!=null && (addressInfo.province.contains("北京")
                || addressInfo.province.contains("上海")
                || addressInfo.province.contains("天津")
                || addressInfo.province.contains("重庆"));
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_buyer_addressview, this);
        nameText = (TextView) v.findViewById(R.id.buyer_name_text);
        phoneText = (TextView) v.findViewById(R.id.buyer_phone_number_text);
        addressText = (TextView) v.findViewById(R.id.buyer_address_text);
        infoContainer = v.findViewById(R.id.buyer_info_content_container);
        defaultTagContainer = v.findViewById(R.id.default_address_tag_container);
        expandIndicatorContainer = v.findViewById(R.id.address_expand_indicator_container);
        bottomDivider = v.findViewById(R.id.address_bottom_divider);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindData();
    }

    /**
     * A null argument is ignored, and the previously bound address stays on screen.
     */
    public void setData(MyAddressInfo addressInfo) {
        if (addressInfo!=null) {
            this.addressInfo = addressInfo;
            bindData();
        }
    }

    /**
     * 设置显示默认地址标签
     */
    public void setShowDefaultTag(boolean isShow) {
        showDefaultTag = isShow;
        bindData();
    }

    public void setShowExpandTag(boolean isShow) {
        showExpandTag = isShow;
        bindData();
    }
}
