/*
 * Shows one diamond recharge record: a total and bonus amount line, trade number, time and status.
 * The child views are bound only in onFinishInflate, so they exist only when the view comes from
 * XML, and setData must come after inflation. setData stores the record and calls refreshView.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MyWalletRechargeHistory;
import com.lorrorex.xshchkt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Title: RechargeHistoryItemView.java
 * @Package com.lorrorex.courser.view.mylexue
 * @Description: 钻石充值记录的item view
 */
public class RechargeHistoryItemView extends LinearLayout {
	/** 数据对象 **/
	private MyWalletRechargeHistory history;

	/** 充值的钻石数 **/
	private TextView diamondAmountText;
	/** 订单编号 **/
	private TextView orderNumberText;
	/** 消费时间 **/
	private TextView consumptionTimeText;
	/** 消费状态 **/
	private TextView consumptionStatusText;

	/** 刷新界面数据 **/
	private void refreshView() {
		// 充值的钻石数
		String strAmountInfo = String.format(
				getContext().getString(
						R.string.mylexue_wallet_recharge_diamond_amount_info_format),
				history.price + history.gift_num);
		// The amount line receives price plus gift_num; price 60 with gift 6 gives 66. When
		// gift_num is positive, a second formatted part with the gift alone is appended.
		if (history.gift_num > 0) {
			String strDiscountAmountInfo = String.format(
					getContext().getString(
							R.string.mylexue_wallet_recharge_diamond_amount_discount_info_format),
					history.gift_num);
			strAmountInfo +=strDiscountAmountInfo;
		}
		// In the status line below, recharge_status 0 maps to the success text and every other
		// value to the failure text.
		diamondAmountText.setText(strAmountInfo);
		// 订单编号
		orderNumberText.setText(history.server_trade_no);
		// 消费时间
		consumptionTimeText.setText(getconsumptionTimeStr());
		// 充值状态
		consumptionStatusText.setText(history.recharge_status == 0 ? getContext()
				.getString(R.string.mylexue_wallet_consumption_status_success)
				: getContext().getString(
						R.string.mylexue_wallet_consumption_status_fail));

	}

	/** 初始化界面控件 **/
	private void initViews() {
		// These ids belong to the XML content of this layout, which is why this runs from
		// onFinishInflate and not from the constructors.
		diamondAmountText = (TextView) findViewById(R.id.recharge_diamond_amount_text);
		orderNumberText = (TextView) findViewById(R.id.order_number_text);
		consumptionTimeText = (TextView) findViewById(R.id.consumption_time_text);
		consumptionStatusText = (TextView) findViewById(R.id.consumption_status_text);
	}

	/** 拼装消费时间 **/
	private String getconsumptionTimeStr() {
		// The timestamp is in seconds and is multiplied by 1000 for Date's milliseconds. It is
		// formatted in the device's default time zone; for example, a timestamp of 1 becomes 1000
		// ms.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(new Date(history.timestamp * 1000l));
		return date;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public RechargeHistoryItemView(Context context) {
		super(context);
	}

	public RechargeHistoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RechargeHistoryItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	/** data初始化 **/
	public void setData(MyWalletRechargeHistory myWalletRechargeHistory) {
		// Null is ignored, and the previous record stays on screen.
		if (null == myWalletRechargeHistory) {
			return;
		}
		this.history = myWalletRechargeHistory;
		refreshView();

	}

}
