/*
 * Watches package install and removal broadcasts. When one concerns a package on a fixed list of
 * five, it posts an empty PackageChangedEvent to the default EventBus. The static check depends
 * only on its arguments, so other code can apply the same test to an action and a data string.
 */
package com.lorrorex.courser.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrorex.courser.bean.PackageChangedEvent;
import com.lorrorex.courser.util.LogUtils;

import de.greenrobot.event.EventBus;

public class PackageChangedMonitor extends BroadcastReceiver {

	public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
	/**
	 * These hold the full data-string form (scheme, colon, package name), because getDataString
	 * returns the intent's data URI as text and the match is an exact string comparison.
	 */
	public static final String WECHAT_PACKAGE_URI = "package:com.tencent.mm";
	public static final String QQ_PACKAGE_URI = "package:com.tencent.mobileqq";
	private static final String QQ_LITE_PACKAGE_URI = "package:com.tencent.qqlite";
	private static final String WEIBO_PACKAGE_URI = "package:com.sina.weibo";
	private static final String WEIBO_G3_PACKAGE_URI = "package:com.sina.weibog3";
	
	private static final String TAG = "PackageChangedMonitor";
	 
	public static final String PACKAGE_SCHEME = "package";


	@Override
	public void onReceive(Context context, Intent intent) {
		if(context != null && intent != null) {
			String action = intent.getAction();
			String packageName = intent.getDataString();
            LogUtils.debug(TAG, "packageName=" + packageName);
            LogUtils.debug(TAG, "action=" + action);
			if(isMonitoredPackageChange(action, packageName)) {
				EventBus.getDefault().post(new PackageChangedEvent());
			}
		}
	}
	
	/**
	 * 是否是被检测到的包
	 */
	public static boolean isMonitoredPackageChange(String action, String packageName) {
		// Needs an add or remove action, then a non-empty data string, then an exact match to one
		// of the five URIs; an added package that is not on the list returns false.
		boolean monitor = (ACTION_PACKAGE_ADDED.equals(action) || ACTION_PACKAGE_REMOVED.equals(action));
		monitor = monitor && !TextUtils.isEmpty(packageName);
		if(monitor) {
			monitor = (WECHAT_PACKAGE_URI.equals(packageName) || (QQ_PACKAGE_URI.equals(packageName) 
					|| WEIBO_PACKAGE_URI.equals(packageName) 
					|| QQ_LITE_PACKAGE_URI.equals(packageName) || WEIBO_G3_PACKAGE_URI.equals(packageName)));
		}
		return monitor;
	}

}
