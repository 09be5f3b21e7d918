/*
 * Card showing one Course on the home screen: cover, title, watcher count and price.
 * onFinishInflate finds the child views and sizes the cover from the screen width, so a card must
 * come from XML before setData is called. setData stores a non-null course, and bindCourse fills
 * the views, using the cover's tag to remember which URL is already loaded.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

public class HomeCourseCard extends RelativeLayout {

    private DynamicHeightImageView coverView;
    private TextView titleView;
    private TextView watchCountView;
    private TextView costView;
    private ImageView costIconView;
    private View defaultImageView;

    private Course course;

    public HomeCourseCard(Context context) {
        super(context);
    }

    public HomeCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void bindCourse() {
        if (course == null) {
            clearData();
        } else {
            titleView.setText(course.video_title);
            // The tag holds the last loaded cover URL. A load happens only when the tag is empty
            // and the course has a URL, or when the course URL differs from the tag, so rebinding
            // the same course does not reload it. A course with no video_cover keeps the previous
            // image.
            String url = (String) coverView.getTag();
            if (TextUtils.isEmpty(url)) {
                if (course.video_cover != null && !TextUtils.isEmpty(course.video_cover.url)) {
                    ImageLoaderHelper.getInstance().displayImage(coverView, course.video_cover == null ? null : course.video_cover.url, R.color.transparent);
                    coverView.setTag(course.video_cover.url);
                }
            } else {
                if (course.video_cover != null && !url.equals(course.video_cover.url)) {
                    ImageLoaderHelper.getInstance().displayImage(coverView, course.video_cover != null ? course.video_cover.url : null, R.color.transparent);
                    coverView.setTag(course.video_cover.url);
                }
            }
            //观看人数
            watchCountView.setText(CourserUtils.formatCount(course.watcher_count));

            //课程价格
            int costIconResId = 0;
            String costText = "";
            // Diamond price comes first: a positive real_diamond_price shows the red icon and that
            // number. Otherwise a video_price of zero or less shows the free text, and a positive
            // one shows the gold icon with the price. For example, diamond 0 and price 30 give the
            // gold icon and 30.
            if (course.real_diamond_price > 0) {
                costIconResId = R.drawable.home_money_red;
                costText = String.valueOf(course.real_diamond_price);
            } else if (course.video_price <= 0) {
                costIconResId = R.drawable.home_free_yellow;
                costText = getContext().getResources().getString(R.string.course_card_cost_free);
            } else {
                costIconResId = R.drawable.home_gold_yellow;
                costText = String.valueOf(course.video_price);
            }
            costIconView.setImageResource(costIconResId);
            costView.setText(costText);
            // The icon is hidden only in the free case, where both prices are zero or below.
            costIconView.setVisibility(course.real_diamond_price > 0 || course.video_price > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void clearData() {
        //nothing to do
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.view_course_coursecard_title);
        coverView = (DynamicHeightImageView) findViewById(R.id.view_course_coursecard_imageview);
        watchCountView = (TextView) findViewById(R.id.view_course_coursecard_watch_count);
        costView = (TextView) findViewById(R.id.view_course_coursecard_cost_coin);
        costIconView = (ImageView) findViewById(R.id.view_course_coursecard_cost_coin_icon);
        defaultImageView = findViewById(R.id.view_course_coursecard_imageview_default);
        // Half the screen width minus 20dp, at a 0.575 height ratio. For example, on a 1080px
        // screen where dip2px gives 60px, the cover is 540 - 60 = 480px wide and 276px high.
        int width = DensityUtil.getScreenWidth(getContext()) / 2 - DensityUtil.dip2px(getContext(), 20);
        int height = (int) (width * 0.575f);
        ViewGroup.LayoutParams params ;
        params  =  coverView.getLayoutParams();
        params.width = width;
        params.height = height;
        coverView.setLayoutParams(params);

        ViewGroup.LayoutParams params1 =  defaultImageView.getLayoutParams();
        // The placeholder is one pixel wider than the cover and the same height.
        params1.width = width + 1;
        params1.height = height;
        defaultImageView.setLayoutParams(params1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * A null course is ignored, so the card keeps showing its previous course.
     */
    public void setData(Course course) {
        if (course != null) {
            this.course = course;
            bindCourse();
        }
    }

}
