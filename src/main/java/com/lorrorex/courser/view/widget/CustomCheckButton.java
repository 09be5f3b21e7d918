/*
 * A button that shows a checked or unchecked look by swapping its background drawable and text
 * color. Nothing in it flips the state on click, so callers must call setChecked. Each constructor
 * applies the unchecked look.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorrorex.xshchkt.R;

public class CustomCheckButton extends Button
{

	private boolean checked = false;

	public CustomCheckButton(Context context)
	{
		super(context);
		
		updateAppearance();

	}

	public CustomCheckButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		updateAppearance();

	}

	public CustomCheckButton(Context context, AttributeSet attrs, int defStyle)
	{

		super(context, attrs, defStyle);
		
		updateAppearance();

	}

	private void updateAppearance()
	{

		setBackgroundResource(checked ? R.drawable.account_settings_check_pressed : R.drawable.account_settings_check_normal);
		// The text is blue when checked and light gray when not.
		setTextColor(checked?Color.parseColor("#0277fb"):Color.parseColor("#c0c0c0"));
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{

		this.checked = checked;
		updateAppearance();
	}

}
