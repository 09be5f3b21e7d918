/*
 * Lists courses from a List<Course> as CourseCard rows, highlights the card whose video_id equals
 * the id given to setCurrentVideoId, and draws a divider on the last card. getItemHeight turns a
 * row index into a pixel offset based on the fixed row height.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.view.course.CourseCard;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseListAdapter extends DataAdapter<List<Course>> {

    // 当前播放的课程id
    private int currentVideoId;

    // 初始化参数
    public CourseListAdapter(Context context) {
        super(context);
    }

    // 获取指定位置的数据
    public Course getCourse(int position) {
        // Null past the end of the list, or when no list is set.
        return this.data != null && position < this.data.size() ? this.data.get(position) : null;
    }

    // 清除数据
    public void clear() {
        if (this.data != null) {
            this.data.clear();
        }
        notifyDataSetInvalidated();
    }

    // 设置当前播放的视频id
    public void setCurrentVideoId(int selectVideoId) {
        // Redraws so the playing flag moves to the matching course; before the first call the id
        // is 0.
        this.currentVideoId = selectVideoId;
        notifyDataSetChanged();
    }

    public int getItemHeight(int position) {
        // Row height in pixels times position; for example, a 100 px height at position 4 gives
        // 400 px.
        return this.context.getResources().getDimensionPixelSize(R.dimen.course_item_view_height) * position;
    }

    // 获取视图数目
    @Override
    public int getCount() {
        return this.data == null ? 0 : this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseCard courseCardView = null;
        // 复用convertView
        if (convertView != null) {
            courseCardView = (CourseCard) convertView;
        } else {
            courseCardView = (CourseCard) View.inflate(this.context, R.layout.view_course_coursecard, null);
        }

        // These two flags are set on every bind, so a recycled card always gets the same settings.
        courseCardView.setNeedSpecialDislay(false);
        courseCardView.setDisplayBoutFlag(true);
        Course curData = getCourse(position);
        if (curData != null) {
            // 绑定课程数据
            courseCardView.setData(curData);
            // Divider only on the last row: with 5 courses, that is position 4.
            courseCardView.setDivider(getCount() == position + 1 ? true : false);
            courseCardView.setCurrentPlaying(curData.video_id == this.currentVideoId ? true : false);
        }
        return courseCardView;
    }
}
