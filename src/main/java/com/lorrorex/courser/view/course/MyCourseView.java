/*
 * Course row for the user's own video courses, adding a play icon and a watched-progress line to
 * the base CourseView. setupStubs inflates the status stub and captures its two views; updateView
 * fills them after the base class has updated its own part. setActionVisibility toggles dividers
 * and the coupon title inherited from the base.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.xshchkt.R;

/**
 * Description: 我的视频课
 */

public class MyCourseView extends CourseView {
    private ImageView playIcon;
    private TextView progressText;

    public MyCourseView(Context context) {
        super(context);
    }

    public MyCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateView() {
        // The base update runs first; then a negative watch_progress is formatted as 0 instead of
        // as a negative duration.
        super.updateView();
        if (course != null) {
            progressText.setText(String.format(getContext().getResources().getString(R.string.my_course_watched_progress_tip_format), DateUtils.formatDuration(course.watch_progress > 0 ? course.watch_progress : 0L)));
            playIcon.setImageResource(R.drawable.coursedetails_play_icon);
        }
    }

    @Override
    protected void setupStubs(ViewStub cover, ViewStub status, ViewStub extra) {
        // playIcon and progressText are assigned only here, so updateView depends on a non-null
        // status stub having been inflated first. The cover and extra stubs are left untouched.
        if (status != null) {
            status.setLayoutResource(R.layout.view_course_courseview_my_status_stub);
            View root = status.inflate();
            playIcon = (ImageView) root.findViewById(R.id.view_course_courseview_my_status_icon);
            progressText = (TextView) root.findViewById(R.id.view_course_courseview_my_status_tip);
        }
    }

    /**
     * longDivider and leftMarginDivider are mutually exclusive on isPass. topDivider and the coupon
     * tip both follow isShowCoupon. centerDivider is always hidden.
     */
    public void setActionVisibility(boolean isPass, boolean isShowCoupon) {
        centerDivider.setVisibility(GONE);
        longDivider.setVisibility(isPass ? VISIBLE : GONE);
        leftMarginDivider.setVisibility(isPass ? GONE : VISIBLE);
        topDivider.setVisibility(isShowCoupon ? VISIBLE : GONE);
        topTitleView.setVisibility(isShowCoupon ? VISIBLE : GONE);
    }
}
