/*
 * Lists downloaded and in-progress courses, choosing the row class by status: status 8 gets a
 * DownloadedCourseView and any other status a DownloadingCourseView. A select mode and a list of
 * selected video ids are shared with the caller. Every bound row shows checkboxes when select mode
 * is on and is checked when its video id is in the list. setDownloads refreshes the view, but
 * setSelectMode and setSelectedIds do not, so callers must call notifyDataSetChanged after them
 * for rows to update. Recycled views are reused only when their class matches the row's status.
 */
package com.lorrorex.courser.adapter.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.view.course.DownloadedCourseView;
import com.lorrorex.courser.view.course.DownloadingCourseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载页下载列表(A)
 * <p/>
 */
public class DownloadListAdapter extends BaseAdapter {

    private List<DownloadInfo> downloads;
    private Context context;
    /**
     * Passed to each row's setIsShowSelect on the next getView.
     */
    private boolean selectMode;
    /**
     * Starts empty; getSelectedIds returns this same list, so the caller's adds and removes act on
     * it directly.
     */
    private List<String> selectedIds;

    public DownloadListAdapter(Context context) {
        this.context = context;
        selectedIds = new ArrayList<String>();
    }

    /**
     * Description: 获取课程信息类
     *
     * @param position
     * @return
     */
    public DownloadInfo getDownloadInfo(int position) {
        // Null only when no list is set; an out-of-range position still throws from List.get.
        return downloads == null ? null : downloads.get(position);
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setDownloads(List<DownloadInfo> downloads) {
        this.downloads = downloads;

        notifyDataSetChanged();
    }

    public List<DownloadInfo> getDownloads() {
        return downloads;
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
        DownloadInfo downloadInfo = getDownloadInfo(position);
        // Dereferenced directly; with a null list getCount is 0, so no row is requested.
        String vid = getDownloadInfo(position).getVideoId();
        // status 8: download finished
        if (convertView == null) {
            if (downloadInfo.getStatus() == 8) {
                DownloadedCourseView view = new DownloadedCourseView(context);
                view.setIsShowSelect(selectMode);
                if (selectedIds.contains(vid))
                    view.setChecked(true);
                else
                    view.setChecked(false);
                // The third flag is true only for the first row.
                view.bindDownloadInfo(getDownloadInfo(position), false, position == 0);
                // setDividers gets (is last, is first). With 3 rows, position 0 gets (false, true)
                // and position 2 gets (true, false); a single row gets (true, true).
                view.setDividers(getCount() == position + 1, position == 0 ? true : false);
                return view;
            } else {
                DownloadingCourseView view = new DownloadingCourseView(context);
                view.setIsShowSelect(selectMode);
                if (selectedIds.contains(vid))
                    view.setChecked(true);
                else
                    view.setChecked(false);
                view.bindDownloadInfo(getDownloadInfo(position), false, position == 0);
                view.setDividers(getCount() == position + 1, position == 0 ? true : false);
                return view;
            }
        } else {
            // True when the recycled class matches the status: Downloaded with 8, Downloading
            // otherwise. A Downloading view offered for a finished download, or the reverse, falls
            // to the else branch and is replaced.
            if (!(convertView instanceof DownloadingCourseView && downloadInfo.getStatus() == 8
                    || convertView instanceof DownloadedCourseView && downloadInfo.getStatus() != 8)) {
                if (downloadInfo.getStatus() == 8) {
                    ((DownloadedCourseView) convertView).setIsShowSelect(selectMode);
                    if (selectedIds.contains(vid))
                        ((DownloadedCourseView) convertView).setChecked(true);
                    else
                        ((DownloadedCourseView) convertView).setChecked(false);
                    ((DownloadedCourseView) convertView).bindDownloadInfo(getDownloadInfo(position), false, position == 0);
                    ((DownloadedCourseView) convertView).setDividers(getCount() == position + 1, position == 0 ? true : false);
                } else {
                    ((DownloadingCourseView) convertView).setIsShowSelect(selectMode);
                    if (selectedIds.contains(vid))
                        ((DownloadingCourseView) convertView).setChecked(true);
                    else
                        ((DownloadingCourseView) convertView).setChecked(false);
                    ((DownloadingCourseView) convertView).bindDownloadInfo(getDownloadInfo(position), false, position == 0);
                    ((DownloadingCourseView) convertView).setDividers(getCount() == position + 1, position == 0 ? true : false);
                }
                // The recycled view is returned after all its state is rebound, since it may still
                // hold another row's check mark or dividers.
                return convertView;
            } else {
                // Builds a new view of the class that matches the status, bound the same way as on
                // first creation.
                View view;
                if (downloadInfo.getStatus() == 8) {
                    view = new DownloadedCourseView(context);
                    ((DownloadedCourseView) view).setIsShowSelect(selectMode);
                    if (selectedIds.contains(vid))
                        ((DownloadedCourseView) view).setChecked(true);
                    else
                        ((DownloadedCourseView) view).setChecked(false);
                    ((DownloadedCourseView) view).bindDownloadInfo(getDownloadInfo(position), false, position == 0);
                    ((DownloadedCourseView) view).setDividers(getCount() == position + 1, position == 0 ? true : false);
                } else {
                    view = new DownloadingCourseView(context);
                    ((DownloadingCourseView) view).setIsShowSelect(selectMode);
                    if (selectedIds.contains(vid))
                        ((DownloadingCourseView) view).setChecked(true);
                    else
                        ((DownloadingCourseView) view).setChecked(false);
                    ((DownloadingCourseView) view).bindDownloadInfo(getDownloadInfo(position), false, position == 0);
                    ((DownloadingCourseView) view).setDividers(getCount() == position + 1, position == 0 ? true : false);
                }
                return view;
            }
        }
    }
}
