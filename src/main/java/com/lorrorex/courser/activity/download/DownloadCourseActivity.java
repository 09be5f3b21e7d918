/*
 * Hosts the downloading fragment and a storage line that shows the download directory's size and
 * the device's total storage, filled into a string resource template. onCreate runs storageUpdater
 * once on a single-thread executor. It measures on the worker thread, then posts the text update
 * to a Handler on the main thread. The activity also registers with EventBus. Each
 * DownloadCacheEvent either rewrites and shows the line from values carried in the event, or hides
 * it. onDestroy unregisters and shuts down the executor. The back key goes to the fragment first.
 */
package com.lorrorex.courser.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.bean.DownloadCacheEvent;
import com.lorrorex.courser.fragment.download.DownloadingFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadCourseActivity extends BaseActivity {
	private BaseFragment fragment;
	private TextView storageSpaceView;
	private String storageSpaceTitle;

	/**
	 * Created in a field initializer during construction on the main thread, so its posts run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	// Computes the storage figures off the main thread, then shows them on it
	private Runnable storageUpdater = new Runnable() {

		@Override
		public void run() {
			// Walking the download directory can take a while, which is why this runs on the
			// executor rather than in onCreate.
			final String size = FileUtils.getFormattedDirSize(StoragePaths.getDownloadDir());
			final long availableMemorySize = DeviceUtils.getTotalStorageSize();

			handler.post(new Runnable() {

				@Override
				public void run() {
					// The template takes two arguments in this order: the formatted directory
					// size, then the formatted total storage.
					storageSpaceView.setText(String.format(storageSpaceTitle, size, FileUtils.formatSize(availableMemorySize)));
				}
			});
		}
	};

	private ExecutorService executor;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.activity_fragment_download_layout);

		fragment = new DownloadingFragment();
		EventBus.getDefault().register(this);

		// The view must be found before the executor starts, because the posted update writes to
		// it.
		storageSpaceView = (TextView) findViewById(R.id.downloadfragment_storage_space_textview);

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();

		// The template is loaded before the task is submitted, since the runnable reads
		// storageSpaceTitle.
		storageSpaceTitle = getResources().getString(R.string.download_course_storage_space_title);

		executor = Executors.newSingleThreadExecutor();
		executor.execute(storageUpdater);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// shutdown refuses new tasks but does not interrupt a measurement already running.
		executor.shutdown();
	}

	/**
	 * EventBus finds this handler by its onEvent name. The visible branch posts to the view's
	 * queue, so the text and visibility change run on the UI thread. The hide branch changes
	 * visibility on the calling thread.
	 */
	public void onEvent(final DownloadCacheEvent event) {
		if (event != null) {
			if (event.isVisibility()) {
				storageSpaceView.post(new Runnable() {
					@Override
					public void run() {
						storageSpaceView.setText(String.format(event.getSpaceTitle(), event.getSize(), FileUtils.formatSize(event.getAvailableMemorySize())));
						storageSpaceView.setVisibility(View.VISIBLE);
					}
				});

			}
			else {
				storageSpaceView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment sees the key first, and default back handling still follows.
			fragment.handleBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

}
