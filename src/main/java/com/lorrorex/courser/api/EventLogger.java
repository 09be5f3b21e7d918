/*
 * Sends tracking requests built from the log endpoint. The two shorter overloads delegate to the
 * full one with a null value and sid inclusion turned on. The full method formats the key, appends
 * an optional value and the session id, then hands the URL to RequestHelper without waiting for a
 * result.
 */
package com.lorrorex.courser.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorrorex.courser.model.SignInUser;

public class EventLogger {

    // Push type.
    public static final String pushType = "push";
    // Anchor type.
    public static final String anchorType = "anchor";
    // Banner type.
    public static final String bannerType = "banner";
    // Download type.
    public static final String downloadType = "download";
    // Chat type.
    public static final String chatType = "chat";


    public static void logEvent(Context context, String key) {
        logEvent(context, key, null);
    }

    public static void logEvent(Context context, String key, String value) {
        logEvent(context, key, value, true);
    }

    /**
     * When withSid is true nothing is sent unless a user is signed in; when false, the request is
     * always handed to RequestHelper. A null key becomes empty, and value is appended unencoded,
     * so key k, value v and sid s give log?key=k&value=v&sid=s.
     */
    public static void logEvent(Context context, String key, String value, boolean withSid) {
        if (!withSid || SignInUser.getInstance().isSignIn()) {
            String url = String.format(ApiUrls.logUrl, key == null ? "" : key);
            if (!TextUtils.isEmpty(value)){
                url = url + "&value=" + value;
            }
            RequestHelper.sendRequest(
                    withSid? url + "&sid=" + SignInUser.getInstance().getSessionId() : url, context);
        }
    }

}
