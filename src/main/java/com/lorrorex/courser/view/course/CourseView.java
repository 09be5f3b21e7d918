/*
 * Base row view for a course. Every constructor inflates one shared layout into this
 * RelativeLayout and lets the subclass fill three ViewStubs through setupStubs. It then looks up
 * the common title, teacher, cover, divider and delete-selection views into protected fields.
 * Subclasses either bind their own data into those fields or call setData, which stores the Course
 * and redraws through updateView; a null course falls back to clearView.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantemex.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.xshchkt.R;

public abstract class CourseView extends RelativeLayout {

    protected TextView titleView;
    protected TextView teacherNameView;
    protected SimpleDraweeView coverImage;

    /**
     * Set only by setData and read by updateView; null means the view is blanked.
     */
    protected Course course;
    protected View topMarginView;
    protected View topTitleView;
    protected View bottomTitleView;

    protected View recommendImageView;
    protected View longDivider;
    protected View centerDivider;
    protected View leftMarginDivider;
    protected View topDivider;
    protected View deleteLayout;

    protected CheckBox deleteCheckBox;

    protected View courseLayout;

    public CourseView(Context context) {
        super(context);
        init(context);

    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs inside the superclass constructor, so setupStubs executes before any subclass field
     * initializers. A subclass field assigned in setupStubs must therefore have no initializer, or
     * that initializer would overwrite the view found there.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_course_courseview, this);
        ViewStub topViewStub = (ViewStub) findViewById(R.id.view_course_courseview_cover_viewstub);
        ViewStub bottomViewStub = (ViewStub) findViewById(R.id.view_course_courseview_status_viewstub);
        ViewStub backViewStub = (ViewStub) findViewById(R.id.view_course_courseview_back_viewstub);
        coverImage = (SimpleDraweeView) findViewById(R.id.view_course_courseview_imageview);
        // A stub that the subclass leaves alone stays an uninflated ViewStub in the layout.
        setupStubs(topViewStub, bottomViewStub, backViewStub);
        titleView = (TextView) findViewById(R.id.view_course_courseview_title);
        teacherNameView = (TextView) findViewById(R.id.view_course_courseview_teacher_name);
        centerDivider = findViewById(R.id.view_course_courserview_center_divider);
        longDivider = findViewById(R.id.view_course_courserview_long_divider);
        leftMarginDivider = findViewById(R.id.view_course_courserview_left_margin_divider);
        topDivider = findViewById(R.id.view_course_courserview_top_divider);
        recommendImageView = findViewById(R.id.view_course_recommend_imageview);
        deleteLayout = findViewById(R.id.download_course_del_ll);
        topMarginView = findViewById(R.id.top_margin_view);
        topTitleView = findViewById(R.id.top_title_view);
        bottomTitleView = findViewById(R.id.bottom_title_view);
        deleteCheckBox = (CheckBox) findViewById(R.id.download_course_del_check);
        courseLayout = findViewById(R.id.course_courseview_ll);
    }

    protected void updateView() {
        if (course == null) {
            clearView();
        } else {
            // The URL is null when video_cover is missing; the loader is given coverImage, that
            // URL and centre-crop scaling.
            new FrescoImageLoader.Builder(getContext(), coverImage, course.video_cover == null ? null : course.video_cover.url)
                    .setScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
            titleView.setText(course.video_title);
            // A null or empty teacher name is shown as an empty string.
            teacherNameView.setText(TextUtils.isEmpty(course.teacher_name) ? "" : course.teacher_name);
        }
    }

    /**
     * Called once from init; an argument is null when the inflated layout has no view with that
     * stub id.
     */
    protected abstract void setupStubs(ViewStub top, ViewStub bottom, ViewStub back);

    protected void clearView() {
        // A white colour resource replaces the previous cover image.
        coverImage.setImageResource(R.color.white);
        titleView.setText("");
        teacherNameView.setText("");
    }

    public void setData(Course course) {
        this.course = course;
        updateView();
    }

}
