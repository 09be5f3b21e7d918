/*
 * Adapts the shared teacher course list to sit under a banner, using an empty Space as tall as the
 * banner for the header and adding the banner height to each course's offset.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Space;

import com.lorrorex.xshchkt.R;

public class CourseBannerAdapter extends com.lorrorex.courser.adapter.shared.TeacherCourseAdapter {
    public CourseBannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getHeaderView(View convertView) {
        Space space;
        // The instanceof check stops a recycled view of another type from being cast to Space; any
        // such view is replaced by a new banner-height Space.
        if (convertView == null || !(convertView instanceof Space)) {
            space = new Space(context);
            space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.teacher_main_banner_height)));
        } else {
            space = (Space) convertView;
        }
        return space;
    }

    public int getCourseOffset(int position) {
        // getViewCount here returns the banner height, so with a 200 px banner, 50 px title bar
        // and 100 px rows, position 3 lies at 550 px.
        return getViewCount() + getTitleBarHeight()+
                position * context.getResources().getDimensionPixelSize(R.dimen.course_item_view_height);
    }

    @Override
    public int getViewCount() {
        return context.getResources().getDimensionPixelSize(R.dimen.teacher_main_banner_height);
    }
}
