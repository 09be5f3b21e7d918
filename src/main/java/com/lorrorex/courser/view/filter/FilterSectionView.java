/*
 * Shows the heading of one filter section, using the section's filter name as its text. The title
 * view is found in onFinishInflate, so setData must come after inflation. Passing a null section
 * leaves the previous title in place instead of clearing it.
 */
package com.lorrorex.courser.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.xshchkt.R;

public class FilterSectionView extends LinearLayout {

    private TextView titleView;

    private FilterSection data;

    public FilterSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterSectionView(Context context) {
        super(context);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.view_filter_section_title);
    }

    private void updateViews() {
        if (data != null) {
            titleView.setText(data.getFilterName());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(FilterSection data) {
        this.data = data;
        updateViews();
    }
}
