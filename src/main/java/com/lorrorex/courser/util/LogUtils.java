/*
 * Wraps the platform Log calls at five levels. Every message is dropped while debugEnabled is
 * false, or when the tag or content is null or empty.
 */
package com.lorrorex.courser.util;

import android.text.TextUtils;
import android.util.Log;

import com.lorrorex.courser.guide.ApiConfig;

public class LogUtils {

    /**
     * Read from ApiConfig.debugFlag when the class loads. Because it is public and non-final, it
     * can be switched at run time to turn all five methods on or off.
     */
    public static boolean debugEnabled = ApiConfig.debugFlag;

    public static void error(String TAG, String content) {
        if (debugEnabled && (!TextUtils.isEmpty(TAG)) && (!TextUtils.isEmpty(content))) {
            Log.e(TAG, content);
        }
    }

    public static void warn(String TAG, String content) {
        if (debugEnabled && (!TextUtils.isEmpty(TAG)) && (!TextUtils.isEmpty(content))) {
            Log.w(TAG, content);
        }
    }

    public static void info(String TAG, String content) {
        if (debugEnabled && (!TextUtils.isEmpty(TAG)) && (!TextUtils.isEmpty(content))) {
            Log.i(TAG, content);
        }
    }

    public static void debug(String TAG, String content) {
        if (debugEnabled && (!TextUtils.isEmpty(TAG)) && (!TextUtils.isEmpty(content))) {
            Log.d(TAG, content);
        }
    }

    public static void verbose(String TAG, String content) {
        if (debugEnabled && (!TextUtils.isEmpty(TAG)) && (!TextUtils.isEmpty(content))) {
            Log.v(TAG, content);
        }
    }

}
