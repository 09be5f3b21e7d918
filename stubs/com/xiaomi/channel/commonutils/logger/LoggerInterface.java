// Stand-in for the Xiaomi push SDK: there is no Xiaomi push service here, so nothing registers and no push arrives from outside.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
