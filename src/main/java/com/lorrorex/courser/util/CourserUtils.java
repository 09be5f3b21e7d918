/*
 * Static helpers for the app: turning counts into 万/亿 text, pulling numeric ids out of URLs and
 * strings, building the device and client fields sent with requests, and choosing cache paths for
 * audio and images. They also start screens from non-activity contexts and query ActivityManager,
 * PackageManager and ConnectivityManager about app and device state. The class keeps no state of
 * its own; shared state lives in the GlobalData and SignInUser singletons, which startCourseMain
 * and updateAdminLabel write or read. Jump intents go through handleJumpAction, which takes a
 * trailing id from parseTrailingId and then calls startCourseMain, startLiveDetail or
 * startLoginActivity.
 */
package com.lorrorex.courser.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.courser.view.widget.DynamicWidthImageView;
import com.lorrorex.xshchkt.R;

import java.io.File;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourserUtils {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Intent action that handleJumpAction requires before it reads the JUMP_URL_KEY extra.
     */
    public static final String JUMP_ACTION = "com.lorrorex.courser.intent.action.JUMP";
    public static final String JUMP_URL_KEY = "jumpUrl";

    /**
     * Substrings searched for in the jump URL; VIDEO_TYPE is tested first, so a URL containing
     * both words goes to the course screen.
     */
    public static final String LIVE_TYPE = "live";
    public static final String VIDEO_TYPE = "video";

    /**
     * Divides by 10000 to express the value in 万, then rounds half-up to scale decimals: 12345 at
     * scale 1 gives 1.2345 and then 1.2, and 15000 at scale 0 gives 2.0. The BigDecimal is built
     * from the double, so rounding acts on its exact binary value. Any exception leaves the result
     * at 0.
     */
    public static double roundToScale(int valueWan, int scale) {
        double newVaue = 0;
        try {
            newVaue = new BigDecimal((double)valueWan / 10000).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newVaue;
    }

    // 解析得到subject_id
    public static int parseSubjectId(String url) {
        // -1 is returned when the URL is null, has no subject_id= marker, or the text after the
        // marker is not a plain integer.
        int subjectId = -1;
        if (url != null && url.indexOf("subject_id=") >= 0) {
            try {
                // Everything after the first "subject_id=" is parsed, so the marker must come
                // last. "...?subject_id=12" gives 12, while "...?subject_id=12&x=1" fails parseInt
                // and stays -1.
                String subjectIdStr = url.substring(url.indexOf("subject_id=")
                        + "subject_id=".length());
                subjectId = Integer.parseInt(subjectIdStr);
            } catch (Exception e) {

            }
        }
        return subjectId;
    }

    /**
     * Branches are tested from the largest bound down and the first match wins; the 万 branches
     * round up rather than to the nearest value.
     */
    public static String formatCount(int count) {
        String formatCount = null;
        // Above 99,990,000 the text is the fixed "1.1亿", whatever the real value.
        if (count > 99990000) {
            formatCount = "1.1亿";
        } else if (count > 1000000){
            // Whole 万 are rounded up on any remainder: 1,234,567 gives 123 + 1 = "124万", while
            // 2,000,000 gives exactly "200万".
            formatCount = (count / 10000 + (count % 10000 == 0 ? 0 : 1)) + "万";
        } else if (count >= 999000) {
            // Every count from 999,000 through 1,000,000 shows "100万".
            formatCount = "100万";
        } else if (count > 10000) {
            // subValue is the thousands digit within the 万 remainder, and the shown tenth is that
            // digit plus one. So 12,345 has subValue 2 and shows "1.3万", and 10,500 has subValue 0
            // and shows "1.1万".
            int subValue = (count % 10000) / 1000;
            // A thousands digit of 9 would make a tenth of 10, so it carries into the whole part:
            // 19,500 shows "2.0万".
            if (subValue == 9) {
                formatCount = (count / 10000 + 1) + ".0万";
            }else {
                formatCount = (count / 10000) + "." + (subValue == 0 ? 1 : subValue + 1) + "万";
            }
        } else if (count == 9999 || count == 10000) {
            formatCount = "1.0万";
        } else if (count >= 0){
            formatCount = String.valueOf(count);
        } else {
            formatCount = "0";
        }
        return formatCount;
    }

    /**
     * Builds a path for an .amr recording in an "audio" folder of the cache directory, creating
     * the folder if needed but not the file. getCacheDirPath ends with a separator, so "audio"
     * joins on directly.
     */
    public static String createAudioFilePath(Context context) {
        String parentPath = getCacheDirPath(context) + "audio";
        File dir = new File(parentPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // The name carries the current millis, e.g. "<cache>/audio/audio<millis>.amr"; two calls
        // within the same millisecond return the same path.
        String path = parentPath + File.separator + "audio" + System.currentTimeMillis() + ".amr";
        return path;
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null for a null context
     * or key, a missing key, or any lookup failure, which is swallowed. A value the manifest
     * stores as a number is not a String, so Bundle.getString yields null for it.
     */
    public static String getMetaDataString(Context context, String key) {
        String value = null;
        if (context == null || key == null) {
            return value;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo != null ? appInfo.metaData : null;
            value = bundle != null ? bundle.getString(key) : null;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Same scheme as createAudioFilePath, for a .jpg in an "image" folder.
     */
    public static String createImageFilePath(Context context) {
        String parentPath = getCacheDirPath(context) + "image";
        File dir = new File(parentPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        String path = parentPath + File.separator + "image" + System.currentTimeMillis() + ".jpg";
        return path;
    }

    /**
     * Adds the device and client fields to the given JsonObject itself, so the caller's object is
     * changed, then returns its JSON text; a null argument starts a fresh object. addProperty
     * replaces any existing property with the same name.
     */
    public static String buildCommonParams(JsonObject o, Context context) {
        JsonObject params;
        if (o != null) {
            params = o;
        } else {
            params = new JsonObject();
        }
        params.addProperty("imei", DeviceUtils.getDeviceId(context));
        params.addProperty("mac", DeviceUtils.getMacAddress(context));
        params.addProperty("os", "Android");
        params.addProperty("osversion", DeviceUtils.getOsVersion());
        params.addProperty("manufacturer", DeviceUtils.getManufacturer());
        params.addProperty("model", DeviceUtils.getModel());
        // tm is the current time in millis, so each call yields a different string.
        params.addProperty("tm", System.currentTimeMillis());
        // Screen size is read through the application context, while most other values use the
        // passed context.
        Point realScreenSize = DeviceUtils.getRealScreenSize(CourserApplication.getAppContext());
        // The smaller side comes first, so portrait 1080x1920 and landscape 1920x1080 both report
        // "1080x1920".
        params.addProperty("resolution", String.format(Locale.getDefault(), "%dx%d",
                Math.min(realScreenSize.x,  realScreenSize.y), Math.max(realScreenSize.x, realScreenSize.y)));
        params.addProperty("client", "Courser");
        params.addProperty("version", DeviceUtils.getAppVersionName(context));
        params.addProperty("channel", getChannelId(context));
        params.addProperty("push", "xiaomi");
        params.addProperty("did", DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        // bssid is added only when DeviceUtils returns a non-empty value, so the key may be
        // absent.
        String bssid = DeviceUtils.getBssid(context);
        if (!TextUtils.isEmpty(bssid)) {
            params.addProperty("bssid", bssid);
        }
        return params.toString();
    }

    /**
     * Serialises an image descriptor with url, height and width. putOpt skips a null url, leaving
     * that key out, and a JSONException leaves the empty string as the result.
     */
    public static String buildImageJson(String url, int width, int height) {
        String jsonResult = "";
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.putOpt("url", url);
            json.putOpt("height", height);
            json.putOpt("width", width);
            jsonResult = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * Same fields as buildCommonParams, as a string map without tm or bssid, always read through
     * the application context; each call builds a new HashMap.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put("imei", DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        commonParams.put("mac", DeviceUtils.getMacAddress(CourserApplication.getAppContext()));
        commonParams.put("os", "Android");
        commonParams.put("osversion", DeviceUtils.getOsVersion());
        commonParams.put("manufacturer", DeviceUtils.getManufacturer());
        commonParams.put("model", DeviceUtils.getModel());
        Point realScreenSize = DeviceUtils.getRealScreenSize(CourserApplication.getAppContext());
        commonParams.put("resolution", String.format(Locale.getDefault(),
                "%dx%d", Math.min(realScreenSize.x, realScreenSize.y), Math.max(realScreenSize.x, realScreenSize.y)));
        commonParams.put("client", "Courser");
        commonParams.put("version", DeviceUtils.getAppVersionName(CourserApplication.getAppContext()));
        commonParams.put("channel", getChannelId(CourserApplication.getAppContext()));
        commonParams.put("push", "xiaomi");
        commonParams.put("did",
                DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        return commonParams;
    }

    /**
     * Like getCommonParams, but with client "Zhiyuan" and no did entry.
     */
    public static Map<String, String> getZhiyuanParams() {
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put("imei", DeviceUtils.getDeviceId(CourserApplication.getAppContext()));
        commonParams.put("mac", DeviceUtils.getMacAddress(CourserApplication.getAppContext()));
        commonParams.put("os", "Android");
        commonParams.put("osversion", DeviceUtils.getOsVersion());
        commonParams.put("manufacturer", DeviceUtils.getManufacturer());
        commonParams.put("model", DeviceUtils.getModel());
        Point realScreenSize = DeviceUtils.getRealScreenSize(CourserApplication.getAppContext());
        commonParams.put("resolution", String.format(Locale.getDefault(),
                "%dx%d", Math.min(realScreenSize.x, realScreenSize.y), Math.max(realScreenSize.x, realScreenSize.y)));
        commonParams.put("client", "Zhiyuan");
        commonParams.put("version", DeviceUtils.getAppVersionName(CourserApplication.getAppContext()));
        commonParams.put("channel", getChannelId(CourserApplication.getAppContext()));
        commonParams.put("push", "xiaomi");
        return commonParams;
    }

    /**
     * Sets FLAG_FULLSCREEN on the window; exitFullScreen clears it again.
     */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears FLAG_FULLSCREEN by rewriting the window attributes, then also clears
     * FLAG_LAYOUT_NO_LIMITS.
     */
    public static void exitFullScreen(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(params);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Compares className exactly against the class names of running services. Only the first 30
     * entries from getRunningServices are checked, so a service beyond them reports false. Since
     * Android 8.0 this call lists only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, String className){
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);

        if(serviceList.size() <= 0){
            return isRunning;
        }

        for(int i = 0; i < serviceList.size(); i++){

            if( serviceList.get(i).service.getClassName().equals(className)){

                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * Launches through the application context; since that is not an activity,
     * FLAG_ACTIVITY_NEW_TASK is required. The skipFromPush extra is always true here.
     */
    public static void startLiveDetail(Context context, int liveId) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("liveId", liveId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("skipFromPush", true);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * The course reaches the next screen through the GlobalData singleton rather than the intent,
     * with start type reset to 0. Both values are written before the activity is started.
     */
    public static void startCourseMain(Context context, Course course) {
        GlobalData.getInstance().setSelectedCourse(course);
        GlobalData.getInstance().setStartType(0);
        Intent intent = new Intent(context, CourseMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("skipFromPush", true);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Shows or hides the admin badge for a chat-room profile. It is hidden for a null profile, a
     * non-admin, or while GlobalData reports a live session. A signed-in teacher sees "admin" on
     * their own profile and the other teacher's name otherwise. Anyone else sees it only when the
     * profile's teacher is in GlobalData's chat-room teacher list.
     */
    public static void updateAdminLabel(View adminContainer,
                                        TextView adminName, List<Teacher> teachers,
                                        UserProfile profile) {
        // Null views make the whole call a no-op.
        if (adminContainer == null || adminName == null) {
            return;
        }
        if (profile == null) {
            adminContainer.setVisibility(View.GONE);
        } else {
        	if (!profile.isAdmin() || GlobalData.getInstance().isLiving()) {
        	    adminContainer.setVisibility(View.GONE);
            } else if (SignInUser.getInstance().isTeacher()) {
                if (profile.teacher_id == SignInUser.getInstance().getTeacherId()) {
                    adminName.setText(R.string.chatroom_admin);
                } else {
                    // chatroom_other_teacher_admin is a format string whose placeholder is filled
                    // with the profile's teacher name.
                    adminName.setText(String.format(adminName.getContext()
                            .getResources()
                            .getString(R.string.chatroom_other_teacher_admin),
                            profile.teacher_name));
                }
                adminContainer.setVisibility(View.VISIBLE);
            } else if (containsTeacher(
                    GlobalData.getInstance().getChatroomTeacherList(),
                    profile.teacher_id)) {
                adminName.setText(R.string.chatroom_admin);
                adminContainer.setVisibility(View.VISIBLE);
            } else {
                adminContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when any non-null entry has the given teacher_id; a null or empty list gives false.
     */
    public static boolean containsTeacher(List<Teacher> teachers, int teacherId) {
        if (teachers == null || teachers.size() == 0) {
            return false;
        }
        for (Teacher teacher : teachers) {
            if (teacher != null && teacher.teacher_id == teacherId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts "android" in front of the DeviceUtils device id.
     */
    public static String getDeviceIdWithPrefix(Context context) {
        return "android" + DeviceUtils.getDeviceId(context);
    }

    /**
     * The channel comes from the TD_CHANNEL_ID manifest meta-data, or null if it is absent.
     */
    public static String getChannelId(Context context) {
        return getMetaDataString(context, "TD_CHANNEL_ID");
    }

    // check the SD card if it's removable
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        // before Gingerbread the card is assumed to be removable
        return true;
    }

    /**
     * External cache is chosen when storage is mounted or built in, but getExternalCacheDirCompat
     * returns null unless storage is mounted. The null check then falls back to internal cache, so
     * a built-in but unmounted volume still gets a usable path.
     */
    public static String getCacheDirPath(Context context) {
        boolean isExternalCacheAvailable = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable();

        File cacheDir = isExternalCacheAvailable ? getExternalCacheDirCompat(context)
                : context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        // The path always ends with a separator so callers can append names directly.
        return cacheDir.getPath() + File.separator;
    }

    /**
     * Get the external app cache directory.
     *
     * @param context
     *            The context to use
     * @return The external cache dir
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDirCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                return context.getExternalCacheDir();
            }
        }
        // Null when storage is not mounted or on releases before Froyo; getCacheDirPath handles
        // this by using the internal cache.
        return null;
    }

    /**
     * A null or empty name returns false. A NameNotFoundException means not installed, while any
     * other exception from PackageManager is counted as installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                context.getPackageManager().getPackageInfo(pkgName,
                        PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            } catch (Exception e) {
                installed = true;
            }
        }
        return installed;
    }

    public static boolean isFileExists(String filepath) {
        // A null or empty path gives false without touching the file system.
        return TextUtils.isEmpty(filepath) ? false : new File(filepath).exists();
    }

    public static int getDefaultAvatarBySex() {
        // Uses the signed-in user's sex; getDefaultAvatarRes maps 1 to the girl avatar and every
        // other value to the default avatar.
        return getDefaultAvatarRes(SignInUser.getInstance().getUserSex());
    }

    public static int getDefaultAvatarRes(int sex) {
        return sex == 1 ? R.drawable.defaultavatar_girl_xiaoming : R.drawable.defaultavatar_xiaoming;
    }

    /**
     * Matches localized subject names by substring, in fixed order, and the first hit wins, so a
     * name containing two subjects gets the earlier one's icon. Biology, unmatched names and null
     * keep the private-chat label.
     */
    public static int getSubjectIconRes(Context context, String subjectName) {
        int resId = R.drawable.label_chatroom_privatechat;
        if (subjectName != null) {
            if (subjectName.contains(context.getResources().getString(R.string.teacher_main_chemistry))) { // 化学
                resId = R.drawable.label_list_chemistry;
            } else if (subjectName.contains(context.getResources().getString(R.string.teacher_main_math))) { // 数学
                resId = R.drawable.label_list_math;
            } else if (subjectName.contains(context.getResources().getString(R.string.teacher_main_physical))) { // 物理
                resId = R.drawable.label_list_physical;
            } else if (subjectName.contains(context.getResources().getString(R.string.teacher_main_biology))) { // 生物
                // 生物保持默认图标
            } else if (subjectName.contains(context.getResources().getString(R.string.teacher_main_chinese))) { // 语文
                resId = R.drawable.label_list_chinese;
            } else if (subjectName.contains(context.getResources().getString(R.string.teacher_main_english))) { // 英语
                resId = R.drawable.label_list_english;
            }
        }
        return resId;
    }

    /**
     * Returns HashUtils.digest of the input. If the algorithm is unavailable the unhashed input is
     * returned instead, and the caller cannot tell which one it got.
     */
    public static String hashString(String password) {
        String hashPassword = null;
        try {
            hashPassword = HashUtils.digest(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hashPassword = password;
        }
        return hashPassword;
    }

    public static int getNoAvatarRes() {
        return R.drawable.noavatar;
    }

    /**
     * Splits on runs of non-digits and parses the last digit group. "video/12/34" gives 34, and
     * "id123abc" gives 123 because split drops trailing empty strings. A null or digit-free
     * string, or a number beyond int range, throws inside the try and gives -1.
     */
    public static int parseLastNumber(String sourceStr) {
        int result = -1;
        try {
            String[] ids = sourceStr.split("[\\D]+");
            String lastId = ids[ids.length - 1];
            // Guards an empty last piece, which leaves the result at -1.
            if (!TextUtils.isEmpty(lastId)) {
                result = Integer.parseInt(lastId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Private copy of parseLastNumber's logic, used by handleJumpAction.
     */
    private static int parseTrailingId(String sourceStr) {
        int result = -1;
        try {
            String[] ids = sourceStr.split("[\\D]+");
            String lastId = ids[ids.length - 1];
            if (!TextUtils.isEmpty(lastId)) {
                result = Integer.parseInt(lastId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String formatWan(int count) {
        // The count is rounded to tenths of a 万, so a carry moves into the whole 万. 12345
        // gives "1.2万", and 19500 gives "2.0万".
        long tenths = Math.round(count / 1000d);
        // The whole part can exceed one digit: 99,960 rounds to 100 tenths and gives "10.0万".
        return tenths / 10 + "."
                + tenths % 10 + "万";
    }

    /**
     * Counts below 10,000 print as digits, and counts from 10,000 up to 1亿 go through formatWan.
     */
    public static String formatNumberShort(int count) {
        String formatStr = null;
        if (count >= 100000000) {
            // From 1亿 up, the whole 亿 is followed by the 万 text of the remainder when that
            // remainder is at least 1万. 123,456,789 gives "1亿" + formatWan(23,456,789) =
            // "1亿2345.7万", while 100,005,000 has a remainder under 1万 and gives "1.0亿".
            int value = (int)Math.floor((double)count / 100000000);
            if (count % 100000000 >= 10000) {
                formatStr = value + "亿" + formatWan(count % 100000000);
            } else {
                formatStr = value + ".0亿";
            }
        } else if (count >= 10000) {
            formatStr = formatWan(count);
        } else {
            formatStr = String.valueOf(count);
        }
        return formatStr;
    }

    /**
     * Wi-Fi counts as fast. On mobile the subtype decides: the listed 2G types are slow and the
     * 3G, EHRPD, HSPA+ and LTE types are fast. An unlisted subtype, any other connection type or
     * no connected network gives false.
     */
    public static boolean isFastNetwork(Context context) {
        boolean isFast = false;

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isFast = true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                // 2G network type
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    isFast = false;
                    break;

                // EVDO_0 and EVDO_A fall through into the 3G cases, so they count as fast.
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    // 3G network type
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    isFast = true;
                    break;

                // 4G network type
                case TelephonyManager.NETWORK_TYPE_LTE:
                    isFast = true;
                    break;
                default:
                    isFast = false;
                }
            }
        }
        return isFast;
    }

    // jumpUrl 含 video 跳转到视频课程, 含 live 跳转到视频直播
    public static boolean handleJumpAction(Context context, Intent intent) {
        // Acts only on JUMP_ACTION intents with a non-empty jumpUrl that ends in a valid id. It
        // returns true when a screen was started, including the login screen for a user who is not
        // signed in on a live link. For example, ".../video/42" opens the course screen with
        // video_id 42.
        boolean handled = false;
        if (intent == null) {
            return handled;
        }
        if (intent.getAction().equals(JUMP_ACTION)) {
            LogUtils.debug("handJumpAction", "receive jump action");
            String jumpUrl = intent.getStringExtra(JUMP_URL_KEY);
            LogUtils.debug("handJumpAction", "jumpUrl = " + jumpUrl);
            if (!TextUtils.isEmpty(jumpUrl)) {
                // The id is the last digit group of the whole URL, so digits in a trailing query
                // parameter are taken instead of an earlier path id.
                int id = parseTrailingId(jumpUrl);
                if (id < 0) {
                    return false;
                }
                if (jumpUrl.contains(VIDEO_TYPE)) {
                    // 跳转到课程详情
                    Course course = new Course();
                    course.video_id = id;
                    LogUtils.debug("handJumpAction", "jump action: skip to course");
                    CourserUtils.startCourseMain(context, course);
                    handled = true;
                } else if (jumpUrl.contains(LIVE_TYPE)) {
                    // Live detail needs a signed-in user; otherwise the login screen opens and the
                    // action still counts as handled.
                    if (SignInUser.getInstance().isSignIn()) {
                        // 跳转到直播详情
                        LogUtils.debug("handJumpAction", "jump action: skip to live detail");
                        CourserUtils.startLiveDetail(context, id);
                    } else {
                        startLoginActivity(context);
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Falls back to the app_version_name string resource when the PackageManager lookup throws.
     */
    public static String getVersionName(Context context) {
        String version = null;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;

        } catch (Exception e) {
            version = context.getString(R.string.app_version_name);
        }

        return version;
    }

    /**
     * Returns the empty string when the package cannot be found.
     */
    public static String getAppPackageName(Context context){
        String packageName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packageName;
        }

        return packageName;
    }

    public static boolean isWechatInstalled(Context context) {
        // Delegates to isPackageInstalled, so any exception other than NameNotFoundException also
        // reads as installed.
        return isPackageInstalled(context,
                CourserUtils.WECHAT_PACKAGE);
    }

    // 当前任务中是否只剩一个Activity
    public static boolean isLastActivityInTask(Context context) {
        // Looks only at the top running task. The result is true when that task holds at most one
        // activity, and also when no task list is returned. Since Android 5.0 getRunningTasks only
        // reports the caller's own tasks.
        boolean isLast = true;
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null) {
            ActivityManager.RunningTaskInfo info = taskInfo.get(0);
            if (info != null) {
                isLast = info.numActivities <= 1;
            }
        }
        return isLast;
    }

    /**
     * True only when a process named exactly as the package has IMPORTANCE_FOREGROUND, so the
     * app's processes with other names are not considered.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
        am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info: appProcesses) {
                if (info.processName.equals(packageName)
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan without the importance test: any process named as the package counts.
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info: appProcesses) {
                if (info.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the full class name of the top task's top activity with className; false when no
     * task list is returned.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String cmpNameTemp = null;
        if(taskInfo != null){
            cmpNameTemp = taskInfo.get(0).topActivity.getClassName();
        }
        return cmpNameTemp == null ? false : cmpNameTemp.equals(className);
    }

    /**
     * 将本应用正在运行的任务切换到前台
     */
    public static boolean bringAppToFront(Context context) {
        // Finds the first of up to 20 running tasks whose top activity belongs to this package. It
        // relaunches that activity class with a launcher-style intent, where REORDER_TO_FRONT
        // brings an existing instance forward instead of creating a new one. Returns false when no
        // such task is found.
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getPackageName();

        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(20);
        for(int i=0;i<list.size();i++) {
            if(packageName.equals(list.get(i).topActivity.getPackageName())) {
                String runningActivity = list.get(i).topActivity.getClassName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = null;
                try {
                    cn = new ComponentName(context, Class.forName(runningActivity));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Dispatches a down and then an up event with the same timestamp straight to the view, so it
     * handles them as one virtual keyboard key press without passing through the input system.
     */
    public static void sendKeyPress(EditText targetView, int keyCode) {
        long eventTime  = SystemClock.uptimeMillis();
        targetView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD));
        targetView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD));
    }

    /**
     * Opens the login screen with typeKey 1 and skipFromPush. NEW_TASK is needed because the
     * launch goes through the application context.
     */
    public static void startLoginActivity(Context context) {
        Intent loginIntent = new Intent(context, RegisterAndLoginActivity.class);
        loginIntent.putExtra("typeKey", 1);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("skipFromPush", true);
        context.getApplicationContext().startActivity(loginIntent);
    }

    /**
     * True when both lists have the same size and each element of the first equals the element at
     * the same position in the second.
     */
    public static boolean listsEqual(List list1, List list2) {
        boolean result = false;
        if (list1.size() != list2.size())
            return result;
        result = true;
        for(int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Sizes the ListView to the sum of all item heights plus the dividers between items, so every
     * row shows without inner scrolling. For example, 3 items of 100px with 2px dividers give 304.
     * Each row view is created from the adapter once per call.
     */
    public static void fixListViewHeight(ListView listView) {
        if(listView == null) return;

        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static void setImageHeightRatio(DynamicHeightImageView imageView, float ratioWidth,
                                           float ratioHeight, float defaultValue) {
        if (imageView == null) {
            return;
        }
        // The height-to-width ratio is ratioHeight / ratioWidth: 640 by 360 gives 0.5625. A
        // non-positive width, or a ratio of at most 0.01, uses defaultValue.
        float ratio = ratioWidth > 0 ? ratioHeight / ratioWidth : 0;
        if(ratio <= 0.01f){
            ratio = defaultValue;
        }
        imageView.setHeightRatio(ratio);
    }

    public static void setImageWidthRatio(DynamicWidthImageView imageView, float ratioWidth,
                                          float ratioHeight, float defaultValue, float maxRatio) {
        if (imageView == null) {
            return;
        }
        // The width-to-height ratio is capped at maxRatio, so 1200 by 300 with maxRatio 3 gives 4,
        // capped to 3. The default is applied after the cap, so maxRatio does not limit it.
        float ratio = ratioHeight > 0 ? ratioWidth / ratioHeight : 0;
        if(ratio > maxRatio){
            ratio = maxRatio;
        }
        if(ratio <= 0.01f){
            ratio = defaultValue;
        }
        imageView.setWidthRatio(ratio);
    }

}
