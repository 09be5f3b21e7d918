// Stand-in for the Xiaomi push SDK: there is no Xiaomi push service here, so nothing registers and no push arrives from outside.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
