/*
 * Row for a favorited course whose status area switches between a watch-progress view for bought
 * courses and a price view for unbought ones. setupStubs inflates one status layout that holds
 * both containers and captures all their views, so updateView depends on it having run with a
 * non-null status stub. For unbought courses the diamond price takes precedence over the coin
 * price. An original price is shown struck through when it is above the current price.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.xshchkt.R;

/**
 * Description: 我的收藏课程
 */

public class MyFoucsCourseView extends CourseView {
    private ImageView playIcon;
    private TextView progressText;

    //已购买
    private View boughtContainer;
    //未购买
    private View noBoughtContainer;
    //观看人数
    private TextView watchCountText;
    //多少钱（金币）
    private ImageView costIcon;
    private TextView costText;
    private TextView originCostText;
    //免费
    private TextView freeText;

    public MyFoucsCourseView(Context context) {
        super(context);
    }

    public MyFoucsCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFoucsCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (course != null) {

            // Exactly one of the two containers is visible, chosen by bought.
            boughtContainer.setVisibility(course.bought ? VISIBLE : GONE);
            noBoughtContainer.setVisibility(course.bought ? GONE : VISIBLE);
            if (course.bought) {
                // Both branches set the same icon; a progress of zero or below is formatted as
                // zero.
                if (course.watch_progress > 0) { //观看进度
                    progressText.setText(String.format(getContext().getResources().getString(R.string.my_course_watched_progress_tip_format), DateUtils.formatDuration(course.watch_progress > 0 ? (long) course.watch_progress : 0)));
                    playIcon.setImageResource(R.drawable.coursedetails_play_icon);
                } else {
                    progressText.setText(String.format(getContext().getResources().getString(R.string.my_course_watched_progress_tip_format), DateUtils.formatDuration(0L)));
                    playIcon.setImageResource(R.drawable.coursedetails_play_icon);
                }
            } else {
                watchCountText.setText(String.format(getContext().getResources().getString(R.string.course_card_watch_count_format), CourserUtils.formatCount(course.watcher_count)));
                //确定免费还是花费金币
                costIcon.setVisibility((course.real_diamond_price > 0 || course.video_price > 0) ? VISIBLE : GONE);
                // Priority is real_diamond_price if positive, else video_price if positive. With
                // neither, the yellow icon is still set but stays hidden.
                costIcon.setImageResource(course.real_diamond_price > 0 ? R.drawable.home_money_red : course.video_price > 0 ? R.drawable.home_gold_yellow : R.drawable.home_gold_yellow);
                costText.setTextColor(getContext().getResources().getColor(course.real_diamond_price > 0 ? R.color.course_card_cost_diamond_color : course.video_price > 0 ? R.color.course_card_cost_coin_color : R.color.course_card_cost_free_color));
                costText.setText(course.real_diamond_price > 0 ? String.valueOf(course.real_diamond_price) : course.video_price > 0 ? String.valueOf(course.video_price) : getContext().getResources().getString(R.string.course_card_cost_free));
                if (course.real_diamond_price > 0 || course.video_price > 0) {
                    costText.setVisibility(VISIBLE);
                    freeText.setVisibility(GONE);
                } else {
                    costText.setVisibility(GONE);
                    freeText.setVisibility(VISIBLE);
                }
                //原价
                if (course.diamond_price > 0 && course.diamond_price > course.real_diamond_price) {
                    originCostText.setVisibility(VISIBLE);
                    originCostText.setText(String.valueOf(course.diamond_price));
                } else if (course.orig_price > course.video_price) {
                    originCostText.setVisibility(VISIBLE);
                    originCostText.setText(String.valueOf(course.orig_price));
                } else {
                    originCostText.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void setupStubs(ViewStub cover, ViewStub status, ViewStub extra) {
        if (status != null) {
            status.setLayoutResource(R.layout.view_course_courseview_my_status_stub);
            View root = status.inflate();
            playIcon = (ImageView) root.findViewById(R.id.view_course_courseview_my_status_icon);
            progressText = (TextView) root.findViewById(R.id.view_course_courseview_my_status_tip);
            boughtContainer = root.findViewById(R.id.bought_container);
            noBoughtContainer = root.findViewById(R.id.no_bought_container);
            watchCountText = (TextView) root.findViewById(R.id.view_course_courseview_watch_count);
            freeText = (TextView) root.findViewById(R.id.view_course_courseview_free);
            costIcon = (ImageView) root.findViewById(R.id.view_course_courseview_cost_coin_icon);
            costText = (TextView) root.findViewById(R.id.view_course_courseview_cost_coin);
            originCostText = (TextView) root.findViewById(R.id.view_course_courseview_origin_cost_coin);
            // setFlags replaces all paint flags, so anti-aliasing is set together with the
            // strike-through.
            originCostText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * longDivider and leftMarginDivider are mutually exclusive; centerDivider is always hidden.
     */
    public void setDivider(boolean isShowOperation) {
        centerDivider.setVisibility(GONE);
        longDivider.setVisibility(isShowOperation ? VISIBLE : GONE);
        leftMarginDivider.setVisibility(isShowOperation ? GONE : VISIBLE);
    }
}
