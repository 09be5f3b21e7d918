/*
 * A selectable payment-method row. setData stores a PayEntryPlatItem, and refreshState fills name,
 * description and icon for plat ids 1, 2, 4 and 5; other ids leave the views untouched.
 * getPayModeName and getPayModeDescript map ids to string resources. setStatusEnable greys the row
 * and passes the flag to the base class, and getPayType converts the plat id through
 * PayType.fromCode.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.model.contact.PayEntryPlatItem;
import com.lorrorex.courser.view.shared.CheckboxBaseItemView;
import com.lorrorex.xshchkt.R;

/**
 * @Title: RechargePayMoneyModeItemView.java
 * @Package com.lorrorex.courser.view.mylexue
 * @Description: 充值金额模式的item控件
 */
public class RechargePayMoneyModeItemView extends CheckboxBaseItemView
		implements View.OnClickListener {
	/** 支付模式名称 **/
	private TextView modeNameText;
	/** 支付模式描述 **/
	private TextView descriptText;
	/** 支付icon **/
	private ImageView payIcon;
	/** 数据集合 **/
	private PayEntryPlatItem payEntry;
	/** 控件的可选择状态 **/
	private boolean statusEnabled = true;
	/**
	 * Each constructor inflates, binds and refreshes; the refresh draws nothing until setData
	 * supplies an entry.
	 */
	public RechargePayMoneyModeItemView(Context context) {
		super(context);
		
		initViews();
	}

	public RechargePayMoneyModeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public RechargePayMoneyModeItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
						R.layout.view_recharge_money_mode_itemview,
						this);
		bindViews();

		refreshState();
	}

	/**
	 * Maps ids 2, 1, 4 and 5 to their name resources; any other id gives an empty string.
	 */
	public String getPayModeName(int payMode) {
		String modeName = "";
		switch (payMode) {
		case 2:
			modeName = getContext()
					.getString(
							R.string.mylexue_wallet_recharge_pay_mode_weixin);
			break;
		case 1:
			modeName = getContext().getString(
					R.string.mylexue_wallet_recharge_pay_mode_zhifubao);
			break;
		case 4:
			modeName = getContext().getString(
					R.string.mylexue_wallet_recharge_pay_mode_qq_wallet);
			break;
		case 5:
			modeName = getContext().getString(
					R.string.mylexue_wallet_recharge_pay_mode_parent_pay);
			break;
		default:
			modeName = "";
		}
		return modeName;
	}

	/**
	 * A non-empty custom description is returned as it is. Otherwise ids 1 and 2 fill the
	 * description format with their mode name, and every other id gives an empty string; for
	 * example, id 4 with empty custom text returns "".
	 */
	public String getPayModeDescript(int payMode, String customDescript) {

		String descript = customDescript;
		if (TextUtils.isEmpty(descript)) {
			switch (payMode) {
			case 2:
				descript = String
						.format(getContext()
								.getString(
										R.string.mylexue_wallet_recharge_pay_mode_descript_format),
								getPayModeName(payMode));
				break;
			case 1:
				descript = String
						.format(getContext()
								.getString(
										R.string.mylexue_wallet_recharge_pay_mode_descript_format),
								getPayModeName(payMode));
				break;
	
			default:
				descript = "";
			}
		}

		return descript;
	}

	@Override
	protected void refreshState() {
		super.refreshState();
		// refreshState also runs from initViews before any data, so this check skips filling until
		// setData.
		if (payEntry!=null) {
			if (payEntry.getPlatId() == 1) {
				modeNameText.setText(getPayModeName(1));
				descriptText.setText(getPayModeDescript(
						1, payEntry.getPlayDescription()));
				payIcon.setImageResource(R.drawable.pay_zhifubao_icon);
			} else if (payEntry.getPlatId() == 2) {
				modeNameText.setText(getPayModeName(2));
				descriptText.setText(getPayModeDescript(
						2, payEntry.getPlayDescription()));
				payIcon.setImageResource(R.drawable.pay_weixin_icon);
			} else if(payEntry.getPlatId() == 4) {
				modeNameText.setText(getPayModeName(4));
				descriptText.setText(getPayModeDescript(
						4, payEntry.getPlayDescription()));
				payIcon.setImageResource(R.drawable.pay_qq_icon);
			} else if (payEntry.getPlatId() == 5) {
				modeNameText.setText(getPayModeName(5));
				descriptText.setText(getPayModeDescript(
						5, payEntry.getPlayDescription()));
				payIcon.setImageResource(R.drawable.pay_daifu_icon);
			}
		}
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		modeNameText = (TextView) findViewById(R.id.recharge_pay_mode_text);
		descriptText = (TextView) findViewById(R.id.recharge_pay_mode_descript_text);
		payIcon = (ImageView) findViewById(R.id.pay_image);

		View rootContainer = findViewById(R.id.recharge_pay_mode_root_container);
		rootContainer.setOnClickListener(this);
	}
	
	public boolean isStatusEnabled(){
		return statusEnabled;
	}

	/**
	 * Requires setData first, because payEntry is dereferenced without a null check.
	 */
	public PayType getPayType() {
		return PayType.fromCode(payEntry.getPlatId());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recharge_pay_mode_root_container:
			toggle();
			break;

		default:
			break;
		}

	}

	/**
	 * Binds the children again when the view comes from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * Null is stored without a redraw, and getPayType then fails.
	 */
	public void setData(PayEntryPlatItem data) {
		payEntry = data;
		if (payEntry != null) {
			refreshState();
		}
	}

	/**
	 * Passes the flag to setEnableCheck and stores it for isStatusEnabled. Disabled sets the icon
	 * alpha to 127 (255/2 in int arithmetic), enabled sets 255; API 16 and later use
	 * setImageAlpha, older versions use setAlpha. Both texts switch to their disable color
	 * resources. Any exception from these calls is swallowed, so a failure can leave the styling
	 * partly applied.
	 */
	public void setStatusEnable(boolean enable) {
		setEnableCheck(enable);
		statusEnabled = enable;
		// 不可用时图标半透明
		int alpha = enable?255:255/2;
		
		try{
			if (Build.VERSION.SDK_INT >= 16) {
				payIcon.setImageAlpha(alpha);
			}else{
				try{
					payIcon.setAlpha(alpha);
				}catch(Exception e){}
			}
		    modeNameText.setTextColor(getResources().getColor(enable?R.color.wallet_listitem_text_color:R.color.wallet_listitem_text_disable_color));
		    descriptText.setTextColor(getResources().getColor(enable?R.color.wallet_descript_text_color:R.color.wallet_descript_text_disable_color));
		}catch(Exception e){
			
		}
	}
}
