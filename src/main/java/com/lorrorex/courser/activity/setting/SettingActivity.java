/*
 * Shows the settings screen by inflating the shared content-frame layout; all other behaviour
 * comes from BaseActivity.
 */
package com.lorrorex.courser.activity.setting;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.xshchkt.R;

public class SettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_contentframe);
	}
}
