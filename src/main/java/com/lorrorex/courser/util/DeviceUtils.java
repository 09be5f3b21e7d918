/*
 * Static helpers that query the device through Android system services, files under /sys and
 * /system, and reflection on platform classes. They cover display size and dp/px conversion,
 * identifiers (telephony ID, a generated ID kept as a file name on external storage, Android ID,
 * MAC, serial number, SD card CID, BSSID), network addresses, CPU count, storage size, AVC decoder
 * support, screen state and system UI flags. Most getters catch their exceptions and return "",
 * null or a fixed default rather than throwing. getDeviceId is the only method that writes state:
 * it can create a directory and file on external storage and store the ID in CommonPrefs.
 */
package com.lorrorex.courser.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.xshchkt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * General helper class for device-specific utilities. 设备相关工具类
 */

public final class DeviceUtils {
    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. density
     * 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
     */
    public static int dpToPx(Context ctx, float dp) {
        return (int) (ctx.getResources().getDisplayMetrics().density * dp
                + 0.5f);
    }

    /**
     * Same rounding in reverse, e.g. 21 px at density 2.0 gives 10.5 + 0.5 = 11.
     */
    public static int pxToDp(Context ctx, float px) {
        return (int) (px / ctx.getResources().getDisplayMetrics().density
                + 0.5f);
    }

    /**
     * 能够获取到的设备号 优先级如下： 1、IMEI 2、MEID或者 ESN 3、自定义的随机串，
     * 能够尽可能保证同一台设备在不同版本获取的ID一致 保证不同用户不冲突 4、其他情况下，ID为unknownandroiddevice
     */
    public synchronized static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // If the default telephony service gives no ID, a second lookup uses that service name
            // with "1" appended; an unknown name returns null, leaving id null.
            if (tm == null || TextUtils.isEmpty(tm.getDeviceId())) {
                tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE + "1");
            }
            if (tm != null) {
                id = tm.getDeviceId();
            } 
            // The literal text "null" is treated the same as a missing ID.
            if (TextUtils.isEmpty(id) || "null".equalsIgnoreCase(id)) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath()
                            + "/courser/user";
                    File pathFile = new File(path);
                    // A file already in <external storage>/courser/user means an ID was generated
                    // earlier, so its name is returned. This keeps the ID stable across calls for
                    // as long as the file remains. With several files, the first one listFiles
                    // returns is used.
                    if (pathFile.exists() && pathFile.isDirectory() && pathFile.listFiles()!=null && pathFile.listFiles().length > 0) {
                        id = pathFile.listFiles()[0].getName();
                    } else {
                        // A new ID joins the Android ID, the current millis and a random number
                        // below 10,000,000, then URL-encodes the result so it can be used as a
                        // file name.
                        id = URLEncoder.encode(
                                DeviceUtils.getAndroidId(context)
                                        + System.currentTimeMillis()
                                        + (int) (Math.random() * 10000000),
                                "utf-8");
                        // Both branches create the marker file and save the ID in CommonPrefs; the
                        // second one first creates the missing directory.
                        if (pathFile.exists()) {
                            new File(path + "/" + id).createNewFile();
                            CommonPrefs.getInstance(context).setDeviceId(id);
                        } else {
                            pathFile.mkdirs();
                            new File(path + "/" + id).createNewFile();
                            CommonPrefs.getInstance(context).setDeviceId(id);
                        }
                    }
                } else {
                    // Without mounted external storage no ID can be stored, so this fixed value is
                    // returned.
                    id = "unknownandroiddevice";
                }
            }
        } catch (Exception e) {
            // Only an empty ID is replaced. An ID generated before a failure, such as
            // createNewFile throwing, is still returned even though its file may not exist.
            if (TextUtils.isEmpty(id)) {
                id = "unknownandroiddevice";
            }
        }
        return id;
    }

    /**
     * Being static synchronized, this shares the class lock with getDeviceId, getSimSerial and
     * getSdCardCid.
     */
    public synchronized static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                final WifiInfo winfo = wifi.getConnectionInfo();
                if (winfo != null && winfo.getMacAddress() != null) {
                    return winfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null here, while a null context gives "".
        return null;
    }

    public static Point getScreenSize(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 通过 android.os.SystemProperties 读取 ro.serialno
     */
    public static String getSerialNumber() {
        // Calls the hidden static android.os.SystemProperties.get through reflection, so the
        // receiver passed to invoke is ignored. Any failure leaves serial null.
        String serial = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            serial = (String) systemProperties.getMethod("get", String.class)
                    .invoke(systemProperties, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    public static Point getRealScreenSize(Context ctx) {
        final WindowManager manager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = null;

        Point size = new Point();
        // On API 17+ getRealSize includes areas such as the navigation bar; older versions fall
        // back to getSize, which excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display = manager.getDefaultDisplay();
            display.getRealSize(size);
        } else {
            display = manager.getDefaultDisplay();
            display.getSize(size);
        }
        
        return size;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @describe:is sd card ready , if ready can use.
     */
    public static boolean isExternalStorageReady() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Flags are added by API level, with 16+ adding layout and fullscreen flags and 19+ adding
     * sticky immersive mode. They replace any flags the view had before.
     */
    public static void setImmersiveMode(final View view) {
        // The flags you will always want to be applied are these ...
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // ... and these for 16 or greater
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // ... and this one for 19 or greater
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // This updates the system ui visibility flags with the ones specified
        // above
        view.setSystemUiVisibility(flags);
    }

    public static void clearSystemUiFlags(View view) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so every flag set by setImmersiveMode is cleared.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        view.setSystemUiVisibility(flags);
    }

    
    public static synchronized String getSdCardCid() {
        String cid = null;
        try {
            String path = null;
            // Tries /sys/block/mmcblk0, 1 and 2 in order; each of the three branches builds the
            // same pattern with its index. The first device whose cid file yields a non-empty line
            // wins.
            for (int i = 0; i < 3; i++) {
                if (i == 0)
                    path = "/sys/block/mmcblk" + i;
                if (i == 1)
                    path = "/sys/block/mmcblk" + i;
                if (i == 2)
                    path = "/sys/block/mmcblk" + i;

                File file = new File(path);

                if (file.exists() && file.isDirectory()) {
                    // Runs cat in a child process and reads only the first line of its output.
                    Process process = Runtime.getRuntime().exec(
                            "cat " + path + "/device/cid");
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));

                    try {
                        cid = bufferedReader.readLine();
                    } finally {
                        // The process and reader are released even if readLine throws.
                        process.destroy();
                        bufferedReader.close();
                    }

                    if (!TextUtils.isEmpty(cid)) {
                        return cid;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address found on any interface, which may be
                    // IPv4 or IPv6, in the order NetworkInterface enumerates them. Any failure or
                    // no match gives "".
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取sim卡的串号
     * 
     * @param context
     */
    public synchronized static String getSimSerial(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony manager is used without a null check, and the serial may itself be null.
        return tm.getSimSerialNumber();
    }

    public static String getBssid(Context context) {
        if (context == null) {
            return null;
        }
        String bssid = null;
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        final WifiInfo winfo = wifi.getConnectionInfo();
        if (winfo != null) {
            bssid = winfo.getBSSID();
        }
        return bssid;
    }

    /**
     * 获取cpu的数量
     * 
     * @return 核心数
     */
    public static int getCpuCount() {
        int cpuCount = 1;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // "cpu[0-9]" matches only cpu0 to cpu9, so entries such as cpufreq and cpuidle
                    // are excluded and the count never exceeds 10. It stays 1 if listing fails.
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            // Return the number of cores (virtual CPU devices)
            if (files != null) {
                cpuCount = files.length;
            }
        } catch (Exception e) {
        }
        return cpuCount;
    }

    /**
     * 获取wifi的IP地址
     * 
     * @param context
     */
    public static String getWifiIp(Context context) {
        String ip = "";
        try {
            final WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wInfo = wifi.getConnectionInfo();
            // WifiInfo holds the IP as an int, which Formatter turns into dotted text. Any
            // exception leaves ip as "".
            ip = Formatter.formatIpAddress(wInfo.getIpAddress());
        } catch (final Exception ex) {
            ;
        }
        return ip;
    }

    /** 获取当前版本号 */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version name comes from the app's string resource
            // instead.
            versionName = context.getResources()
                    .getString(R.string.app_version_name);
        }
        return versionName;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * @param context
     */
    public static int getScreenOffTimeout(Context context) {
        // 15000 ms is returned when the screen_off_timeout setting is missing; only that exception
        // is caught.
        int timeout = 15000;
        try {
            ContentResolver cr = context.getContentResolver();
            timeout = Settings.System.getInt(cr, "screen_off_timeout");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return timeout;
    }

    public static long getTotalStorageSize() {
        long memorySize = 0;
        if (DeviceUtils.isExternalStorageMounted()) {
            try {
                // 获取sdcards的路径：内置的和外置的
                StorageManager sm = (StorageManager) CourserApplication.getAppContext()
                        .getSystemService(Context.STORAGE_SERVICE); 
                // getVolumePaths is a hidden StorageManager method, reached by reflection, that
                // lists internal and external volumes. The loop keeps the largest available (free)
                // size, not the total capacity.
                Method m = sm.getClass().getMethod("getVolumePaths");  
                String[] paths = (String[]) m.invoke(sm); 
                for(String path : paths) {
                    StatFs fs = new StatFs(path);

                    // 获取sdcard上每个block的size
                    long blockSize = fs.getBlockSize();
                    // 获取可供程序使用的Block数量
                    long blockavailable = fs.getAvailableBlocks();
                    // Example: 4096-byte blocks times 1,000,000 available blocks gives
                    // 4,096,000,000 bytes; both are long, so large volumes do not overflow int.
                    long sd_size = blockSize * blockavailable ;
                    if(sd_size > memorySize) {
                        memorySize = sd_size;//选择容量最大的
                    }
                }
            } catch(Exception e) {
                // Any failure, including the reflection, falls back to the primary external
                // storage's free bytes and replaces any partial maximum.
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getAvailableBlocks();
                memorySize = blockSize * blockCount;
            }
            LogUtils.info("memorySize", FileUtils.formatSize(memorySize));
        }
        return memorySize;
    }

    public static boolean supportsAvcDecoder() {
        File file = new File("/system/etc/media_codecs.xml");
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (Exception e) {
            /* ignored */
        }
        // A missing or unreadable codec list means no AVC decoder is reported.
        if (fin == null)
            return false;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser xpp = pullParserFactory.newPullParser();
            xpp.setInput(fin, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Attribute 0 is read as the codec name. A match needs an "OMX." name
                    // containing "decoder" in any case, not starting with "OMX.google.", plus a
                    // later attribute on the same tag equal to "video/avc". Nested elements are
                    // not inspected.
                    if ("MediaCodec".equals(name)) {
                        String codecName = xpp.getAttributeValue(0);
                        if (codecName.startsWith("OMX.")
                                && codecName.toLowerCase().contains(
                                        "decoder")
                                && !codecName.startsWith("OMX.google.")) {
                            for (int j = 1; j < xpp.getAttributeCount(); j++) {
                                if ("video/avc".equals(xpp
                                        .getAttributeValue(j))) {
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                eventType = xpp.next();
            } /* while */
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Runs on every exit, including the early return true, so the stream is always
                // closed.
                fin.close();
            } catch (IOException e) {
                /* ignored */
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        // Uses the deprecated PowerManager.isScreenOn, hence the annotation.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .isScreenOn();
    }

    public static String getStorageRootPath(Context cxt) {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            // Falls back to the app's private data directory, e.g. /data/data/<package>.
            return Environment.getDataDirectory().getAbsolutePath() + "/data/"
                    + cxt.getPackageName();
        }
    }

    public static String getExternalStoragePath(Context mContext) {
        // The context is not used, and the mount state is not checked.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
