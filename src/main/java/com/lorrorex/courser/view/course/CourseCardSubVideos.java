/*
 * Vertical list of sub-video rows. setData stores the list and rebuilds the container, hiding this
 * whole view when the list is null or empty. Row views are cached in items across calls and reused
 * by position; a row is inflated only when its position has none yet.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.CourseSubVideo;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 子视频的集合视图
 */
public class CourseCardSubVideos extends LinearLayout {

    private LinearLayout itemContainer;
    private List<CourseSubVideo> videos;
    private List<CourseCardSubVideoItem> items;

    public CourseCardSubVideos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseCardSubVideos(Context context) {
        super(context);
    }

    private void bindVideos() {
        if (videos == null || videos.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (items == null) {
                items = new ArrayList<CourseCardSubVideoItem>();
            }
            // Every row is detached first and the rows are re-added in list order. Cached rows
            // that are no longer needed stay in items without being shown.
            itemContainer.removeAllViews();
            for (int i = 0; i < videos.size(); i++) {// 绑定数据
                CourseSubVideo video = videos.get(i);
                // Null entries are skipped and add no row to the container.
                if (video != null) {
                    // A position past the end of the cache inflates a new row and appends it to
                    // items for later calls.
                    CourseCardSubVideoItem item = items.size() > i ? items.get(i) : null;
                    if (item == null) {
                        item = (CourseCardSubVideoItem) View.inflate(getContext(), R.layout.view_course_courseviewsubvideoitem,
                                null);
                        items.add(item);
                    }
                    item.setData(video);
                    itemContainer.addView(item);
                }
            }
        }
    }

    private void findViews() {
        itemContainer = (LinearLayout) findViewById(R.id.view_course_coursecard_sub_video_item_container);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    public void setData(List<CourseSubVideo> videos) {
        this.videos = videos;
        bindVideos();
    }
}
