/*
 * Reads a distribution channel name packed into the installed APK and caches it in a static field.
 * getChannel and getChannelOr are the entry points; on a cache miss they call readChannelFromApk,
 * which scans the APK's zip entries for the first name starting with "META-INF/channel" and
 * returns the text after its first underscore. An empty result also lands in the cache, but the
 * isEmpty check treats it as a miss, so later calls scan the APK again until a channel is found.
 */
package com.lorrorex.courser.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 设置不同的渠道
 */
public class ChannelHelper {

    private static final String CHANNEL_KEY = "channel";

    /**
     * Shared by every caller; null or empty means no channel has been found yet.
     */
    private static String cachedChannel;

    /**
     * 从APK中读取渠道值
     * 
     * @param ctx
     */
    public static String getChannel(Context ctx) {
        // Falls back to an empty string when no channel entry exists.
        return getChannelOr(ctx, "");
    }

    /**
     * The defaultChannel parameter is reused as the result: it is replaced only by a non-empty
     * cached or freshly read channel.
     */
    public static String getChannelOr(Context ctx, String defaultChannel) {

        if (!TextUtils.isEmpty(cachedChannel)) {
            defaultChannel = cachedChannel;
        } else {

            // @formatter:off
            /*
             * Meta-INF/channel_channelname
             */
            // @formatter:on
                cachedChannel = readChannelFromApk(ctx, CHANNEL_KEY);

            if (TextUtils.isEmpty(cachedChannel)) {
            } else {
                defaultChannel = cachedChannel;
            }
        }
        return defaultChannel;
    }

    private static String readChannelFromApk(Context ctx, String channelKey) {

        // 从默认的 apk 路径读取
        String path = ctx.getApplicationInfo().sourceDir;

        // Matching uses startsWith, so an entry such as "META-INF/channel_store1" matches, and so
        // does any other entry name beginning with this prefix.
        String prefix = "META-INF/" + channelKey;
        String key = "";

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();

                if (name.startsWith(prefix)) {
                    key = name;
                    // The first matching entry in the archive's entry order wins.
                    break;
                }
            }
        } catch (IOException e) {
            // On an IOException, key stays empty and the method returns "".
            e.printStackTrace();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: key "META-INF/channel_store_a" splits into three parts, and the substring after
        // the first underscore gives "store_a". An empty key splits into one part and yields "".
        String[] split = key.split("_");
        if (null == split || split.length < 2) {
            return "";
        } else {
            return key.substring(split[0].length() + 1);
        }
    }
}
