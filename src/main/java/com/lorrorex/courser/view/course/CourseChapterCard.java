/*
 * Shows one chapter row of a course video: its title, its start time formatted by DateUtils and a
 * status icon. setData stores a CourseChapter and binds it, marking the row as playing when the
 * chapter's status is Playing. While attached to a window, the row also listens on the default
 * EventBus for VideoPlayProgressEvent and highlights itself when the playback position falls
 * inside its time range. The overridden setSelected recolors both texts and swaps the icon, so the
 * child views must already be found by initViews, which runs from onFinishInflate. setDividerMode
 * picks between the inset divider and the full-width one.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.bean.VideoPlayProgressEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.CourseChapter;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.player.VideoPlayView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

/**
 * 课程的章节组件
 */
public class CourseChapterCard extends RelativeLayout {

    private ImageView statusIcon;// 状态图标
    private TextView startTimeText;// 开始时间
    private TextView titleText;// 标题

    private View dividerLine;// 列表的水平分割线
    private View fullDividerLine; // 没有间隔的水平分割线用于最后一条

    /**
     * Stays null until setData is called; bindChapter and onEvent both do nothing while it is
     * null.
     */
    private CourseChapter chapter;// 和对应的章节关联数据

    public CourseChapterCard(Context context) {
        super(context);
    }

    public CourseChapterCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseChapterCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化 组件中的子组件
     */
    private void initViews() {
        statusIcon = (ImageView) findViewById(R.id.view_course_coursechaptercard_imageview);
        startTimeText = (TextView) findViewById(R.id.view_course_coursechaptercard_start);
        dividerLine = findViewById(R.id.view_course_coursechaptercard_line_divider);
        fullDividerLine = findViewById(R.id.view_course_coursechaptercard_line_divider_full);
        titleText = (TextView) findViewById(R.id.view_course_coursechaptercard_title);
    }

    /**
     * 根据设置的 对象的属性的值对界面样式进行设置
     */
    private void bindChapter() {
        // A null chapter leaves whatever the row showed before, since none of the views is reset.
        if (chapter == null) {
            return;
        }
        // 当前的章节是否在播放
        setSelected(chapter.status == CourseChapter.Status.Playing);
        titleText.setText(chapter.anchor_title);
        // 锚点时间
        startTimeText.setText(DateUtils.formatDuration(chapter.anchor_time));
    }


    /**
     * 设置分割线样式
     *
     * @param isLastLine  是否为最后一行，是的话显示无间隔引导线，否则显示默认
     */
    public void setDividerMode(boolean compactMode, boolean isLastLine) {
        // Exactly one of the two dividers is visible: the last row gets the full-width line and
        // every other row gets the inset one. The compactMode argument is not read.
        fullDividerLine.setVisibility(isLastLine ? View.VISIBLE : View.GONE);
        dividerLine.setVisibility(isLastLine ? View.GONE : View.VISIBLE);
    }


    /**
     * Unregistering first keeps a second attach from registering this row a second time on the
     * same bus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注销订阅
        EventBus.getDefault().unregister(this);
        // 注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a removed row from reacting to progress events for a
        // chapter it no longer shows.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Reacts only when the event key equals video_id written as a decimal string and the user is
     * signed in. For example, id 42 matches the key "42".
     */
    public void onEvent(VideoPlayProgressEvent videoProgressEvent) {
        //如果eventkey匹配当前课程eventKey才会点亮，否则逻辑不处理
        if (videoProgressEvent != null && chapter != null && String.valueOf(chapter.video_id).equals(videoProgressEvent.getEventKey()) &&
                SignInUser.getInstance().isSignIn()) {
            // The check keeps String.format from running when debug logging is off.
            if (LogUtils.debugEnabled) {
                LogUtils.debug("Chapter Progress", String.format("id = %d progress = %d start=%d duration=%d", chapter.video_id, videoProgressEvent.currentPosition, chapter.anchor_time, chapter.duration));
            }

            // A Finished event always clears the highlight. Any other status compares the position
            // against the chapter's range.
            if (VideoPlayView.PlaybackState.Finished != videoProgressEvent.status) {
                // 计算当前播放的进度是否和组件中的播放的章节一样
                int progress = videoProgressEvent.currentPosition / 1000;
                // 当前播放的样式
                boolean selected = false;
                // 是否是最后一章
                if (chapter.isLastChapter) {
                    // The last chapter has no end, so it stays lit for any position at or past its
                    // anchor.
                    selected = (progress >= chapter.anchor_time);
                } else {
                    // The range includes its start and excludes its end. currentPosition is
                    // divided by 1000 with truncation, so 95500 becomes 95. With anchor_time 60
                    // and duration 40, the test 60 <= 95 < 100 lights the row, while 100 would
                    // not.
                    selected = (progress >= chapter.anchor_time && progress < chapter.anchor_time + chapter.duration);
                }
                setSelected(selected);
            } else {
                setSelected(false);
            }
        }
    }


    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation, so initViews must run here before setData or
        // setSelected touch them.
        super.onFinishInflate();
        // 初始化
        initViews();
    }

    /**
     * 设置组件要显示的数据
     *
     * @param chapter 课程的章节信息
     */
    public void setData(CourseChapter chapter) {
        // The chapter is stored first because bindChapter reads it from the field.
        this.chapter = chapter;
        bindChapter();
    }

    @Override
    public void setSelected(boolean selected) {

        // Shows selection only through the two text colors and the icon drawable.
        if (selected) {
            startTimeText.setTextColor(getContext().getResources().getColor(R.color.course_chater_title_selected_color));
            titleText.setTextColor(getContext().getResources().getColor(R.color.course_chater_title_selected_color));
        } else {
            startTimeText.setTextColor(getContext().getResources().getColor(R.color.course_chater_title_normal_color));
            titleText.setTextColor(getContext().getResources().getColor(R.color.course_chater_title_normal_color));
        }
        statusIcon.setImageResource(selected ? R.drawable.videodetails_playing_icon : R.drawable.videodetails_playing_icon_gray);
    }

}
