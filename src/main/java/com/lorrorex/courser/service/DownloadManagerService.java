/*
 * Runs course video downloads through a provider download manager and keeps the matching
 * DownloadInfo records, held by the static db DownloadManager, in step with them. onCreate opens a
 * query cursor over the provider's visible downloads and registers an observer on it. On each
 * change the observer requeries and passes every row to updateTaskFromCursor, which updates
 * progress, speed and sizes, completes or resets tasks, and starts the next waiting task.
 * onStartCommand reads an integer action from the intent and adds a course, toggles one task,
 * restarts paused or failed tasks, or pauses everything. New transfers start only when no other
 * task is running; other tasks are marked waiting (32) and listeners are told of changes through
 * EventBus.
 */
package com.lorrorex.courser.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.ConvertUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Description:will download course from server.
 * Task status codes: 1 pending, 2 running, 4 paused, 8 successful, 16 failed, 32 waiting.
 */
public class DownloadManagerService extends Service {

	private final String logTag = DownloadManagerService.class.getSimpleName();
	
	/**
	 * Registered on the query cursor in onCreate and unregistered in onDestroy; its callbacks run
	 * on the Handler of the thread that builds the service.
	 */
	private DownloadObserver observer = new DownloadObserver();
	
	/**
	 * Provider instance that performs the transfers. The statically called db DownloadManager only
	 * holds the DownloadInfo records.
	 */
	private com.lorrorex.courser.providers.DownloadManager downloadManager;
	
	/**
	 * Column indexes are resolved once in onCreate. The four size and status columns use
	 * getColumnIndexOrThrow, while reasonColumn uses getColumnIndex and so may be -1.
	 */
	private int idColumn;
	private int statusColumn;
	private int totalSizeColumn;
	private int bytesSoFarColumn;
	private int reasonColumn;
	
	private int lastReason;
	
	/**
	 * Live query opened in onCreate. enqueueDownloadingTask and toggleTaskState requery it without
	 * a null check, so they rely on onCreate having set it.
	 */
	private Cursor cursor;
	
	/**
	 * Kept so that a repeated low-storage request does not open a second dialog while one is still
	 * showing.
	 */
	private Dialog sdFullDialog;
	
	private class DownloadObserver extends ContentObserver {
		
		/**
		 * Throttles the refresh event. The first change only records the time; later changes post
		 * only when more than 2000 ms have passed since the last post. Example: changes at t=0,
		 * 1500 and 2100 ms post once, at 2100.
		 */
		long lastNotifyTime = 0;

		public DownloadObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			
			// onCreate may have left the cursor null, and onDestroy closes it.
			if (cursor == null || cursor.isClosed()) {
				return;
			}
			// Rows are reloaded before walking them. On an empty result, moveToFirst leaves the
			// cursor after last and the loop is skipped.
			cursor.requery();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				
				int status = cursor.getInt(statusColumn);
				int downloadId = cursor.getInt(idColumn);
				int reason = cursor.getInt(reasonColumn);
				updateTaskFromCursor(cursor, downloadId, status, reason);
				
				cursor.moveToNext();
			}
			
			if (lastNotifyTime <= 0) {
				lastNotifyTime = System.currentTimeMillis();
			} else if(System.currentTimeMillis() - lastNotifyTime > 2000){
				lastNotifyTime = System.currentTimeMillis();
				EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
			}
		}
	}
	
	/**
	 * Shows the toast only while a network is connected that is not Wi-Fi. The GlobalData flag is
	 * set afterwards, so it shows once while that flag stays set.
	 */
	private void showNonWifiTipOnce(){
		if(!GlobalData.getInstance().isShowedNonWifiTipForDownload()
				&& !NetworkUtil.isWifiConnected(DownloadManagerService.this) && NetworkUtil.isNetworkConnected(DownloadManagerService.this)){
			ToastUtil.getInstance().showToast(
					DownloadManagerService.this,
					getResources().getString(R.string.non_wifi_tip),
					ToastUtil.ToastType.ATTENTION);
			GlobalData.getInstance().setShowedNonWifiTipForDownload(true);
		}
	}
	
	/**
	 * Matches the first pending record with the same download id and a status of 1, 2, 4 or 16.
	 * Rows with no such record, for example finished (8) or waiting (32) ones, are ignored.
	 */
	private void updateTaskFromCursor(Cursor c, int downloadId,
			int status, int reason) {
		
		DownloadInfo first = null;
		for(DownloadInfo info: DownloadManager.getPendingList()){
			if (info.getDownloadId() == downloadId && 
					(info.getStatus() == 2 || 
					info.getStatus() == 1 || 
					info.getStatus() == 4
					|| info.getStatus() == 16)
					) {
				first = info;
				break;
			}
		}
		
		if(first != null){
			long totalSize = c.getLong(totalSizeColumn);
			long bytesSoFar = c.getLong(bytesSoFarColumn);
			
			// An unknown total of -1 is treated as 0, so calcProgress returns 0 and the text shows
			// a zero total.
			if(totalSize == -1){
				totalSize = 0;
			}
			
			// Example: a total of 200,000,000 with 50,000,000 received gives 25. Only a known
			// total with every byte received reaches 100 and takes the completion branch.
			int progress = calcProgress(totalSize,bytesSoFar);
			if(progress < 100){
				StringBuilder sb = new StringBuilder();
				sb.append(ConvertUtils.formatMb(bytesSoFar))
					.append(" M")
					.append(" / ").append(ConvertUtils.formatMb(totalSize))
					.append(" M");
				String progressText = sb.toString();
				//1.update the first one's progress.
				if(progress > 0)
					first.setProgress(progress);
				//update the progess text
				if (progressText != null)
					first.setProgressText(progressText);
				
				
				//update speed
				Date nowTime = new Date();
				// Speed is the byte delta divided by whole seconds since the last update, with at
				// least 1 second. Example: 1,000,000 then 3,000,000 three seconds later gives
				// 666,666 B/s. It needs a previous size above 0, so the first sample is not
				// counted.
				if(status == 2 && first.getCurrentSize() > 0){
					Date prevTime = first.getUpdateTime();
					int secondsBwTwoRequest = (int) ((nowTime.getTime() - prevTime.getTime()) / 1000);
					if(secondsBwTwoRequest <= 0){
						secondsBwTwoRequest = 1;
					}
					int speed = (int) ((bytesSoFar - first.getCurrentSize()) / secondsBwTwoRequest);
					if(speed > 0)
						first.setSpeed(speed);
				}
				// Any row not running reports zero speed.
				if(status != 2)
					first.setSpeed(0);
				
				//2.update totalsize and current size if needed
				if(totalSize > 0)
					first.setFileSize((int) totalSize);
				if(bytesSoFar > 0)
					first.setCurrentSize((int) bytesSoFar);
			
				//3.update the updatetime.
				first.setStatus(status);
				// The stored time is the start of the interval for the next speed sample.
				first.setUpdateTime(nowTime);
				
				DownloadManager.remove(first);
			}
			else{ 
				// On completion the task is marked 8, tagged from its video id, URL file name and
				// total size, and dropped from the provider. The event carries the row's own
				// status, and the next waiting task is started.
				first.setStatus(8);
				first.setTag(FileUtils.buildTag(
				                    first.getVideoId(), 
				                    FileUtils.getFileName(first.getDownloadUrl()), totalSize)
				);
		        
				downloadManager.remove(first.getDownloadId());
		        DownloadManager.remove(first);
				EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), status));
				startNextTask();
			}
			
			// This check runs after either branch above, so a failed row is handled here as well.
			if(16 == status){
				// Reason 1009 is handled like a completion. The provider entry is also removed and
				// the download id is reset to 0.
				if(reason == 1009){
					if(first.getDownloadId() > 0){
						downloadManager.remove(first.getDownloadId());
					}
					//reset download id.
					first.setDownloadId(0);
					first.setStatus(8);
					
					first.setTag(FileUtils.buildTag(
					        first.getVideoId(), 
					        FileUtils.getFileName(first.getDownloadUrl()), totalSize)
				    );
			        
			        DownloadManager.remove(first);
					EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), status));
					startNextTask();
				} else {
					try {
						// Records the reason only when no storage dialog is showing. Any exception
						// is printed only in debug builds.
						if (sdFullDialog == null || !sdFullDialog.isShowing()) {	
							if(lastReason != reason) {
							    lastReason = reason;
							}
						}
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
					
					// For reason 1001 the provider entry is dropped and the sizes and id are reset
					// to 0, while the status stays 16. A later restart then sees id 0 and enqueues
					// a fresh request instead of calling restartDownload.
					if (reason == 1001) {
						downloadManager.remove(first.getDownloadId());
						
						first.setFileSize(0);
						first.setCurrentSize(0);
						
						first.setDownloadId(0);
				        
				        DownloadManager.remove(first);
					}
				}
			}
			
			LogUtils.debug(logTag, "download progress:" 
					+ progress + ";status: is success " 
					+ (8 == status) + "; status is:"
					+ status + ";reson:" + reason);
		}
	}
	
	//go enqueue process.
	private void addCourseTask(Course course) {
	
		// Starts the course at once only if no task is in progress; otherwise it queues it.
		if (DownloadManager.hasInProgressTask()) {
			enqueueWaitingTask(course);
		} else {
			enqueueDownloadingTask(course);
		}	
	}
	
	//add waiting task into db
	private void enqueueWaitingTask(Course course){
		// Null courses are ignored, and so are videos already stored under the same video id.
		if (course == null || DownloadManager.containsVideo(String.valueOf(course.video_id))){
			return;
		}
		
		// Creates a waiting record (32) with no provider request. startNextTask enqueues it later.
		DownloadInfo info = new DownloadInfo(
				String.valueOf(course.video_id),
				course.video_title, 
				0, 
				"", 
				32, 
				new Date(), 
				course.video_cover == null ? "" : course.video_cover.url, 
				course.videoDownloadUrl, 
				SignInUser.getInstance().getUserId(), 
				course.teacher == null ? "" : course.teacher.teacher_name, "");
		
		// File.deleteOnExit only schedules the path for deletion when the VM exits; nothing is
		// removed here.
		new File(info.getVideoFilePath()).deleteOnExit();
		
		DownloadManager.add(info);
		
		LogUtils.debug(logTag, "add download task to waiting queue");
	}
	
	//pause all running and waiting tasks.
	private void pauseAllTasks(){
		
		// Running and pending tasks are paused at the provider. Waiting tasks are only relabelled
		// paused, with no provider call. One event with status 4 is posted even if nothing
		// changed.
		List<DownloadInfo> downloading = DownloadManager.loadUserDownloads();
		
		for (DownloadInfo info : downloading) {
			
			if (info.getStatus() == 2 || info.getStatus() == 1) {
			    int result = downloadManager.pauseDownload(info.getDownloadId());
			    LogUtils.debug(logTag, "pauseDownload id:" + info.getDownloadId() + " result = " + result);
			    info.setStatus(4);
			    info.setSpeed(0);
			    DownloadManager.remove(info);
			}else if(info.getStatus() == 32){
				info.setStatus(4);
				info.setSpeed(0);
			    DownloadManager.remove(info);
			}
		}
		EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 4));
	}
	
	private void restartPausedTasks(){
		List<DownloadInfo> downloading = DownloadManager.loadUserDownloads();
		// haveInProgress starts from the store's state. The first paused or failed task in list
		// order starts, and later ones become waiting. Example: nothing running and statuses [4,
		// 16, 4] give [2, 32, 32].
		boolean haveInProgress = DownloadManager.hasInProgressTask();
		for(DownloadInfo info : downloading){
			switch (info.getStatus()) {
			case 4:{
				if(!haveInProgress){
					haveInProgress = true;
					
					// Id 0 means the task has no provider entry, for instance after a reason 1001
					// reset, so a new request is built instead of resuming.
					if (info.getDownloadId() == 0) {
						new File(info.getVideoFilePath()).deleteOnExit();
						String url = info.getDownloadUrl();
						Uri uri = Uri.parse(url);
						// The file name is the text after the last '/'. For example
						// ".../v/lesson1.mp4" gives "lesson1.mp4", and a URL with no '/' gives the
						// whole string.
						String name = url.substring(url.lastIndexOf('/') + 1, url.length());
	
						com.lorrorex.courser.providers.DownloadManager.DownloadRequest request = new com.lorrorex.courser.providers.DownloadManager.DownloadRequest(uri);
						request.setShowRunningNotification(false);
						request.setDestinationInExternalPublicDir("/courser/.download/", name);
						request.setDescription("Just for test");
						// The provider's long id is narrowed to int when stored.
						info.setDownloadId((int) downloadManager.enqueue(request));
					} else {
						int result = downloadManager.resumeDownload(info.getDownloadId());
						LogUtils.debug(logTag, "restartDownload result = " + result);
					}
					
					info.setStatus(2);
					DownloadManager.remove(info);
				}else{
					info.setStatus(32);
					DownloadManager.remove(info);
				}
				break;
			}
			case 16:{
				// For failed tasks, deleteOnExit is requested before the in-progress check, so
				// tasks turned waiting also get it. Existing ids go through restartDownload rather
				// than resumeDownload.
				new File(info.getVideoFilePath()).deleteOnExit();
				if(!haveInProgress){
					haveInProgress = true;
					
					if (info.getDownloadId() == 0) {
						String url = info.getDownloadUrl();
						Uri uri = Uri.parse(url);
						String name = url.substring(url.lastIndexOf('/') + 1, url.length());
	
						com.lorrorex.courser.providers.DownloadManager.DownloadRequest request = new com.lorrorex.courser.providers.DownloadManager.DownloadRequest(uri);
						request.setShowRunningNotification(false);
						request.setDestinationInExternalPublicDir("/courser/.download/", name);
						request.setDescription("Just for test");
						
						info.setDownloadId((int) downloadManager.enqueue(request));
					} else {
						int result = downloadManager.restartDownload(info.getDownloadId());
						LogUtils.debug(logTag, "restartDownload result = " + result);
					}
					
					info.setStatus(2);
					DownloadManager.remove(info);
					
				}else{
					info.setStatus(32);
					DownloadManager.remove(info);
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Immediate start. The record is created as running (2), the provider request is enqueued and
	 * its id is stored before the record is added, then the cursor is requeried so its rows
	 * include the new id.
	 */
	private void enqueueDownloadingTask(Course course){
		if (course == null || DownloadManager.containsVideo(String.valueOf(course.video_id))){
			return;
		}
		
		DownloadInfo info = new DownloadInfo(
				String.valueOf(course.video_id),
				course.video_title, 
				0, 
				"", 
				2, 
				new Date(), 
				course.video_cover == null ? "" : course.video_cover.url, 
				course.videoDownloadUrl, 
				SignInUser.getInstance().getUserId(), 
				course.teacher == null ? "" : course.teacher.teacher_name, "");
		
		new File(info.getVideoFilePath()).deleteOnExit();
		
		String url = course.videoDownloadUrl;
		Uri uri = Uri.parse(url);
		String name = url.substring(url.lastIndexOf('/') + 1, url.length());

		com.lorrorex.courser.providers.DownloadManager.DownloadRequest request = new com.lorrorex.courser.providers.DownloadManager.DownloadRequest(uri);
		request.setShowRunningNotification(false);
		request.setDestinationInExternalPublicDir("/courser/.download/", name);
		request.setDescription("Just for test");
		
		info.setDownloadId((int) downloadManager.enqueue(request));
		
		DownloadManager.add(info);
		
		cursor.requery();
		
		LogUtils.debug(logTag, "add download task to downloading");
	}

	/**
	 * Takes the first waiting record. A record that still has a provider id and status 32, as left
	 * by toggleTaskState, is resumed. Otherwise the prebuilt request is enqueued and replaces any
	 * old id.
	 */
	private void startNextTask() {
		//start the next queued task, if any
		DownloadInfo waiting = DownloadManager.findFirstWaiting();
		if(waiting != null){
			String url = waiting.getDownloadUrl();
			Uri uri = Uri.parse(url);
			String name = url.substring(url.lastIndexOf('/') + 1, url.length());
			
			com.lorrorex.courser.providers.DownloadManager.DownloadRequest request = new com.lorrorex.courser.providers.DownloadManager.DownloadRequest(uri);
			request.setShowRunningNotification(false);
			request.setDestinationInExternalPublicDir("/courser/.download/", name);
			request.setDescription("Just for test");
			if (waiting.getDownloadId() > 0 && waiting.getStatus() == 32) {
				downloadManager.resumeDownload(waiting.getDownloadId());
			} else {
				waiting.setDownloadId((int) downloadManager.enqueue(request));
			}
			
			waiting.setStatus(2);
			DownloadManager.remove(waiting);
			
			LogUtils.debug(logTag, "startNextTask");
		}
	}

	/**
	 * Multiplies before dividing in long arithmetic. Example: size 3000 with 1000 bytes gives 33.
	 * A size of zero or less gives 0, and bytes beyond the size give more than 100.
	 */
	public int calcProgress(long size, long bytesSoFar) {
		if (size <= 0){
			return 0;
		}
		return (int) (100L * bytesSoFar / size);
	}
	
	/**
	 * First pauses every other running task at the provider and marks it waiting (32), so
	 * startNextTask can resume it later. The comparison uses record ids, not download ids. Then
	 * remainTask flips: running becomes paused; paused or waiting starts or resumes; failed starts
	 * fresh or restarts. For any other status only the other tasks change.
	 */
	public void toggleTaskState(DownloadInfo remainTask) {
		List<DownloadInfo> pendingTasks = DownloadManager.loadUserDownloads();
		
		for(DownloadInfo info : pendingTasks){
			if (remainTask.getId() != info.getId() && 2 == info.getStatus()) {
				downloadManager.pauseDownload(info.getDownloadId());
				info.setStatus(32);
				info.setSpeed(0);
				DownloadManager.remove(info);
			}
		}

		switch(remainTask.getStatus()){
			case 2:{
			    int result = downloadManager.pauseDownload(remainTask.getDownloadId());
			    LogUtils.debug(logTag, "pauseDownload id:" + remainTask.getDownloadId() + " result = " + result);
			    remainTask.setSpeed(0);
				remainTask.setStatus(4);
				DownloadManager.remove(remainTask);
				// The next task may be one just marked waiting by the loop above.
				startNextTask();
				break;
			}
			case 4:
			case 32:{
				if (remainTask.getDownloadId() == 0) {
					new File(remainTask.getVideoFilePath()).deleteOnExit();
					String url = remainTask.getDownloadUrl();
					Uri uri = Uri.parse(url);
					String name = url.substring(url.lastIndexOf('/') + 1, url.length());

					com.lorrorex.courser.providers.DownloadManager.DownloadRequest request = new com.lorrorex.courser.providers.DownloadManager.DownloadRequest(uri);
					request.setShowRunningNotification(false);
					request.setDestinationInExternalPublicDir("/courser/.download/", name);
					request.setDescription("Just for test");
					remainTask.setDownloadId((int) downloadManager.enqueue(request));
					DownloadManager.remove(remainTask);
				} else {
					int result = downloadManager.resumeDownload(remainTask.getDownloadId());
					LogUtils.debug(logTag, "resumeDownload result = " + result);
				}
				
				remainTask.setStatus(2);
				DownloadManager.remove(remainTask);
				// The non-Wi-Fi tip is shown only when a transfer starts.
				showNonWifiTipOnce();
				break;
			}
			case 16:{
				if (remainTask.getDownloadId() == 0) {
					new File(remainTask.getVideoFilePath()).deleteOnExit();
					String url = remainTask.getDownloadUrl();
					Uri uri = Uri.parse(url);
					String name = url.substring(url.lastIndexOf('/') + 1, url.length());

					com.lorrorex.courser.providers.DownloadManager.DownloadRequest request = new com.lorrorex.courser.providers.DownloadManager.DownloadRequest(uri);
					request.setShowRunningNotification(false);
					request.setDestinationInExternalPublicDir("/courser/.download/", name);
					request.setDescription("Just for test");
					
					remainTask.setDownloadId((int) downloadManager.enqueue(request));
				} else {
					int result = downloadManager.restartDownload(remainTask.getDownloadId());
					LogUtils.debug(logTag, "restartDownload result = " + result);
				}
				
				remainTask.setStatus(2);
				DownloadManager.remove(remainTask);
				showNonWifiTipOnce();
				break;
			}
		}
		
		// Requery picks up any newly enqueued id. Status 8 is posted as a list refresh whatever
		// happened above.
		cursor.requery();
		
		//refresh list
		EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
	}
	
	/**
	 * Intent extra holding one of the four action codes below. A missing extra reads as 0 and is
	 * ignored.
	 */
	public static final String EXTRA_KEY_DOWNLOAD_ACTION = "BUNDLE_KEY_DOWNLAD_ACTION";
	public static final int ACTION_ADD_TASK = 1000;
	public static final int ACTION_RESUME_TASK = 1001;
	public static final int ACTION_START_QUEUE = 1002;
	public static final int ACTION_PAUSE_ALL = 1003;

	/**
	 * Started service only; it does not support binding.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		try {
			// An IllegalArgumentException here, or from a missing column below, is caught and the
			// service is stopped.
			downloadManager = new com.lorrorex.courser.providers.DownloadManager(getContentResolver(),
					getPackageName());
			downloadManager.setAccessAllDownloads(false);
			com.lorrorex.courser.providers.DownloadManager.DownloadQuery baseQuery = new com.lorrorex.courser.providers.DownloadManager.DownloadQuery()
					.setOnlyIncludeVisibleInDownloadsUi(true);
			// A null cursor means there is nothing to observe, so the service stops itself.
			cursor = downloadManager.query(baseQuery);
	
			if (null != cursor) {
				cursor.registerContentObserver(observer);
				this.idColumn = cursor.getColumnIndexOrThrow("_id");
				this.statusColumn = cursor.getColumnIndexOrThrow("status");
				this.totalSizeColumn = cursor.getColumnIndexOrThrow("total_size");
				this.bytesSoFarColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
				this.reasonColumn = cursor.getColumnIndex("reason");
				//load download history
				DownloadManager.load();
			} else {
				stopSelf();
			}
		} catch (IllegalArgumentException e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
			stopSelf();
		}
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Closing the cursor first makes any late observer callback return at its isClosed check
		// while tasks are paused.
		if (cursor != null && !cursor.isClosed()) {
			cursor.unregisterContentObserver(observer);
			cursor.close();
		}
		pauseAllTasks();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or unready external storage is accepted without doing anything, still
		// returning START_STICKY.
		if(!DeviceUtils.isExternalStorageReady() || intent == null){
			return START_STICKY;
		}
		
		int action = intent.getIntExtra(EXTRA_KEY_DOWNLOAD_ACTION, 0);
		if(action == 0){
			return START_STICKY;
		}
		
		//ensure download path exists.
		File file = new File(StoragePaths.getDownloadDir());
		// Creates the download directory if missing. A plain file at that path is deleted and
		// replaced by a directory.
		if(!file.exists()){
			file.mkdirs();
		}else{
			if(!file.isDirectory()){
				file.delete();
				file.mkdirs();
			}
		}
		
		switch(action){
			case ACTION_ADD_TASK:
				// The threshold is 100 MiB, 104,857,600 bytes of DeviceUtils.getTotalStorageSize.
				// Below it, a system alert is shown once and the course is still queued as
				// waiting, and the method returns early.
				if (DeviceUtils.getTotalStorageSize() < 100 * 1024 * 1024) {
					//add waitting task
					if(sdFullDialog != null && sdFullDialog.isShowing()){
						
					}else{
						sdFullDialog = DialogUtils.showCustomAlertWithOptionalShow(this, "SD卡容量不足", "", null, false);
						sdFullDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					    sdFullDialog.show();
					}
					Course course = GlobalData.getInstance().getDownloadCourse();
					if(course != null){
						enqueueWaitingTask(course);
					}
					return START_STICKY;
				}else{
					showNonWifiTipOnce();
					Course course = GlobalData.getInstance().getDownloadCourse();
					if(course != null){
						addCourseTask(course);
					}
				}
				break;
			case ACTION_RESUME_TASK:
				// The task to toggle is handed over through GlobalData rather than the intent.
				DownloadInfo info = GlobalData.getInstance().getDownloadInfo();
				if(info != null){
					toggleTaskState(info);
				}
				break;
			case ACTION_START_QUEUE:
				// Same storage check as above, but nothing is restarted when it fails.
				if(DeviceUtils.getTotalStorageSize() < 100 * 1024 * 1024){
					if(sdFullDialog != null && sdFullDialog.isShowing()){
						
					}else{
						sdFullDialog = DialogUtils.showCustomAlertWithOptionalShow(this, "SD卡容量不足", "", null, false);
						sdFullDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					    sdFullDialog.show();
					}
					return START_STICKY;
				}else{
					showNonWifiTipOnce();
					restartPausedTasks();
				}
				break;
			case ACTION_PAUSE_ALL:
				pauseAllTasks();
				break;
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
