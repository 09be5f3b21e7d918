package com.lorrorex.courser.guide;

import android.os.Build;

import com.lorrorex.courser.util.DeviceUtils;

/**
 * Brand and model of this device, as sent with playback feedback.
 */
public class DeviceInfo {

    public static final String BRAND = Build.BRAND;

    public static final String MODEL = DeviceUtils.getModel();
}
