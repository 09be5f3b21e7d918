/*
 * Header for a home course section: onFinishInflate finds the name label, and setData writes the
 * category name into it.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

public class HomeCourseSection extends LinearLayout {

    private TextView nameView;

    public HomeCourseSection(Context context) {
        super(context);
    }

    public HomeCourseSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.view_course_homecourse_section_name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(String categoryName) {
        // A null category name is shown as an empty string.
        nameView.setText(categoryName == null ? "" : categoryName);
    }

}
