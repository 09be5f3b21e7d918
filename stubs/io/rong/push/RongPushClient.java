// Stand-in for RongCloud's push client: there is no Huawei push service here, so registration does nothing.
package io.rong.push;

import android.content.Context;

public class RongPushClient {
    public static void registerHWPush(Context context) {
    }
}
