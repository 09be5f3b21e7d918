/*
 * Lists finished downloads, with every row a DownloadedCourseView that is reused when recycled.
 * setDownloads replaces the list and refreshes the view; with no list the count is 0. Each row is
 * bound with its DownloadInfo, flagged as first at position 0, given a divider only when last, and
 * painted white.
 */
package com.lorrorex.courser.adapter.download;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.view.course.DownloadedCourseView;

import java.util.List;

/**
 * 下载完成页下载列表(A)
 * <p/>
 */
public class DownloadedCourseAdapter extends BaseAdapter {

    private List<DownloadInfo> downloads;
    private Context context;


    public DownloadedCourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Description: 获取课程信息类
     *
     * @param position
     * @return
     */
    public DownloadInfo getDownloadInfo(int position) {
        // Null only when no list has been set; an out-of-range position throws.
        return downloads == null ? null : downloads.get(position);
    }

    /**
     * Description: 设置下载列表
     *
     * @param downloads
     */
    public void setDownloads(List<DownloadInfo> downloads) {
        this.downloads = downloads;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downloads == null ? 0 : downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return getDownloadInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DownloadedCourseView courseView;

        if (convertView != null) {
            courseView = (DownloadedCourseView) convertView;
        } else {
            courseView = new DownloadedCourseView(context);
        }
        courseView.bindDownloadInfo(getDownloadInfo(position), false, position == 0);
        // With 4 rows, only position 3 gets the divider.
        courseView.setDivider(getCount() == position + 1 ? true : false);
        // The background is set on every bind, so recycled views also end up white.
        courseView.setBackgroundColor(Color.WHITE);
        return courseView;
    }

}
