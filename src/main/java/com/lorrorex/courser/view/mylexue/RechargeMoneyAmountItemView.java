/*
 * A selectable fixed-amount recharge row showing the diamonds bought and any bonus diamonds from a
 * PayEntryPreviewItem. setData stores the item and calls refreshState. Taps on the root container
 * call toggle.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.PayEntryPreviewItem;
import com.lorrorex.courser.view.shared.CheckboxBaseItemView;
import com.lorrorex.xshchkt.R;

/**
 * @Title: RechargeMoneyAmountItemView.java
 * @Package com.lorrorex.courser.view.mylexue
 * @Description: 充值中固定金额的item控件
 */
public class RechargeMoneyAmountItemView extends CheckboxBaseItemView
		implements View.OnClickListener {
	/**	数据封装类。 **/
	private PayEntryPreviewItem previewItem;

	/** 充值的钻石数 **/
	private TextView rechargeNumText;
	/** 赠送的钻石数 **/
	private TextView giftNumText;

	public RechargeMoneyAmountItemView(Context context) {
		super(context);
		initViews();
	}

	public RechargeMoneyAmountItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}

	public RechargeMoneyAmountItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();

	}

	/**
	 * Inflate, bind, then refresh, so refreshState finds its text views; refreshState copes with
	 * no item yet.
	 */
	private void initViews() {
		LayoutInflater
				.from(getContext())
				.inflate(
						R.layout.view_recharge_money_fixed_amount_itemview,
						this);
		bindViews();

		refreshState();
	}

	
	@Override
	protected void refreshState() {
		super.refreshState();
		// With no item the amount shows 0. The gift line is filled only when the gift count is
		// positive and is cleared otherwise.
		rechargeNumText.setText( String.format(getContext().getString(R.string.mylexue_wallet_recharge_diamond_format),previewItem==null?0:previewItem.getRechargeNum()));
		if (previewItem!=null&&previewItem.getGiftNum()>0) {
			giftNumText.setText(String.format(getContext().getString(R.string.mylexue_wallet_recharge_sent_discount_diamond_format),previewItem==null?0:previewItem.getGiftNum()));
		}else{
			giftNumText.setText("");
		}
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		rechargeNumText = (TextView) findViewById(R.id.recharge_money_amount_text);
		giftNumText = (TextView) findViewById(R.id.recharge_money_discounts_text);
		View rootContainer = findViewById(R.id.recharge_money_amount_root_container);
		rootContainer.setOnClickListener(this);
	}
	
	/**
	 * Both getters return 0 before setData, or after setData was given null.
	 */
	public int getGiftNum(){
		return previewItem==null?0:previewItem.getGiftNum();
	}
	public int getRechargeNum(){
		return previewItem==null?0:previewItem.getRechargeNum();
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recharge_money_amount_root_container:
			toggle();
			break;

		default:
			break;
		}

	}

	/**
	 * Binds and redraws again when the view comes from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		refreshState();
	}
	/**
	 * Null is stored without a redraw, so the row keeps its old text while the getters return 0.
	 */
	public void setData(PayEntryPreviewItem data){
		previewItem = data;
		if(previewItem!=null){
			refreshState();
		}
	}
}
