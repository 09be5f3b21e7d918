/*
 * Static helpers that turn dp and sp sizes into pixels using the application's display metrics.
 * They also parse numbers with a fallback value instead of an exception, and format millisecond
 * durations and byte counts as text.
 */
package com.lorrorex.courser.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lorrorex.courser.CourserApplication;

public class ConvertUtils {

    public static final int invalidValue = -1;

    /**
     * dp转像素，使用应用上下文的屏幕密度
     *
     * @param dpValue :dp值
     * @return 转换后的像素值
     */
    public static int dpToPx(Context context, int dpValue) {
        Context appContext = CourserApplication.getAppContext();
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        // Pixels are dp times densityDpi over 160, truncated: at 480 dpi, 10 dp gives 30 px.
        float density = dm.densityDpi;
        float scale = density / 160;
        int pxvalue = (int) (dpValue * scale);
        return pxvalue;
    }

    /**
     * 安全解析Int型
     *
     * @return 解析结果，解析异常时返回 invalidValue
     */
    public static int parseIntSafe(String value) {
        // Any string that fails to parse, including null, yields -1, so a real input of "-1"
        // cannot be told apart from a failure.
        int result = invalidValue;

        try {
            result = Integer.parseInt(value);

        } catch (NumberFormatException e) {
        }

        return result;
    }

    public static String formatDuration(int duration) {
        String result = "";
        // Input is in milliseconds and is split into whole hours, minutes and seconds. Hours
        // appear only when non-zero and are not padded, so 3725000 gives "1:02:05" and 65000 gives
        // "01:05".
        duration /= 1000;
        int hour = duration / 3600;
        int minute = (duration - hour * 3600) / 60;
        int second = duration - hour * 3600 - minute * 60;
        if (hour > 0) {
            result += hour + ":";
        }

        if (minute < 10) {
            result += "0" + minute + ":";
        } else {
            result += +minute + ":";
        }

        if (second < 10) {
            result += "0" + second;
        } else {
            result += second;
        }
        return result;
    }

    /**
     * Convert byte length as KB format, reserve 2 digits
     */
    public static String formatKb(long length) {
        // String.format uses the default locale, so the decimal separator can differ between
        // devices; 1536 bytes gives 1.50.
        return String.format("%.2f", length / 1024.0);
    }


    /**
     * Convert sp to pixel using scaled density
     */
    public static int spToPx(int pixel) {
        Context context = CourserApplication.getAppContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scaledDensity = metrics.scaledDensity;
        // Adding 0.5 before the cast rounds to the nearest pixel: scaled density 1.5 and 15 sp
        // give 23 px.
        return (int) (scaledDensity * pixel + 0.5f);
    }

    /**
     * 安全解析long型，解析异常时返回0
     */
    public static long parseLongSafe(String value) {
        // Unlike parseIntSafe, a failed parse falls back to 0.
        long result = 0;

        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }

        return result;
    }


    /**
     * Convert byte length as MB format, reserve 2 digits
     */
    public static String formatMb(long length) {
        return String.format("%.2f", length / 1024.0 / 1024.0);
    }

    /**
     * Convert byte length as KB format, reserve 0 digits
     */
    public static String formatKbShort(long length) {
        String result = "1KB";
        try {
            result = String.format("%d", length / 1024);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Convert byte length as MB format, reserve 0 digits
     */
    public static String formatMbShort(long length) {
        String result = "1M";
        try {
            // Integer division truncates, so anything under 1 MB gives "0" and 1.5 MB gives "1".
            result = String.format("%d", length / 1024 / 1024);
        } catch (Exception e) {

        }
        return result;
    }
}
