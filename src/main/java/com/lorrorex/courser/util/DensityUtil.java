package com.lorrorex.courser.util;

import android.content.Context;

/**
 * Converts dp to pixels for the screen of the given context, and reads the screen size in pixels.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel, as DeviceUtils.dpToPx does.
     */
    public static int dpToPx(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Not rounded.
     */
    public static float dpToPxFloat(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
