/*
 * Shared constants for the image code: size units, cache sizes, the disk cache directory name, and
 * default bitmap, scale and fetch settings used when callers give none.
 */
package com.lantemex;

import android.graphics.Bitmap;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * 用于存储Image相关的常量
 *
 */

public class ImageConstants {

    private ImageConstants() {
    }

    public static final String LOG_TAG = "FPCache";
    //1KB bytes
    public static final int BYTES_PER_KB = 1024;
    //1MB bytes
    public static final int BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;

    public static final int DEFAULT_TIMEOUT = 300;

    public static final String DISK_CACHE_DIR_NAME = "fp_image";
    //  默认硬盘缓存大小：60MB;
    public static final int DEFAULT_DISK_CACHE_SIZE = BYTES_PER_MB * 60;

    public static final int DEFAULT_LOW_DISK_CACHE_SIZE = BYTES_PER_MB * 20;

    //8MB
    public static final int DEFAULT_MEMORY_CACHE_SIZE = BYTES_PER_MB * 8;

    public static final float DEFAULT_RATIO = 0f;

    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public static final ScalingUtils.ScaleType DEFAULT_SCALE_TYPE = ScalingUtils.ScaleType.CENTER_CROP;

    // 默认抓取策略
    public static final com.facebook.imagepipeline.request.ImageRequest.RequestLevel DEFAULT_FETCH_LEVEL = com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH;

    public static final int DEFAULT_PRIORITY = 257;

    public static final boolean DEBUG = false;

    public static final boolean ENABLE_STATS = false;
}
