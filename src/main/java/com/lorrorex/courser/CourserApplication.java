/*
 * Sets up the app process at start and exposes static helpers. onCreate stores the application
 * context and a main-thread Handler first, then starts networking, image loading, sharing, crash
 * reporting, push, analytics, Rong IM and an image disk cache, in that order. Push registration
 * runs only in the main process, and Rong IM setup runs in the main process or the "io.rong.push"
 * process. Screen size and channel are computed on first request and then cached in static fields.
 */
package com.lorrorex.courser;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lantemex.ImageCacheConfig;
import com.imagecache.ImageCacheManager;
import com.lorrorex.courser.analytics.AnalyticsTracker;
import com.lorrorex.courser.analytics.MultiAnalyticsTracker;
import com.lorrorex.courser.chat.message.RongChatManager;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ShareHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;

import java.util.List;

import org.apache.http.util.TextUtils;

public class CourserApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs. Every static getter, connectRongIM and initPush read it, so they
     * may only be used after onCreate.
     */
    private static Context appContext;
    /**
     * Created in onCreate with no explicit Looper, so it is bound to the looper of the thread
     * running onCreate, which is the main thread.
     */
    private static Handler mainHandler;
    private static String cachedChannel;
    private static AnalyticsTracker appDelegate;
    /**
     * A value of 0 means not yet measured; any non-positive value makes the getters measure again.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Finds the current process by matching its own pid against the running processes. For pid
     * 1234 it returns the name of the entry whose pid is 1234, or null when the list is null or
     * nothing matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager
                .getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * 连接融云服务
     *
     * @param token token
     */
    public static void connectRongIM(String token) {
        // Connects only in the main process, whose name equals the package name. If getProcessName
        // returns null, equals is false and no connection is made.
        if (appContext.getPackageName().equals(getProcessName(appContext.getApplicationContext()))) {
            // Each callback only logs when debugFlag is set, so the caller never learns whether
            // the connection succeeded.
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    if (ApiConfig.debugFlag) {
                        Log.d("LoginActivity", "--onTokenIncorrect");
                    }
                }

                @Override
                public void onSuccess(String userid) {
                    if (ApiConfig.debugFlag) {
                        Log.d("LoginActivity", "--onSuccess---" + userid);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if (ApiConfig.debugFlag) {
                        Log.d("LoginActivity", "--onError" + errorCode);
                    }
                }
            });
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getScreenWidth() {
        // A first call to either getter measures both dimensions at once.
        if (screenWidth > 0) {
            return screenWidth;
        } else {
            initScreenSize();
            return screenWidth;
        }
    }

    public static int getScreenHeight() {
        if (screenHeight > 0) {
            return screenHeight;
        } else {
            initScreenSize();
            return screenHeight;
        }
    }

    public static String getChannel() {
        // Refetched whenever the cached value is null or empty, so an empty result is requested
        // again on every call.
        if (TextUtils.isEmpty(cachedChannel)) {
            cachedChannel = CourserUtils.getDeviceIdWithPrefix(getAppContext());
        }
        return cachedChannel;
    }

    public static AnalyticsTracker getAppDelegate() {
        return appDelegate;
    }

    private static void initScreenSize() {
        WindowManager windowManager = (WindowManager) getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixels of the default display in its orientation at the moment of measuring. These
        // values are then kept and not refreshed.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void initLibraries() {
        RequestManager.init(this);
        ImageLoaderHelper.getInstance().init(this);
        initStatistics();
    }

    private void initStatistics() {
        ShareHelper.initPlatforms(ShareHelper.ShareChannel.All, getApplicationContext());
    }

    /**
     * Same pid lookup as getProcessName, but it also requires the name to equal the package name.
     * Returns false when the ActivityManager or the process list is unavailable.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = getPackageName();
            int myPid = android.os.Process.myPid();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";

    public static final String MI_PUSH_APP_ID_TEST = "YOUR_MI_PUSH_TEST_APP_ID";
    public static final String MI_PUSH_APP_KEY_TEST = "YOUR_MI_PUSH_TEST_APP_KEY";

    /**
     * Registration uses the test credentials when sandboxEnabled is set, and runs only in the main
     * process. The logging setup below runs in every process.
     */
    private void initPush() {
        if (isMainProcess()) {
            // 注册push服务
            if (ApiConfig.sandboxEnabled) {
                MiPushClient.registerPush(this, MI_PUSH_APP_ID_TEST, MI_PUSH_APP_KEY_TEST);
            } else {
                MiPushClient.registerPush(this, MI_PUSH_APP_ID, MI_PUSH_APP_KEY);
            }
        }

        if (ApiConfig.debugFlag) {
            //打开Log
            {
                // Sends push SDK log lines to LogUtils.debug under a fixed tag and ignores the
                // SDK's own tag.
                Logger.setLogger(this, new LoggerInterface() {

                    @Override
                    public void setTag(String tag) {
                        // ignore
                    }

                    @Override
                    public void log(String content, Throwable t) {
                        LogUtils.debug("CourserApplication", content);
                    }

                    @Override
                    public void log(String content) {
                        LogUtils.debug("CourserApplication", content);
                    }
                });
            }
        } else {
            //禁用本地日志
            Logger.disablePushFileLog(appContext);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the static getters and initPush read appContext.
        appContext = this;
        mainHandler = new Handler();


        // Crash reporting starts only when environment is non-zero.
        if (ApiConfig.environment != 0) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        initLibraries();

        initPush();
        appDelegate = new MultiAnalyticsTracker();
        appDelegate.init(this);

        // getProcessName is called once for each comparison. Any other process skips Rong setup
        // entirely.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))
                ) {
            try {
                RongPushClient.registerHWPush(this);
                RongIMClient.init(this);
                RongChatManager.init(CourserApplication.this);
                RongIMClient.registerMessageType(CustomizeMessage.class);
            } catch (AnnotationNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The disk cache directory is named after this class and placed under the app cache dir.
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and there is no alpha
        // channel.
        ImageCacheConfig cacheConfig = ImageCacheConfig.builder(this)
                .setEnabled(true)
                .setDiskCacheDir(this.getClass().getName())
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setBaseDirectory(getCacheDir())
                .setMaxDiskCacheSize(80).build();


        ImageCacheManager.getInstance().init(this, cacheConfig);
    }

    /**
     * This override and the two below only call the superclass and add no behaviour.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
