/*
 * Answers connectivity questions from what ConnectivityManager reports as the active network, all
 * read through getActiveNetwork. A missing manager or a missing active network therefore counts as
 * offline everywhere. The second name of each check simply calls the first, so both always agree.
 */
package com.lorrorex.courser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Random;

/**
 * Connectivity checks on the active network, and the boundary of multipart uploads.
 */
public class NetworkUtil {

    /**
     * One generator is shared by every createBoundary call, so each call draws a fresh value from
     * it.
     */
    private static final Random random = new Random();

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated like having no active network, so callers get null instead of
        // a crash.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    /**
     * "none" when offline, "wifi" on Wi-Fi, otherwise the mobile network's kind, such as "LTE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile networks report a subtype name. When that is empty, the broader type name is
        // returned instead.
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
    }

    /**
     * A new random boundary for one multipart body.
     */
    public static String createBoundary() {
        // Long.toHexString prints the value as unsigned with no leading zeros, so the suffix has 1
        // to 16 hex digits. For example, 255 gives "----FormBoundaryff".
        return "----FormBoundary" + Long.toHexString(random.nextLong());
    }
}
