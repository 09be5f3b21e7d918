/*
 * Shows download progress rows from a list handed to the constructor and read in place; getCount
 * assumes that list is non-null. Each row is a DownloadView keyed by title. A new view is tagged
 * with its title, and a recycled view is refreshed in place only when its title matches the row;
 * otherwise a fresh view is built. A recycled view of any other class is returned untouched.
 */
package com.lorrorex.courser.adapter.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.view.download.DownloadView;

import java.util.List;

/**
 * 下载页下载列表(A)
 * <p/>
 */
public class DownloadInfoAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to the list show after notifyDataSetChanged.
     */
    private List<DownloadInfo> downloads;
    private Context context;

    public DownloadInfoAdapter(Context context, List<DownloadInfo> downloads) {
        this.context = context;
        this.downloads = downloads;

    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadInfo downloadInfo = downloads.get(position);
        DownloadView downloadView;
        if (convertView == null) {
            // A new view gets the title, status text, progress text and progress at construction
            // and is tagged with the title.
            downloadView = new DownloadView(context, downloadInfo.getTitle(), downloadInfo.getStatusInfo(), downloadInfo
                    .getProgressText(), downloadInfo.getProgress());
            downloadView.setTag(downloadInfo.getTitle());
            return downloadView;
        } else {
            if (convertView instanceof DownloadView) {
                DownloadView dv = (DownloadView) convertView;
                // A recycled view with the same title is updated in place with its status,
                // progress and progress text. A different title gets a new view instead of
                // rebinding.
                if (dv.getTitle().equals(downloadInfo.getTitle())) {
                    dv.setMessage(downloadInfo.getStatusInfo());
                    dv.setProgress(downloadInfo.getProgress());
                    dv.setProgressText(downloadInfo.getProgressText());
                    downloadView = null;
                } else {
                    downloadView = new DownloadView(context, downloadInfo.getTitle(), downloadInfo.getStatusInfo(),
                            downloadInfo.getProgressText(), downloadInfo.getProgress());
                    downloadView.setTag(downloadInfo.getTitle());
                }

            } else {
                // Leaving this null makes the return fall back to convertView as it is.
                downloadView = null;
            }
            return downloadView != null ? downloadView : convertView;
        }

    }

}
