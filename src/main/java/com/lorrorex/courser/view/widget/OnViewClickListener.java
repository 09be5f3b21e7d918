/*
 * A callback interface with one method that receives the clicked view.
 */
package com.lorrorex.courser.view.widget;

import android.view.View;

public interface OnViewClickListener {
	public void onClick(View v);
}
