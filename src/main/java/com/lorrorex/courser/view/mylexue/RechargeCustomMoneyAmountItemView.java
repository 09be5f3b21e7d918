/*
 * A selectable recharge row with a text box for a custom amount, built on CheckboxBaseItemView.
 * setAmountRange stores the bounds and an optional hint, then calls refreshState, which sets the
 * hint and empties the box. getMoneyInput reads the box as a float. Taps on the root container or
 * the input call toggle.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lorrorex.courser.view.shared.CheckboxBaseItemView;
import com.lorrorex.courser.view.widget.EditTextWithDel;
import com.lorrorex.xshchkt.R;

/**
 * @Title: RechargeCustomMoneyAmountItemView.java
 * @Package com.lorrorex.courser.view.mylexue
 * @Description: 自定义充值金额的项目控件
 */
public class RechargeCustomMoneyAmountItemView extends CheckboxBaseItemView
		implements View.OnClickListener {
	/**
	 * The bounds only shape the hint; the typed amount is not checked against them here.
	 */
	private int minAmount;
	private int maxAmount;
	private String hintText;

	/** 金额输入框 **/
	private EditTextWithDel amountInput;

	public RechargeCustomMoneyAmountItemView(Context context) {
		super(context);

		initViews();
	}

	public RechargeCustomMoneyAmountItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public RechargeCustomMoneyAmountItemView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Inflation must come before bindViews so findViewById finds the children, and refreshState
	 * needs amountInput already bound.
	 */
	private void initViews() {
		LayoutInflater
				.from(getContext())
				.inflate(
						R.layout.view_recharge_money_custom_amount_itemview,
						this);
		bindViews();

		refreshState();
	}

	@Override
	protected void refreshState() {
		super.refreshState();

		// A custom hint wins. Otherwise the format resource is filled with min and max, e.g. 10
		// and 500. If min is not below max, as with both at their default 0, the hint is empty.
		if (minAmount < maxAmount) {
			if (hintText != null) {
				amountInput.setHint(hintText);
			} else {
				amountInput
						.setHint(String
								.format(getContext().getResources().getString(
										R.string.pay_custom_input_tip),
										minAmount, maxAmount));
			}
		} else {
			amountInput.setHint("");
		}

		// Every refresh empties the box, so calling setAmountRange discards what the user typed.
		amountInput.setText("");
	}

	/*--------------------------------------------------------------*/
	public void setAmountRange(int min, int max, String hintStr) {
		minAmount = min;
		maxAmount = max;
		hintText = hintStr;

		refreshState();
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		amountInput = (EditTextWithDel) findViewById(R.id.recharge_money_amount_input);
		amountInput.setDrawable(0);
		View rootContainer = findViewById(R.id.recharge_money_amount_root_container);
		rootContainer.setOnClickListener(this);
	}

	public EditText getMoneyEditText() {
		return amountInput;
	}

	/**
	 * Returns 0 for empty or unparsable text such as "" or "abc"; "12.5" gives 12.5.
	 */
	public float getMoneyInput() {
		float amount = 0;
		try {
			amount = Float.parseFloat(amountInput.getText().toString());
		} catch (Exception e) {
		}
		return amount;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Taps on either the container or the input toggle the check state, after the base class
		// has handled the click.
		switch (v.getId()) {
		case R.id.recharge_money_amount_root_container:
			toggle();
			break;
		case R.id.recharge_money_amount_input:
			toggle();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * true gives the box focus and a visible cursor; false clears both.
	 */
	public void setFocus(boolean b) {
		if (b) {
			amountInput.requestFocus();
			amountInput.setCursorVisible(true);
		} else {
			amountInput.clearFocus();
			amountInput.setCursorVisible(false);
		}
	}

	/**
	 * Puts the cursor after the last digit; for example, 100 gives a selection at 3.
	 */
	public void setMoneyAmountInput(int amount) {
		amountInput.setText(String.valueOf(amount));
		amountInput.setSelection(String.valueOf(amount).length());
	}

}
