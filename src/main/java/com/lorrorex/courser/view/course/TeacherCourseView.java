/*
 * Course row in a teacher's course list. It adds a bought mark and a now-playing tip over the
 * cover, and a watch count and price in the status area. setupStubs inflates both stubs and
 * captures their views; updateView fills them, and setCurrentPlaying and setDivider adjust the row
 * afterwards.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.xshchkt.R;

/**
 * Description: 老师详情
 */

public class TeacherCourseView extends CourseView {
    private ImageView boughtMark;
    private View playingTip;
    private TextView watchCountText;
    private TextView costText;
    private ImageView costIcon;
    public TeacherCourseView(Context context) {
        super(context);
    }

    public TeacherCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeacherCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (course != null) {
            // The bought mark follows course.bought here; setCurrentPlaying may override it later.
            boughtMark.setVisibility(course.bought ? VISIBLE : GONE);
            watchCountText.setText(CourserUtils.formatCount(course.watcher_count));
            // A free course gets a transparent color as its icon, which leaves the icon blank
            // instead of hiding it.
            costIcon.setImageResource(course.real_diamond_price > 0 ? R.drawable.home_money_red : course.video_price > 0 ? R.drawable.home_gold_yellow : R.color.transparent);
            // Same priority as the icon: the diamond price, then the coin price, then the free
            // string.
            costText.setText(course.real_diamond_price > 0 ? String.valueOf(course.real_diamond_price) : course.video_price > 0 ? String.valueOf(course.video_price) : getContext().getResources().getString(R.string.course_card_cost_free));
        }
    }

    @Override
    protected void setupStubs(ViewStub cover, ViewStub status, ViewStub about) {
        if (cover != null) {
            cover.setLayoutResource(R.layout.view_course_courseview_teacher_cover_stub);
            View root = cover.inflate();
            boughtMark = (ImageView) root.findViewById(R.id.view_course_courseview_teacher_bought_mark);
            playingTip = root.findViewById(R.id.view_course_courseview_teacher_playing_tip);
        }
        if (status != null) {
            status.setLayoutResource(R.layout.view_course_courseview_teacher_status_stub);
            View root = status.inflate();
            watchCountText = (TextView) root.findViewById(R.id.view_course_courseview_teacher_watch_count);
            costText = (TextView) root.findViewById(R.id.view_course_courseview_teacher_cost_coin);
            costIcon = (ImageView) findViewById(R.id.view_course_courseview_teacher_cost_coin_icon);
        }
    }

    /**
     * Reads course.bought, so a course must be set and the cover stub inflated first. Within this
     * method the playing tip and the bought mark are never both visible.
     */
    public void setCurrentPlaying(boolean isCurrent) {
        playingTip.setVisibility(isCurrent ? VISIBLE : GONE);
        boughtMark.setVisibility(!isCurrent && course.bought ? VISIBLE : GONE);
    }

    /**
     * centerDivider and longDivider are mutually exclusive.
     */
    public void setDivider(boolean isShowOperation) {
        longDivider.setVisibility(isShowOperation ? VISIBLE : GONE);
        centerDivider.setVisibility(isShowOperation ? GONE : VISIBLE);
    }
}
