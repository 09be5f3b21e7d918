/*
 * Course list card that fills its child views from either a Course or a CourseSubVideo. View
 * references are looked up in onFinishInflate, so the card must come from layout inflation, and
 * setData, setCurrentPlaying and setDivider must come after that. Both setData paths choose the
 * price line by the same rules: a positive real diamond price wins, then the video price, with
 * zero or less meaning free. A struck-through original price appears when a higher one exists.
 * displayBought, set through setDisplayBoutFlag before setData, swaps the second text line for a
 * bought or unbought label.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantemex.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.CourseSubVideo;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

/**
 * 教室课程视频卡片
 */
public class CourseCard extends RelativeLayout {
    // 标题
    private TextView titleView;
    // 老师
    private TextView teacherView;
    // 封面图片
    private SimpleDraweeView coverView;
    // 观看数旁的空白
    private View watchCountSpace;
    // 观看数
    private TextView watchCountView;
    // 金额
    private TextView costView;
    // 原金额
    private TextView originCostView;
    // 剩余天数
    private TextView remainingDaysView;
    // 金额icon
    private ImageView costIconView;
    // 分隔线
    private View bottomLine;
    // 间距分隔线
    private View bottomSpaceLine;
    // 正在播放提示
    private View playingTip;
    // 视频类型标记
    private ImageView typeIcon;

    // 显示课程
    private Course course;

    // 是否显示"已购买"
    private boolean displayBought = false;
    // 是否需要特殊显示
    private boolean needSpecialDisplay = true;

    public CourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseCard(Context context) {
        super(context);
    }

    /**
     * Does nothing until setData(Course) has stored a course; after that it logs the event and
     * opens that course's tab on its subvideo page.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (course != null) {
                CourserApplication.getAppDelegate().onEvent("FirstSpecialLession");
                ActivityNavigator.openCourseTab(getContext(), course, "subvideo");
            }
        }
    };

    private void bindCourse() {
        if (course == null) {
            resetViews();
        } else {
            titleView.setText(course.video_title);
            // The second line shows either the bought or unbought label, chosen from
            // course.bought, or the teacher name.
            if (displayBought) {
                teacherView.setText(getResources()
                        .getString(course.bought ? R.string.course_main_is_bought : R.string.course_main_is_unbought));
            } else {
                teacherView.setText(course.teacher_name);
            }
            // A missing cover object passes a null url to the loader rather than failing at this
            // point.
            new FrescoImageLoader.Builder(getContext(), coverView, course.video_cover == null ? null : course.video_cover.url)
                    .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();

            titleView.setText(course.video_title);
            // The watcher count goes through CourserUtils.formatCount and is then inserted into
            // the resource's format pattern.
            watchCountView.setText(String.format(getContext().getResources().getString(R.string.course_card_watch_count_format),
                    CourserUtils.formatCount(course.watcher_count)));

            // 设置图片
            costIconView.setImageResource(course.real_diamond_price
                    > 0 ? R.drawable.list_money_icon
                    : course.video_price <= 0 ? R.drawable.list_free_icon : R.drawable.list_gold_icon);

            // The icon above and this text follow the same priority. A real_diamond_price above 0
            // shows that price with the money icon. Otherwise a video_price of 0 or less shows the
            // free text with the free icon, and any other video_price shows that price with the
            // gold icon. For example, diamond 0 and video 30 shows "30" with gold; 0 and 0 shows
            // the free text.
            costView.setText(course.real_diamond_price > 0
                    ? String.valueOf(course.real_diamond_price)
                    : course.video_price <= 0 ? getContext().getResources()
                    .getString(R.string.course_card_cost_free) : String.valueOf(course.video_price));

            // The icon is hidden only when both prices are 0 or below, which is exactly the
            // free-text case.
            costIconView.setVisibility(course.real_diamond_price <= 0 && course.video_price <= 0 ? View.GONE : View.VISIBLE);

            // 设置原始金额
            if (course.diamond_price > 0 && course.diamond_price > course.real_diamond_price) {
                // The diamond rule is tested first: a positive diamond_price above
                // real_diamond_price is shown, prefixed with a currency sign only when the real
                // price is 0 or below. Otherwise an orig_price above video_price is shown,
                // followed by a coin label only when video_price is 0 or below. For example,
                // diamond 99 and real 59 shows 99 without the sign; diamond 0, orig 50 and video
                // 30 shows 50 without the label.
                originCostView.setVisibility(View.VISIBLE);
                originCostView.setText("原价：" + (course.real_diamond_price > 0 ? "" : "¥") + course.diamond_price);
            } else if (course.orig_price > course.video_price) {
                originCostView.setVisibility(View.VISIBLE);
                originCostView.setText("原价：" + course.orig_price + (course.video_price >
                        0 ? "" : "乐学币"));
            } else {
                originCostView.setVisibility(View.GONE);
            }

            // video_type values 3, 2 and 4 each pick their own badge; any other value, including
            // 0, gets the last drawable.
            typeIcon.setImageResource(
                    course.video_type == 3 ? R.drawable.home_video_zhenti
                            : course.video_type == 2 ? R.drawable
                            .home_video_liti
                            : course.video_type == 4 ? R.drawable
                            .home_video_videolive : R.drawable.home_video_dazhao);

            // 显示剩余天数过期时间是 0关闭
            if (course.real_diamond_price > 0 && (course.expiration_time > 0
                    || course.expiration > 0)) {
                // Days appear only with a positive real diamond price and a positive expiry, and
                // expiration_time takes precedence over expiration. For example, expiration_time 0
                // with expiration 30 shows 30 in parentheses.
                int days = course.expiration_time > 0 ? course.expiration_time : course
                        .expiration;
                remainingDaysView.setText("(" + days + "天)");
                remainingDaysView.setVisibility(View.VISIBLE);
            } else {
                remainingDaysView.setVisibility(View.GONE);
            }

        }
    }

    private void resetViews() {
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.view_course_coursecard_title);
        teacherView = (TextView) findViewById(R.id.view_course_coursecard_teacher_name);
        coverView = (SimpleDraweeView) findViewById(R.id.view_course_coursecard_imageview);
        watchCountSpace = findViewById(R.id.view_course_coursecard_watch_count_space);
        watchCountView = (TextView) findViewById(R.id.view_course_coursecard_watch_count);
        costView = (TextView) findViewById(R.id.view_course_coursecard_cost_coin);
        originCostView = (TextView) findViewById(R.id.view_course_coursecard_origin_cost_coin);
        // setFlags replaces the paint's whole flag set, leaving strike-through plus anti-aliasing
        // for the original price.
        originCostView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        remainingDaysView = (TextView) findViewById(R.id.view_course_days_remaining);
        costIconView = (ImageView) findViewById(R.id.view_course_coursecard_cost_coin_icon);
        bottomLine = findViewById(R.id.view_course_coursecard_bottom_line);
        bottomSpaceLine = findViewById(R.id.view_course_coursecard_bottom_space_line);
        playingTip = findViewById(R.id.view_course_courseview_teacher_playing_tip);
        typeIcon = (ImageView) findViewById(R.id.view_course_coursecard_type);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Requires findViews to have run; before that, playingTip is null.
     */
    public void setCurrentPlaying(boolean currentPlaying) {
        playingTip.setVisibility(currentPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * A null course is ignored, so the card keeps showing whatever it showed before.
     */
    public void setData(Course course) {
        if (course != null) {
            this.course = course;
            bindCourse();
        }
    }

    /**
     * Applies the same price rules as bindCourse using the sub-video fields, except that both
     * non-diamond cases use the gold icon. The second line is blank, and the watch-count spacer is
     * hidden, unless displayBought is set. The type badge is hidden on this path.
     */
    public void setData(CourseSubVideo subvideo) {
        if (subvideo == null) {
            resetViews();
        } else {
            titleView.setText(subvideo.sub_video_title);
            if (displayBought) {
                watchCountSpace.setVisibility(View.VISIBLE);
                teacherView.setText(getResources()
                        .getString(subvideo.bought ? R.string.course_main_is_bought : R.string.course_main_is_unbought));
            } else {
                watchCountSpace.setVisibility(View.GONE);
                teacherView.setText("");
            }
            new FrescoImageLoader.Builder(getContext(), coverView, subvideo.sub_video_cover == null ? null : subvideo.sub_video_cover.url)
                    .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();

            watchCountView.setText(String.format(getContext().getResources().getString(R.string.course_card_watch_count_format),
                    CourserUtils.formatCount(subvideo.sub_video_plays)));

            // 设置图片
            costIconView.setImageResource(subvideo.real_diamond_price
                    > 0 ? R.drawable.home_money_red
                    : subvideo.sub_video_price <= 0
                    ? R.drawable.home_gold_yellow : R.drawable.home_gold_yellow);

            costView.setText(subvideo.real_diamond_price > 0
                    ? String.valueOf(subvideo.real_diamond_price)
                    : subvideo.sub_video_price <= 0 ? getContext().getResources()
                    .getString(R.string.course_card_cost_free) : String.valueOf(subvideo.sub_video_price));

            costIconView.setVisibility(
                    subvideo.real_diamond_price <= 0 && subvideo.sub_video_price <= 0 ? View.GONE : View.VISIBLE);

            // 设置原始金额
            if (subvideo.diamond_price > 0 && subvideo.diamond_price > subvideo.real_diamond_price) {
                originCostView.setVisibility(View.VISIBLE);
                originCostView.setText("原价：" + (subvideo.real_diamond_price > 0 ? "" : "¥") + subvideo.diamond_price);
            } else if (subvideo.orig_price > subvideo.sub_video_price) {
                originCostView.setVisibility(View.VISIBLE);
                originCostView.setText("原价：" + subvideo.orig_price + (subvideo.sub_video_price
                        > 0 ? "" : "乐学币"));
            } else {
                originCostView.setVisibility(View.GONE);
            }

            // A later setData(Course) only changes this view's image, not its visibility, so on a
            // reused card the badge stays hidden.
            typeIcon.setVisibility(View.GONE);
        }
    }

    public void setDisplayBoutFlag(boolean displayBought) {
        this.displayBought = displayBought;
    }

    /**
     * The last card shows the full bottom line and hides the spacing line; every other card gets
     * the reverse, so exactly one of the two is visible.
     */
    public void setDivider(boolean lastCard) {
        bottomLine.setVisibility(lastCard ? View.VISIBLE : View.GONE);
        bottomSpaceLine.setVisibility(lastCard ? View.GONE : View.VISIBLE);
    }

    public void setNeedSpecialDislay(boolean need) {
        this.needSpecialDisplay = need;
    }
}
