/*
 * Hosts a VideoPlayView with a title row and a back button. The player is sized to 16:9 of the
 * screen width in portrait and fills its parent in landscape. Video info can be given through
 * setVideoInfo before or after the view exists, and initViews or setVideoInfo then reinitializes
 * the player. Screen changes and back clicks are passed to a VideoPlayCallback set by the host,
 * and onBackPressed chooses between leaving full screen and destroying the player. While the
 * fragment is resumed, a receiver for call broadcasts pauses playback when the phone rings.
 */
package com.lorrorex.courser.fragment.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.player.VideoPlayView;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class VideoPlayFragment extends BaseFragment {

	private VideoPlayView playView;
	private TextView titleView;
	private View titleContainer;
	private View backContainer;
	
	private String coverUrl;
	private String videoUrl;
	private String videoTitle;
	/**
	 * Optional: both places that use it check it for null, so the fragment works without one.
	 */
	private VideoPlayCallback callback;
	/**
	 * Tracks whether callReceiver is registered, so register and unregister each take effect once
	 * per resume/pause pair.
	 */
	private boolean receiverRegistered;
	
	private void initViews(ViewGroup rootView) {
		titleContainer = rootView.findViewById(R.id.video_title_container);
		backContainer = rootView.findViewById(R.id.video_back_container);
		// The callback hears of the back click before the player is paused and destroyed.
		backContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onBackClick();
				}
				playView.onPause();
				playView.onDestroy();
			}
		});
		titleView = (TextView) rootView.findViewById(R.id.video_title);
		titleView.setText(videoTitle);

		playView = (VideoPlayView) rootView
				.findViewById(R.id.video_videoplayview);
		// Sized before any video loads, so the portrait layout starts at 16:9.
		adjustPlayerHeight();
		playView.setOnScreenChangedListener(new VideoPlayView.OnScreenChangedListener() {
			@Override
			public void onScreenChanged(boolean isFullScreen) {
				if(null != callback){
					callback.onScreenChanged(isFullScreen);
				}
			}
		});
		playView.setOnBarVisibleChangedListener(barVisibleListener);
		
		// Loads only when setVideoInfo ran before the view was created; otherwise setVideoInfo
		// loads the player later.
		if(!TextUtils.isEmpty(videoUrl)){
			playView.reinitialize(videoUrl, true, coverUrl, videoTitle);
		}
	}
	
	private VideoPlayView.OnBarVisibleChangedListener barVisibleListener = 
			new VideoPlayView.OnBarVisibleChangedListener() {
				@Override
				public void onBarVisibleChanged(int visibility) {
					// The title row follows the player's control bar, so hiding the bar also hides
					// the title; onBackPressed reads this visibility.
					titleContainer.setVisibility(visibility);
				}
			};

	private void adjustPlayerHeight() {
		// 16:9 player height based on the screen width
		int height = (int) (CourserApplication.getScreenWidth() * 0.5625);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayoutParams.topMargin = 0;
		playView.setLayoutParams(relativeLayoutParams);
	}
	
	private synchronized void registerCallReceiver(){
		// The flag keeps a repeated onResume from registering the same receiver twice;
		// synchronized keeps the check and the set together.
		if(!receiverRegistered){
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_NEW_OUTGOING_CALL);
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			getHostActivity().registerReceiver(callReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	private synchronized void unregisterCallReceiver() {
		// Skips when nothing is registered, because unregistering an unknown receiver throws
		// IllegalArgumentException.
		if (callReceiver != null && receiverRegistered) {
			getHostActivity().unregisterReceiver(callReceiver);
			receiverRegistered = false;
		}
	}
	
	private void exitFullScreen(){
		// Nothing changes if the host is gone or finishing. Otherwise the full-screen and
		// no-limits window flags are cleared and portrait is requested.
		if (getHostActivity() != null
				&& !getHostActivity().isFinishing()) {
			WindowManager.LayoutParams attrs = getHostActivity()
					.getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getHostActivity().getWindow().setAttributes(attrs);
			getHostActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getHostActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void setCallback(VideoPlayCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Stores the info and, when the views already exist, updates the title and reloads the player
	 * at once.
	 */
	public void setVideoInfo(String videoUrl, String coverUrl, String videoTitle){
		this.coverUrl = coverUrl;
		this.videoUrl = videoUrl;
		this.videoTitle = videoTitle;
		if(titleView != null){
			titleView.setText(this.videoTitle);
		}
		if(playView != null){
			playView.reinitialize(this.videoUrl, true, this.coverUrl, this.videoTitle);
		}
	}

	public static interface VideoPlayCallback{
		
		void onScreenChanged(boolean isFullScreen);
		
		void onBackClick();
		
		void onPlayerClose();
	}
	
	/**
	 * Needs the view to exist, since titleView and playView are used without null checks.
	 */
	public void resetPlayer(){
		titleView.setText("");
		playView.onPause();
		playView.onDestroy();
	}
	
	public boolean onBackPressed(){
		boolean isPressedPlayerBack = false;
		// A GONE title row is taken as full screen, so back leaves full screen and returns true.
		// Otherwise the player is destroyed and false is returned.
		if(titleContainer.getVisibility() == View.GONE){
			isPressedPlayerBack = true;
			exitFullScreen();
		}else{
			isPressedPlayerBack = false;
			playView.onDestroy();
		}
		return isPressedPlayerBack;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Landscape stretches the player over its parent and hides the title row. Portrait
			// restores the 16:9 height and shows the title. Other orientations change nothing, and
			// exceptions are printed only when LogUtils.debugEnabled is set.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				playView.setLayoutParams(relativeLayoutParams);
				playView.setFullScreen(true);
				titleContainer.setVisibility(View.GONE);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				adjustPlayerHeight();
				playView.setFullScreen(false);
				titleContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_video_videoplayfragment, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		playView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Any pending toast is cancelled, and the call receiver is unregistered so it does not
		// stay registered while the fragment is paused.
		playView.onPause();
		ToastUtil.getInstance().cancel();
		unregisterCallReceiver();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		playView.onResume();
		// Registered on each resume, pairing with the unregister in onPause.
		registerCallReceiver();
	}
	
	// pauses playback when an incoming call rings
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reads the current call state rather than the broadcast's extras. Only RINGING pauses
			// playback, and IDLE does not resume it.
			int state = telephonyManager.getCallState();
			switch (state) { 
				case TelephonyManager.CALL_STATE_IDLE:
					break; 
				case TelephonyManager.CALL_STATE_RINGING:
					playView.onPause();
					break; 
			} 
		}
	};
}
