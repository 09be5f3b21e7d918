/*
 * Lays out up to two products side by side, each in a ProductItemView child that is looked up
 * after XML inflation. setData keeps the array and fills slot one from element 0 and slot two from
 * element 1. A slot is hidden when its element is missing or null, and elements after index 1 are
 * ignored. A null array throws NullPointerException at the length check.
 */
package com.lorrorex.courser.view.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.GoodsData;
import com.lorrorex.xshchkt.R;

public class GoodsItemView extends LinearLayout {

	private ProductItemView itemOne;
	private ProductItemView itemTwo;

	private GoodsData[] goodsList;

	public GoodsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GoodsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoodsItemView(Context context) {
		super(context);
	}

	/**
	 * Called only from onFinishInflate, so the slots are found only when this view is inflated
	 * from XML with both child ids; otherwise they stay null and updateItems fails.
	 */
	private void bindViews() {
		itemOne = (ProductItemView) findViewById(R.id.goodsitemview_item_one);
		itemTwo = (ProductItemView) findViewById(R.id.goodsitemview_item_two);
	}

	private void updateItems(GoodsData[] goodList) {
		// Example: an array of length 1 shows slot one and hides slot two, while {null, b} hides
		// slot one and shows b in slot two.
		if (goodList.length >= 1 && goodList[0] != null) {
			itemOne.setVisibility(View.VISIBLE);
			itemOne.setData(goodList[0]);
		} else {
			itemOne.setVisibility(View.GONE);
		}

		if (goodList.length >= 2 && goodList[1] != null) {
			itemTwo.setVisibility(View.VISIBLE);
			itemTwo.setData(goodList[1]);
		} else {
			itemTwo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	public void setData(GoodsData[] data) {
		goodsList = data;
		GoodsItemView.this.updateItems(goodsList);
	}

}
