// Stand-in for the Xiaomi push SDK: there is no Xiaomi push service here, so nothing registers and no push arrives from outside.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface logger) {
    }

    public static void disablePushFileLog(Context context) {
    }
}
