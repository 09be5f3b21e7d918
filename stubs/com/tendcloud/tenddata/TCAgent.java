// Stand-in for TalkingData analytics (TCAgent): there is no analytics service here, so nothing is recorded.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON;

    public static void init(Context context) {
    }

    /**
     * Ignores the flag: unlike TalkingData, no handler is installed to report uncaught exceptions.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map map) {
    }

    public static void onError(Context context, Throwable throwable) {
    }
}
