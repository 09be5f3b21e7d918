// Stand-in for the Xiaomi push SDK: there is no Xiaomi push service here, so nothing registers and no push arrives from outside.
// The receiver still takes a push sent to it as a broadcast: the string extra "content" is a pushed message
// (onReceiveMessage); otherwise the extras "command" (string), "command_arguments" (string list) and
// "result_code" (long, 0 = success) are a command result (onCommandResult).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("content")) {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        } else if (intent.hasExtra("command")) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", 0L)));
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
