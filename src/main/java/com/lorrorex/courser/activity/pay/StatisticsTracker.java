package com.lorrorex.courser.activity.pay;

import com.lorrorex.courser.CourserApplication;

/**
 * The pay screens' events, sent to the app's analytics tracker.
 */
public class StatisticsTracker {

    public static void onEvent(String name) {
        CourserApplication.getAppDelegate().onEvent(name);
    }
}
