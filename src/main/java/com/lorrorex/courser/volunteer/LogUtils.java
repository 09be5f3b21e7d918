/*
 * Wraps android.util.Log and Toast behind static methods. Each log method returns at once unless
 * the master switch is on, and then writes only when its own level flag is set. The toast methods
 * depend on the master switch alone. showSingleToast keeps one static toast slot shared by all
 * callers, so each new message replaces the one before it.
 */
package com.lorrorex.courser.volunteer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lorrorex.courser.guide.ApiConfig;

/**
 * 日志Log的工具类。辅助 Log 打印错误日志和 Toast
 *
 */
public class LogUtils {
    /**
     * Every method checks this master switch first; it is set to true, so log output depends only
     * on the per-level flags below.
     */
    private static final boolean ENABLED = true;

    /**
     * The level flags all copy ApiConfig.debugFlag when this class is initialised, so later
     * changes to that field are not seen here.
     */
    private static final boolean VERBOSE_ENABLED = ApiConfig.debugFlag;

    private static final boolean INFO_ENABLED = ApiConfig.debugFlag;

    private static final boolean DEBUG_ENABLED = ApiConfig.debugFlag;

    private static final boolean ERROR_ENABLED = ApiConfig.debugFlag;

    private static final boolean WARN_ENABLED = ApiConfig.debugFlag;

    /**
     * Only showSingleToast reads or writes this; toasts from showToast are never stored here, so
     * showSingleToast cannot cancel them.
     */
    private static Toast lastToast = null;

    public static void showToast(Context context, String msg) {
        if (!ENABLED) {
            return;
        }

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void logVerbose(String tag, String msg) {
        if (!ENABLED) {
            return;
        }
        if (VERBOSE_ENABLED) {
            Log.v(tag, msg);
        }
    }

    /**
     * 输出错误信息
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        if (!ENABLED) {
            return;
        }
        if (ERROR_ENABLED) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void showSingleToast(Context context, String msg) {
        if (!ENABLED) {
            return;
        }

        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void logInfo(String tag, String msg) {
        if (!ENABLED) {
            return;
        }
        if (INFO_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (!ENABLED) {
            return;
        }
        if (DEBUG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (!ENABLED) {
            return;
        }

        if (ERROR_ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (!ENABLED) {
            return;
        }
        if (WARN_ENABLED) {
            Log.w(tag, msg);
        }
    }
}
