/*
 * Shows the locally stored download records from the db DownloadManager in a list, and lets the
 * user open finished items, resume others, pause or start the whole queue, and delete items in a
 * multi-select mode. reloadTask copies DownloadManager.getAllList() into the adapter and the error
 * view, and refreshTask and cacheTask update the all-start button and the storage figures. These
 * run in response to clicks and to DownloadEvent, CancelDownloadEvent and ReloadDataEvent messages
 * from EventBus. The selected video ids live in the adapter's getSelectedIds() list, shared by the
 * checkbox, the item events and the delete action. onCreateView must run first, because it creates
 * the adapter, the views and the executor that every handler uses.
 */
package com.lorrorex.courser.fragment.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.download.DownloadListAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.CancelDownloadEvent;
import com.lorrorex.courser.bean.DeleteCourserEvent;
import com.lorrorex.courser.bean.DownloadCacheEvent;
import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.bean.ReloadDataEvent;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.fragment.course.MyCourseFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.VideoAllIds;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles clicks for the all-start button, the two header buttons, the select-all checkbox and the
 * delete text, and receives EventBus events after onCreateView registers it.
 */
public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

	/*存储空间标题**/
	private String storageSpaceTitle;

	/**
	 * 处理后台事件
	 */
	private ExecutorService executor;

	/**
	 * 下载缓存列表
	 */
	private ListView listView;

	/**
	 * 全部开始按钮
	 */
	private View allStartView;
	/**
	 * Label and icon of the all-start button; null until onCreateView, which is why
	 * updateStartButton checks it.
	 */
	private TextView allStartText;

	/**
	 * 下载缓存列表适配器
	 */
	private DownloadListAdapter adapter;

	/**
	 * 处理下载缓存事件
	 */
	private Handler handler = new Handler();

	/**
	 * 全部删除
	 */
	private View deleteEditView;
	/**
	 * Shown only in select mode; toggleHeaderButtons keeps exactly one of this and deleteEditView
	 * visible.
	 */
	private View cancelDeleteEditView;

	/***
	 * 勾选全选
	 */
	private CheckBox selectAllCheckBox;

	/**删除选项**/
	private TextView selectedDeleteText;

	/**全选的容器*/
	private View selectAllLayout;
	/**
	 * Header container that reloadTask shows only while at least one download record exists.
	 */
	private View deleteEditLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	/**
	 * Order matters: orphan files are removed before anything reads the list, and
	 * storageSpaceTitle is set before cacheTask is queued on the executor, since cacheTask puts
	 * the title into its event.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//清除无引用的文件
		removeOrphanFiles();

		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_download_downloadingfragment, null);

		allStartText = (TextView) contentView.findViewById(R.id.downloadingfragment_all_start_textview);

		//下载缓存列表
		listView = (ListView) contentView.findViewById(R.id.downloadingfragment_listview);
		// Single choice mode lets at most one row be checked at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new DownloadListAdapter(getHostActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadInfo download = (DownloadInfo) parent.getAdapter().getItem(position);
				if (download != null) {
					// 下载完成
					if (download.getStatus() == 8) {
						// Status 8 marks a finished download, which opens directly without a
						// network; any other status needs a network so the service can resume it.
						ActivityNavigator.openCourseFromDownload(getHostActivity(), download);
					} else {
						if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
							ToastUtil.getInstance().showToast(getHostActivity(), R.string.no_internet_available);
						} else {
							ActivityNavigator.startDownloadService(getHostActivity(), download, DownloadManagerService.ACTION_RESUME_TASK);
						}
					}
				}
			}
		});

		//全部开始
		allStartView = contentView.findViewById(R.id.downloadingfragment_all_start);
		allStartView.setOnClickListener(this);

		attachErrorView(contentView);

		// Posted rather than run now, so it runs after onCreateView returns and deleteEditLayout,
		// which reloadTask uses, has been assigned further down.
		handler.post(reloadTask);

		//开启消息接收
		EventBus.getDefault().register(this);

		//全选和取消的按钮
		deleteEditView = contentView.findViewById(R.id.header_del_edit_text);
		deleteEditView.setOnClickListener(this);

		cancelDeleteEditView = contentView.findViewById(R.id.header_cancel_del_edit_text);
		cancelDeleteEditView.setOnClickListener(this);

		//全选的勾选按钮
		selectAllCheckBox = (CheckBox) contentView.findViewById(R.id.select_all_checkbox);
		selectAllCheckBox.setOnClickListener(this);

		//删除选项按钮
		selectedDeleteText = (TextView) contentView.findViewById(R.id.selected_del_tv);
		selectedDeleteText.setOnClickListener(this);

		//全选的容器
		selectAllLayout = contentView.findViewById(R.id.select_all_rl);
		deleteEditLayout = contentView.findViewById(R.id.header_del_edit_Rl);

		updateStartButton();

		//存储空间标题
		storageSpaceTitle = getResources().getString(R.string.download_course_storage_space_title);

		// One worker thread, so cacheTask runs off the main thread and repeated runs never
		// overlap.
		executor = Executors.newSingleThreadExecutor();

		executor.execute(cacheTask);



		return contentView;
	}

	/**
	 * 获取当前软件存储空间
	 */
	private Runnable cacheTask = new Runnable() {
		@Override
		public void run() {
			// Walks the download folder on the calling thread, then posts the result through
			// handler so the EventBus event is sent from handler's looper thread.
			final String spaceUsage = FileUtils.getFormattedSize(StoragePaths.getDownloadDir());
			final long totalSpace = DeviceUtils.getTotalStorageSize();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The last flag is true only when the adapter is not in select mode, and it is
					// read when the posted runnable runs.
					EventBus.getDefault().post(DownloadCacheEvent.build(storageSpaceTitle, spaceUsage, totalSpace, !adapter.isSelectMode()));
				}
			});
		}
	};

	/**
	 * 刷新全部开始按钮
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			updateStartButton();
		}
	};

	/**
	 * 重新加载数据
	 */
	private Runnable reloadTask = new Runnable() {
		@Override
		public void run() {
			// An empty list shows the NoData error view; otherwise any error view is hidden before
			// the list is refreshed.
			if(DownloadManager.getAllList().size() == 0) {
				showError(BaseErrorView.ErrorType.NoData);
			} else {
				hideError();
			}
			if (adapter != null) {

				if(DownloadManager.getAllList() != null && DownloadManager.getAllList().size() > 0) {
					deleteEditLayout.setVisibility(View.VISIBLE);
				} else {
					deleteEditLayout.setVisibility(View.GONE);
					// When the last record is gone, select mode is switched off so the list does
					// not stay in a selection state.
					adapter.setSelectMode(false);
				}

				adapter.setDownloads(DownloadManager.getAllList());

			}
			updateStartButton();
		}
	};

	/**
	 * 取消任务
	 *
	 */
	private void deleteVideo(String videoId) {
		deleteVideo(videoId, true);
	}

	/**
	 * 取消任务
	 *
	 */
	private void deleteVideo(final String videoId, boolean showTip) {
		// videoId must be a decimal integer string, otherwise parseInt throws; when no record
		// matches, nothing happens and no tip is shown.
		DownloadInfo download = DownloadManager.findFirstByVideoId(Integer.parseInt (videoId));
		if (download != null) {
			if (DownloadManager.removeByVideoId(videoId)) {
				// Fully qualified because this providers DownloadManager is a separate class from
				// the imported db DownloadManager; it removes the entry stored under the record's
				// download id.
				com.lorrorex.courser.providers.DownloadManager dm = new com.lorrorex.courser.providers.DownloadManager(getHostActivity().getContentResolver(), getHostActivity().getPackageName());
				dm.remove(download.getDownloadId());
				String path = download.getVideoFilePath();
				try {
					// A failed file deletion is only printed; the record and the download entry
					// stay removed.
					FileUtils.deleteFile(path, true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (showTip){
					showToastRes(R.string.download_delete_success_tip, ToastUtil.ToastType.DONE);
				}
				// Posted through the application's main handler, so subscribers receive
				// DeleteCourserEvent only after the current work on the main thread finishes.
				CourserApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(DeleteCourserEvent.build(Integer.parseInt(videoId)));
					}
				});
				// When the removed item had status 2, ACTION_PAUSE_ALL is sent and then
				// ACTION_START_QUEUE. These are the two actions the all-start button chooses between,
				// and the order matters.
				if(download.getStatus()== 2){
					ActivityNavigator.startDownloadAction(hostActivity, DownloadManagerService.ACTION_PAUSE_ALL);
					ActivityNavigator.startDownloadAction(hostActivity, DownloadManagerService.ACTION_START_QUEUE);
				}
			} else {
				if (showTip) {
					showToastRes(R.string.download_delete_failed_tip, ToastUtil.ToastType.ERROR);
				}
			}
		}
	}

	/**
	 * 判断课程是否已经加入过了，如果没有则删除
	 */
	private void requestVideoIds() {
		// Without a network, or after any server reply or error, the method ends by posting
		// reloadTask, so the list is always refreshed.
		if (NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
			Response.Listener<VideoAllIds> listener = new Response.Listener<VideoAllIds>() {
				@Override
				public void onResponse(VideoAllIds response) {
					if (response != null && response.isSeccuss()) {
						if(response.videos != null && response.videos.size() > 0) {
							if(DownloadManager.getAllList().size()>0) {
								for (DownloadInfo download : DownloadManager.getAllList()) {
									// A local record whose id, parsed to an Integer, is not in the
									// server's list is deleted without a tip; an empty or missing
									// server list deletes nothing.
									if (!response.videos.contains(Integer.valueOf(download.getVideoId()))) {
										deleteVideo(download.getVideoId(), false);
									}
								}
							}
						}
						// Status 8 is sent with the service's key, so this fragment's own
						// DownloadEvent handler also reloads the list, refreshes the button and
						// recounts storage.
						EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
					}
					if (handler != null) {
						handler.post(reloadTask);
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (handler != null) {
						handler.post(reloadTask);
					}
				}
			};

			String url = String.format(ApiUrls.videoAllUrl, SignInUser.getInstance().getSessionId());

			GsonRequest<VideoAllIds> request = new GsonRequest<VideoAllIds>(Request.Method.GET, url, VideoAllIds.class, null, listener, errorListener);

			RequestManager.add(request, this);
		} else {
			if (handler != null) {
				handler.post(reloadTask);
			}
		}
	}

	/**
	 * 刷新全部开始按钮的图标和文字
	 */
	private void updateStartButton() {
		// Callable at any time; before the views exist it does nothing.
		if (allStartText != null) {
			// The label follows isNoneActive. onClick picks ACTION_PAUSE_ALL or ACTION_START_QUEUE
			// from the same check, so the button and the action stay in step.
			if (DownloadManager.isNoneActive()) {
				allStartText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_cache_pause_selector, 0, 0, 0);
				allStartText.setText(R.string.course_courseview_all_pause_text);
			} else {
				allStartText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_cache_play_selector, 0, 0, 0);
				allStartText.setText(R.string.course_courseview_all_start_text);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//全部开始
			case R.id.downloadingfragment_all_start:
				GlobalData.getInstance().setDownloadCourse(null);

				if (DownloadManager.isNoneActive()) {
					ActivityNavigator.startDownloadAction(getHostActivity(), DownloadManagerService.ACTION_PAUSE_ALL);
				} else {
					ActivityNavigator.startDownloadAction(getHostActivity(), DownloadManagerService.ACTION_START_QUEUE);
				}
				handler.post(reloadTask);
				break;
			case R.id.header_del_edit_text://全部删除
				//切换按钮显示
				toggleHeaderButtons(false);
				//切换勾选显示
				setEditMode(true);
				//清空选中id数据
				clearSelection();

				// setEditMode read the selection before clearSelection emptied it, so
				// clearSelection's update is what leaves the delete text disabled with zero items.
				adapter.setSelectMode(true);
				adapter.notifyDataSetChanged();

				// Entering delete mode also sends ACTION_PAUSE_ALL.
				ActivityNavigator.startDownloadAction(getHostActivity(), DownloadManagerService.ACTION_PAUSE_ALL);
				break;
			case R.id.header_cancel_del_edit_text:
				//清空选中id数据
				clearSelection();
				//切换按钮显示
				toggleHeaderButtons(true);
				//切换勾选显示
				setEditMode(false);

				adapter.setSelectMode(false);
				adapter.notifyDataSetChanged();

				break;
			case R.id.select_all_checkbox:

				// The checkbox has already toggled when onClick runs. With 3 downloads:
				// setAllSelected(true) fills 3 ids, clearSelection empties them and briefly
				// unchecks the box, the loop adds 3 ids again, and updateSelectionState shows the
				// count 3 and re-checks the box.
				if(selectAllCheckBox.isChecked()) {

					setAllSelected(true);

					clearSelection();

					if(adapter.getDownloads() != null){
						for(int i = 0; i < adapter.getDownloads().size(); i++) {
							adapter.getSelectedIds().add(adapter.getDownloads().get(i).getVideoId());
						}
					}
				} else {
					clearSelection();
				}

				adapter.notifyDataSetChanged();
				updateSelectionState();
			    break;
			case R.id.selected_del_tv: //勾选删除
				// Item 0 deletes and item 1 only closes the dialog.
				new AlertDialog.Builder(getHostActivity()).setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (i == 0) {
							// Deletes first, then updates the delete text, then posts the status-8
							// event and reloadTask; cacheTask goes to handler here, so the folder
							// walk runs on the main thread.
							deleteSelected();
							updateSelectionState();
							EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
							handler.post(reloadTask);
							handler.post(cacheTask);
						}
					}
				}).create().show();

				break;
			default:
				break;
		}
	}

	@Override
	protected void onRetry() {
		// Refreshes by asking the server which videos remain and dropping local records not in its
		// answer.
		requestVideoIds();
	}

	/**
	 * 全选切换
	 */
	public void setAllSelected(boolean isAllSelected) {

		// Passing true replaces the selection with every record in DownloadManager; passing false
		// only unchecks the box and leaves the ids as they are.
		if(isAllSelected && DownloadManager.getAllList() != null) {
			adapter.getSelectedIds().clear();
			for(DownloadInfo info : DownloadManager.getAllList()) {
				adapter.getSelectedIds().add(info.getVideoId());
			}
		}
		selectAllCheckBox.setChecked(isAllSelected);
	}

	/**
	 * 切换操作按钮
	 *
	 * @param isSingleEdit 是否单项删除
	 */
	public void toggleHeaderButtons(boolean isSingleEdit) {
		//单项删除下角色
		deleteEditView.setVisibility(isSingleEdit ? View.VISIBLE : View.GONE);

		//进入全选状态角色
		cancelDeleteEditView.setVisibility(!isSingleEdit ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置全选相关按钮
	 */
   public void setEditMode(boolean isOpen) {

		// Also measures the download folder and posts the cache event on the calling thread, with
		// the flag true only when edit mode is closing.
		selectAllLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
	   final String spaceUsage = FileUtils.getFormattedSize(StoragePaths.getDownloadDir());

	   final long totalSpace = DeviceUtils.getTotalStorageSize();
	   EventBus.getDefault().post(DownloadCacheEvent.build(storageSpaceTitle, spaceUsage, totalSpace, !isOpen));

	   // In edit mode the bottom margin keeps the list above the bottom bar.
	   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	   // The top margin stays one header bar high in both modes; only the bottom margin changes.
	   int height = (int) getResources().getDimension(R.dimen.view_shared_headbar_height);
	   int bottomHeight = (int) getResources().getDimension(R.dimen.down_load_bottom_view_height);
	   if(isOpen) {
		   layoutParams.setMargins(0, height, 0, bottomHeight);
		   listView.setLayoutParams(layoutParams);
	   } else {
		   layoutParams.setMargins(0, height, 0, 0);
		   listView.setLayoutParams(layoutParams);
	   }

	   // The same enabling, count text and select-all check as updateSelectionState, applied to
	   // the current selection.
	   if(adapter.getSelectedIds().size() > 0) {
		   selectedDeleteText.setEnabled(true);
		   selectedDeleteText.setText("删除(" + adapter.getSelectedIds().size() + ")");
		   selectedDeleteText.setTextColor(getResources().getColor(R.color.post_card_attribute_blue_color));
	   } else {
		   selectedDeleteText.setEnabled(false);
		   selectedDeleteText.setText("删除");
		   selectedDeleteText.setTextColor(getResources().getColor(R.color.chatroom_fans_dialog_grante_disabled));
	   }

	   if(adapter.getDownloads() != null && adapter.getSelectedIds().size() == adapter.getDownloads().size()) {
		   setAllSelected(true);
	   } else {
		   setAllSelected(false);
	   }

	}

	/**
	 * 清除文件夹无用数据
	 */
	public void removeOrphanFiles() {
		// Deletes each direct child of the download folder whose path string exactly matches no
		// record's video file path. With a.mp4 and b.mp4 on disk and a record only for a.mp4,
		// b.mp4 is deleted; a child directory is removed only when empty.
		File file = new File(StoragePaths.getDownloadPath(false));
		if (file != null && file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for(int i = 0; i < files.length; i++) {
				String path = files[i].getPath();
				boolean isFind = true;
				   for(DownloadInfo info : DownloadManager.getAllList()) {
					   String filePath = info.getVideoFilePath();
					   if (path != null && path.equals(filePath)) {
						   isFind = false;
						   break;
					   }
				   }
				if(isFind) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * 重新获取缓存数据
	 */
	public void reload() {
		// Shows the loading state first; requestVideoIds always ends with reloadTask, which
		// replaces it with NoData or the list.
		showError(BaseErrorView.ErrorType.Loading);
		onRetry();
	}

	/**
	 * 清除选择状态本地数据
	 */
	public void clearSelection() {
		if(adapter.getSelectedIds() != null) {
			adapter.getSelectedIds().clear();
		}
		// Always refreshes the delete text and the checkbox, even when there was no selection list
		// to clear.
		updateSelectionState();
	}

	/**
	 * 更新删除按钮数据
	 */
	public void updateSelectionState() {
		// With 2 of 5 items selected, the text reads with a count of 2 and is enabled, and the
		// checkbox is unchecked; with 0 items, the counts match and the checkbox is checked.
		if(adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0) {
			selectedDeleteText.setEnabled(true);
			selectedDeleteText.setText("删除(" + adapter.getSelectedIds().size() + ")");
			selectedDeleteText.setTextColor(getResources().getColor(R.color.post_card_attribute_blue_color));
		} else {
			selectedDeleteText.setEnabled(false);
			selectedDeleteText.setText("删除");
			selectedDeleteText.setTextColor(getResources().getColor(R.color.chatroom_fans_dialog_grante_disabled));
		}

		if(adapter.getDownloads() != null &&  adapter.getSelectedIds().size() == adapter.getDownloads().size()) {
			// Here setAllSelected(true) also refills the ids from DownloadManager, not from the
			// adapter.
			setAllSelected(true);
		} else {
			setAllSelected(false);
		}
	}

	/**
	 * 删除选中内容数据
	 */
	public void deleteSelected() {
		// Each id is deleted with a tip. Ids are collected and removed after the loop, so the list
		// is not shortened while its index advances; ids whose deletion failed are cleared as
		// well.
		List<String> selectedIds = new ArrayList<String>();
		for(int i = 0; i < adapter.getSelectedIds().size(); i++) {
			deleteVideo(adapter.getSelectedIds().get(i));
			selectedIds.add(adapter.getSelectedIds().get(i));
		}
		adapter.getSelectedIds().removeAll(selectedIds);
		selectedIds.clear();
	}

	@Override
	public void onDestroy() {
		GlobalData.getInstance().setToDownload(false);
		super.onDestroy();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After shutdown, isShutdown() is true, so a later status-8 event runs cacheTask through
		// handler.
		EventBus.getDefault().unregister(this);
		executor.shutdown();
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	/**
	 * 处理勾选事件
	 */
	public void onEvent(CancelDownloadEvent event) {
		// Only events keyed with this class's simple name change the selection: an absent id is
		// added when isDel() is true, a present id is removed when it is false, and the list never
		// gets duplicates.
		if (event != null && DownloadingFragment.class.getSimpleName().equals(event.getEventKey())) {

			if (!adapter.getSelectedIds().contains(event.getVideoId()) && event.isDel()) {
				adapter.getSelectedIds().add(event.getVideoId());
			} else {
				if(adapter.getSelectedIds().contains(event.getVideoId()) && !event.isDel()) {
					adapter.getSelectedIds().remove(event.getVideoId());
				}
			}

			updateSelectionState();

			// Compares against the adapter's current list after updateSelectionState has already
			// done the same check.
			if(adapter.getDownloads() != null &&  adapter.getSelectedIds().size() == adapter.getDownloads().size()) {
				setAllSelected(true);
			} else {
				setAllSelected(false);
			}
		}
	}

	/**
	 * 处理下载状态变化
	 */
	public void onEvent(DownloadEvent event) {
		// Only events keyed with the service's simple name are handled. Statuses 2, 4 and 8 reload
		// the list, 4 and 8 also refresh the all-start button, 8 also recounts storage, and other
		// statuses are ignored.
		if (event != null && DownloadManagerService.class.getSimpleName().equals(event.getEventKey())) {
			switch (event.getStatus()) {
				case 2:
					handler.post(reloadTask);
					break;
				case 4:
					handler.post(reloadTask);
					handler.post(refreshTask);
					break;
				case 8:
					handler.post(reloadTask);
					handler.post(refreshTask);
					// While the executor accepts tasks, cacheTask runs on it; otherwise it is
					// posted to handler and runs on the main thread.
					if(!executor.isShutdown()){
						executor.execute(cacheTask);
					}else {
						handler.post(cacheTask);
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * 重新加载数据
	 */
	public void onEvent(ReloadDataEvent event) {
		// Reloads only for events keyed with MyCourseFragment's simple name, posting the work
		// through handler.
		if (event != null && MyCourseFragment.class.getSimpleName().equals(event.getEventKey())) {
			handler.post(reloadTask);
		}
	}
}
