package com.lorrorex.courser.view.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lorrorex.courser.model.contact.CourseChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter marks laid over the player's seek bar, one dot per chapter at the chapter's start
 * time. A dot's colour shows whether its chapter is ahead (white), playing (orange) or played
 * (blue). Tapping a dot asks the listener to seek to that chapter. Chapter start times are in
 * seconds, player times in milliseconds; no dot is shown before the total duration is known.
 */
public class HotPointParent extends FrameLayout {
    private static final int COLOR_INIT = 0xFFFFFFFF;
    private static final int COLOR_PLAYING = 0xFFFF9800;
    private static final int COLOR_PLAYED = 0xFF0099FF;

    public interface HotPointListener {
        void seekToChapter(CourseChapter chapter);

        void onChapterChanged(CourseChapter chapter);
    }

    private final List<CourseChapter> chapters = new ArrayList<CourseChapter>();
    private HotPointListener listener;
    private int totalDuration;
    private int currentTime;
    private CourseChapter currentChapter;
    private final int dotSize;

    public HotPointParent(Context context) {
        this(context, null);
    }

    public HotPointParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotPointParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotSize = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setListener(HotPointListener listener) {
        this.listener = listener;
    }

    /**
     * Each chapter's duration runs to the next chapter's start, the last one's to the end.
     */
    public void setAnchors(List<CourseChapter> anchors) {
        chapters.clear();
        chapters.addAll(anchors);
        currentChapter = null;
        removeAllViews();
        for (final CourseChapter chapter : chapters) {
            View dot = new View(getContext());
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.seekToChapter(chapter);
                    }
                }
            });
            addView(dot, new LayoutParams(dotSize, dotSize));
        }
        updateDurations();
        setCurrTime(currentTime);
        refresh();
    }

    /**
     * @param duration total video duration in milliseconds
     */
    public void setTotalDuration(int duration) {
        totalDuration = duration;
        updateDurations();
        refresh();
    }

    private void updateDurations() {
        for (int i = 0, count = chapters.size(); i < count; i++) {
            CourseChapter chapter = chapters.get(i);
            chapter.isLastChapter = i == count - 1;
            int end = chapter.isLastChapter ? totalDuration / 1000 : chapters.get(i + 1).anchor_time;
            chapter.duration = Math.max(0, end - chapter.anchor_time);
        }
    }

    /**
     * Marks the chapters before the one containing time as played, that one as playing and the
     * rest as not started. The listener hears when the playing chapter changes.
     *
     * @param time playback position in milliseconds
     */
    public void setCurrTime(int time) {
        currentTime = time;
        CourseChapter playing = null;
        for (CourseChapter chapter : chapters) {
            if (chapter.anchor_time * 1000L <= time) {
                playing = chapter;
            }
        }
        boolean beforePlaying = playing != null;
        for (CourseChapter chapter : chapters) {
            if (chapter == playing) {
                chapter.status = CourseChapter.Status.Playing;
                beforePlaying = false;
            } else {
                chapter.status = beforePlaying ? CourseChapter.Status.Played : CourseChapter.Status.Init;
            }
        }
        if (playing != currentChapter) {
            currentChapter = playing;
            refresh();
            if (playing != null && listener != null) {
                listener.onChapterChanged(playing);
            }
        }
    }

    /**
     * Recolours the dots and places them again, for example after the bar changed size.
     */
    public void refresh() {
        for (int i = 0; i < getChildCount() && i < chapters.size(); i++) {
            CourseChapter.Status status = chapters.get(i).status;
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(status == CourseChapter.Status.Playing ? COLOR_PLAYING
                    : status == CourseChapter.Status.Played ? COLOR_PLAYED : COLOR_INIT);
            View child = getChildAt(i);
            child.setBackgroundDrawable(dot);
            child.setVisibility(totalDuration > 0 ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int y = (bottom - top - dotSize) / 2;
        for (int i = 0; i < getChildCount() && i < chapters.size(); i++) {
            long start = chapters.get(i).anchor_time * 1000L;
            int center = totalDuration > 0 ? (int) (Math.min(start, totalDuration) * width / totalDuration) : 0;
            int x = getPaddingLeft() + center - dotSize / 2;
            getChildAt(i).layout(x, y, x + dotSize, y + dotSize);
        }
    }
}
