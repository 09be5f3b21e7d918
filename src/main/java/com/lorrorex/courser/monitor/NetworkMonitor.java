/*
 * Listens for Wi-Fi network state broadcasts and asks ActivityNavigator to run a download action,
 * passing one code when the network disconnects and another when it connects.
 */
package com.lorrorex.courser.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lorrorex.courser.view.ActivityNavigator;

/**
 * 监听网络状态
 */
public class NetworkMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and states other than CONNECTED and DISCONNECTED trigger
        // nothing.
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (ni.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                //网络断开,结束所有下载
                ActivityNavigator.startDownloadAction(context, 1003);

            } else if (ni.getState().equals(NetworkInfo.State.CONNECTED)) {//连接上后,自动开始下载
                ActivityNavigator.startDownloadAction(context, 1002);
            }
        }
    }
}
