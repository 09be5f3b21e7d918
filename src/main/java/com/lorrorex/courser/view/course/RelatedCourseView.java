/*
 * Small clickable tile showing a related course's cover and title; tapping it opens that course.
 * Every constructor inflates the layout into the tile itself and registers the tile as its own
 * click listener. setData stores the course, which is used both for drawing and for the tap.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

/**
 * Desription:相关课程
 */
public class RelatedCourseView extends LinearLayout implements View.OnClickListener {
    private ImageView coverImage;
    private TextView titleText;
    private Course course;

    public RelatedCourseView(Context context) {
        super(context);
        initView();
    }

    public RelatedCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RelatedCourseView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_related_courseview, this);
        coverImage = (ImageView) findViewById(R.id.relatedcourseview_course_cover);
        titleText = (TextView) findViewById(R.id.relatedcourseview_course_title);
        setOnClickListener(this);
    }

    /**
     * 填充课程数据
     */
    private void bindCourse(Course course) {
        // A null video_cover passes a null url rather than being dereferenced.
        ImageLoaderHelper.getInstance().displayImage(coverImage,
                course.video_cover == null ? null : course.video_cover.url, R.color.transparent);
        // Each bind gives the title a fixed width from a dimension resource, and the two-line
        // limit with an end ellipsis then wraps within that width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R
                .dimen.coursemain_relate_course_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(layoutParams);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(course.video_title);
    }

    @Override
    public void onClick(View v) {
        // Until setData receives a course, taps do nothing.
        if (course != null) {
            ActivityNavigator.openCourseDefault(getContext(), course);
        }
    }

    /**
     * Null is ignored, so the previous course and its display are kept.
     */
    public void setData(Course course) {
        if (course != null) {
            this.course = course;
            bindCourse(this.course);
        }
    }
}
