/*
 * Lists finished downloads from DownloadManager.getFinishedList in a ListView, and reruns one
 * refresh task through a handler: at view creation, on refresh(), on DownloadEvent status 2 or 8,
 * and after a deletion. Tapping an item opens the course. Long-pressing offers to delete the
 * download record, the provider entry and the file, and then posts a status 8 event. When a parent
 * DownloadFragment is set and its selectedTab is 0, the refresh also shows or hides its no-data
 * error view.
 */
package com.lorrorex.courser.fragment.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorex.courser.adapter.download.DownloadedCourseAdapter;
import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 下载完成Fragment
 *
 */
public class DownloadedFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Used when the fragment is created without a parent; parentFragment stays null, so
     * refreshRunnable skips the error-view calls.
     */
    public DownloadedFragment() {
    }

    @SuppressLint("ValidFragment")
    public DownloadedFragment(DownloadFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * 下载视频显示列表
     */
    private ListView listView;
    /**
     * ListView展示适配器
     */
    private DownloadedCourseAdapter adapter;
    /**
     * 父Fragment
     */
    private DownloadFragment parentFragment;

    private Handler handler = new Handler();

    public void refresh() {
        // Can be called before the view exists, because refreshRunnable checks the adapter for
        // null.
        handler.post(refreshRunnable);
    }

    /**
     * 刷新页面，如果有数据，展示下载列表，如果没有数据，展示无数据占位图片
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty finished list asks the parent for the no-data view, and a non-empty list
            // hides it.
            if (DownloadManager.getFinishedList().size() == 0) {
                if(parentFragment!=null && parentFragment.selectedTab==0){
                    parentFragment.showError(BaseErrorView.ErrorType.NoData);
                }
            } else {
                if(parentFragment!=null && parentFragment.selectedTab==0){
                    parentFragment.hideError();
                }
            }
            // The adapter is null until onCreateView runs, so an early refresh updates only the
            // parent's error state.
            if (adapter != null) {
                adapter.setDownloads(DownloadManager.getFinishedList());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_download_downloadedfragment, null);
        listView = (ListView) v.findViewById(R.id.downloadedfragment_listview);
        adapter = new DownloadedCourseAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Posted rather than run directly, so the first fill happens after onCreateView returns.
        handler.post(refreshRunnable);
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收下载事件，刷新页面
     */
    public void onEvent(DownloadEvent event) {
        // Only events keyed with DownloadManagerService's simple name count, and only statuses 2
        // and 8 refresh the list.
        if (event != null && DownloadManagerService.class.getSimpleName().equals(event.getEventKey())) {
            switch (event.getStatus()) {
                case 2:
                case 8:
                    handler.post(refreshRunnable);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked DownloadInfo comes from the list's adapter and is passed to
        // ActivityNavigator to open the course.
        DownloadInfo downloadInfo = (DownloadInfo) parent.getAdapter().getItem(position);
        ActivityNavigator.openCourseFromDownload(getHostActivity(), downloadInfo);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Item 0 deletes and item 1 only closes the dialog; the final position from the long press
        // picks the entry.
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity()).setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (0 == which) {
                    // 通过位置获取下载信息
                    DownloadInfo downloadInfo = adapter.getDownloadInfo(position);
                    // The provider entry and the file are removed only if the database removal
                    // succeeds; otherwise only the failure toast shows.
                    if (DownloadManager.removeByVideoId(downloadInfo.getVideoId())) {
                        // 从本地数据库删除指定下载记录
                        com.lorrorex.courser.providers.DownloadManager dM = new com.lorrorex.courser.providers.DownloadManager(getHostActivity().getContentResolver(), getHostActivity().getPackageName());
                        dM.remove(downloadInfo.getDownloadId());
                        // 获取下载文件地址
                        String absolutePath = downloadInfo.getVideoFilePath();
                        try {
                            // An IOException is printed but not rethrown, so the event, refresh
                            // and toast still follow.
                            FileUtils.deleteFile(absolutePath, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Status 8 makes DownloadFragment recompute storage and also reaches this
                        // fragment's onEvent, which refreshes again.
                        EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
                        handler.post(refreshRunnable);
                        showToastRes(R.string.download_delete_success_tip, ToastUtil.ToastType.DONE);
                        // Removing an entry with status 2 pauses all downloads and then restarts
                        // the queue through DownloadManagerService actions.
                        if(downloadInfo.getStatus() == 2){
                            ActivityNavigator.startDownloadAction(hostActivity, DownloadManagerService.ACTION_PAUSE_ALL);
                            ActivityNavigator.startDownloadAction(hostActivity, DownloadManagerService.ACTION_START_QUEUE);
                        }
                    } else {
                        showToastRes(R.string.download_delete_failed_tip, ToastUtil.ToastType.ERROR);
                    }
                }
            }
        }).create();
        dialog.show();
        return true;
    }
}
