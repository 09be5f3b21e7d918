/*
 * Shows the about screen and fills its version text with the app version name, formatted into the
 * about_app_version string.
 */
package com.lorrorex.courser.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.xshchkt.R;

public class AboutActivity extends BaseActivity {

    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutativity);
        versionView = (TextView) findViewById(R.id.about_version);
        // The string resource acts as a format pattern and needs one placeholder for the version
        // name.
        versionView.setText(String.format(getResources().getString(R.string.about_app_version), CourserUtils.getVersionName(this)));
    }

}
