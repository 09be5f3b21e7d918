/*
 * A list row for one sub-video of a course. setData stores the item and calls refresh, which loads
 * the cover and fills in the title, play count, bought mark and price. setCurrentPlaying shows a
 * playing tip in place of the bought mark, and setDivider picks one of two dividers. The child
 * views are bound after XML inflation, so every setter expects inflation to be complete.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.CourseSubVideo;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

public class CourseSmallVideoView extends RelativeLayout {
    private ImageView coverImageView;
    private TextView titleText;
    private View centerDivider;
    private View longDivider;
    private ImageView boughtMarkView;
    private View playingTip;
    private TextView watchCountText;
    private TextView costCoinText;
    private ImageView costCoinIconView;
    private CourseSubVideo subVideo;

    public CourseSmallVideoView(Context context) {
        super(context);
    }

    public CourseSmallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseSmallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews(){
        coverImageView = (ImageView) findViewById(R.id.view_course_courseview_imageview);
        titleText = (TextView) findViewById(R.id.view_course_courseview_title);
        centerDivider = findViewById(R.id.view_course_courserview_center_divider);
        longDivider = findViewById(R.id.view_course_courserview_long_divider);
        boughtMarkView = (ImageView) findViewById(R.id.view_course_courseview_teacher_bought_mark);
        playingTip = findViewById(R.id.view_course_courseview_teacher_playing_tip);
        watchCountText = (TextView) findViewById(R.id.view_course_courseview_teacher_watch_count);
        costCoinText = (TextView) findViewById(R.id.view_course_courseview_teacher_cost_coin);
        costCoinIconView = (ImageView) findViewById(R.id.view_course_courseview_teacher_cost_coin_icon);
    }

    /**
     * Clears only the cover and title. The bought mark, play count and price keep the values from
     * the last item shown.
     */
    protected void resetView(){
        coverImageView.setImageResource(R.color.white);
        titleText.setText("");
    }

    protected void refresh(){
        if (subVideo == null){
            resetView();
        }else{
            // A missing cover object passes a null URL to the loader, and a transparent
            // placeholder is used.
            ImageLoaderHelper.getInstance().displayImage(coverImageView, subVideo.sub_video_cover == null ? null : subVideo.sub_video_cover.url, R.color.transparent);
            titleText.setText(subVideo.sub_video_title);
            boughtMarkView.setVisibility(subVideo.bought ? View.VISIBLE : View.GONE);
            watchCountText.setText(CourserUtils.formatCount(subVideo.sub_video_plays));
            // The price uses a three-way rule. A diamond price above 0 shows the red icon and that
            // number. Otherwise, a regular price of 0 or less shows no icon and the free label,
            // and a positive price shows the gold icon and its value. For example, diamond 0 and
            // price 5 gives the gold icon and "5".
            costCoinIconView.setImageResource(subVideo.real_diamond_price > 0 ? R.drawable.home_money_red : (subVideo.sub_video_price <= 0 ? R.color.transparent : R.drawable.home_gold_yellow));
            costCoinText.setText(subVideo.real_diamond_price > 0 ? String.valueOf(subVideo.real_diamond_price) : (subVideo.sub_video_price <= 0 ? getContext().getResources().getString(R.string.course_card_cost_free) : String.valueOf(subVideo.sub_video_price)));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * While the video is playing, the tip replaces the bought mark. Otherwise the mark follows
     * subVideo.bought, which needs setData to have supplied a non-null item.
     */
    public void setCurrentPlaying(boolean isCurrentPlaying){
        playingTip.setVisibility(isCurrentPlaying ? View.VISIBLE : View.GONE);
        boughtMarkView.setVisibility(isCurrentPlaying ? View.GONE : (subVideo.bought ? View.VISIBLE : View.GONE));
    }

    public void setData(CourseSubVideo subVideo){
        this.subVideo = subVideo;
        refresh();
    }

    /**
     * Exactly one of the two dividers is visible. true shows the long divider, and false shows the
     * centered one.
     */
    public void setDivider(boolean longDividerHint){
        longDivider.setVisibility(longDividerHint ? View.VISIBLE : View.GONE);
        centerDivider.setVisibility(longDividerHint ? View.GONE : View.VISIBLE);
    }
}
