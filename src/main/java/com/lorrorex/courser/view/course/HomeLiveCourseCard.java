/*
 * Shows one live course as a card: setData stores a non-null LiveCourse and refresh copies its
 * title, cover, price and status into the child views. The child views are looked up in
 * onFinishInflate, which also sizes the cover and its placeholder from the screen width. The card
 * must therefore be inflated from a layout holding those ids before setData is called. The status
 * code drives both the label text and its color through two separate switches, which have to be
 * kept in step.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

/**
 * Description: 首页直播课卡片
 */

public class HomeLiveCourseCard extends RelativeLayout {
    /**
     * 课程封面图片大小比例，高/宽 0.575
     */
    private static final float COVER_SiZE_RATIO = 0.575F;

    private DynamicHeightImageView coverImage;
    private TextView titleView;
    private ImageView priceIcon;
    private TextView priceText;
    private View defaultCover;
    private TextView statusText;
    /**
     * Last course passed to setData; it is never set back to null, because setData skips null.
     */
    private LiveCourse liveCourse;

    public HomeLiveCourseCard(Context context) {
        super(context);
    }

    public HomeLiveCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Maps live_status 1 to 4 to its label; any other value, including 0 or a negative one,
     * returns the unknown label.
     */
    private String getStatusLabel(int status) {
        String text = "未知";
        switch (status) {
            case 1://报名中
                text = "报名中";
                break;
            case 2://直播中
                text = "直播中";
                break;
            case 3://已结束
                text = "已结束";
                break;
            case 4://直播录像
                text = "直播录像";
                break;

            default:
                break;
        }
        return text;
    }

    /**
     * Fills the child views from liveCourse. The price number shows only when real_price is
     * positive; at zero or below, the localized free string replaces it and the icon is hidden.
     */
    private void refresh() {
        if (liveCourse == null) {
            reset();
            return;
        }
        titleView.setText(liveCourse.live_name);

        // A null cover object passes a null url instead of being dereferenced.
        ImageLoaderHelper.getInstance().displayImage(coverImage,
                liveCourse.live_cover == null ? null : liveCourse.live_cover.url, R.color.transparent);
        // The icon resource is set even when the next steps hide it, so a reused card switching
        // back to a paid course already has the right image.
        priceIcon.setImageResource(liveCourse.real_price > 0 ? R.drawable.home_money_red : R.drawable.home_free_yellow);
        priceText.setText(liveCourse.real_price > 0 ? String.valueOf(liveCourse.real_price) : getContext().getResources().getString(R.string.course_card_cost_free));
        priceIcon.setVisibility(liveCourse.real_price > 0 ? View.VISIBLE : View.GONE);
        statusText.setText(getStatusLabel(liveCourse.live_status));
        statusText.setTextColor(getStatusColor(liveCourse.live_status));
    }

    /**
     * Uses the same 1 to 4 cases as getStatusLabel; an unknown status keeps the enroll color,
     * because that is the initial colorId.
     */
    private int getStatusColor(int status) {
        int colorId = R.color.live_course_status_enroll_text_color;
        switch (status) {
            case 1:
                colorId = R.color.live_course_status_enroll_text_color;
                break;

            case 2:
                colorId = R.color.live_course_status_broadcasting_text_color;
                break;

            case 3:
                colorId = R.color.live_course_status_finished_text_color;
                break;

            case 4:
                colorId = R.color.live_course_status_playback_text_color;
                break;
        }
        return getContext().getResources().getColor(colorId);
    }

    private void reset() {
    }

    /**
     * Runs from onFinishInflate, after the children exist; every field used by refresh is assigned
     * here.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.view_course_coursecard_title);
        coverImage = (DynamicHeightImageView) findViewById(R.id.view_course_coursecard_imageview);
        priceText = (TextView) findViewById(R.id.view_course_coursecard_cost_coin);
        priceIcon = (ImageView) findViewById(R.id.view_course_coursecard_cost_coin_icon);
        defaultCover = findViewById(R.id.view_course_coursecard_imageview_default);
        statusText = (TextView) findViewById(R.id.view_course_coursecard_status);

        // 按屏幕宽度动态调整封面大小
        int screenWidth = DensityUtil.getScreenWidth(getContext());

        // Example: on a 1080 px wide screen where dip2px returns 60, the width is 540 - 60 = 480
        // and the height is (int)(480 * 0.575) = 276.
        int cardWidth = (screenWidth / 2) - DensityUtil.dip2px(getContext(),20);
        int cardHeight = (int) (cardWidth * COVER_SiZE_RATIO);
        ViewGroup.LayoutParams imagelayoutParams = coverImage.getLayoutParams();
        imagelayoutParams.width = cardWidth;
        imagelayoutParams.height = cardHeight;
        coverImage.setLayoutParams(imagelayoutParams);

        ViewGroup.LayoutParams defaultCoverLayoutParams = defaultCover.getLayoutParams();
        // The placeholder shares the cover's height but is made one pixel wider.
        defaultCoverLayoutParams.width = cardWidth+1;
        defaultCoverLayoutParams.height = cardHeight;
        defaultCover.setLayoutParams(defaultCoverLayoutParams);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * A null course is ignored, so the card keeps showing its previous data.
     */
    public void setData(LiveCourse liveCourse) {
        if (liveCourse != null) {
            this.liveCourse = liveCourse;
            refresh();
        }
    }
}
