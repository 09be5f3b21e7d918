/*
 * Picks the app's cache directory: getCacheDirectory uses the external cache only when external
 * storage is mounted or non-removable and getExternalFreeSpaceMb reports more than 100 MB,
 * otherwise the internal cache.
 */
package com.lantemex;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CacheDirectories {

  // 获取sd卡剩余容量（MB），不可用时返回-1
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static long getExternalFreeSpaceMb() {
    File path = Environment.getExternalStorageDirectory();
    long sdFreeMB = -1;
      if (path != null && path.exists() && path.isDirectory()) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Block count times block size gives bytes, then two divisions by 1024 give MB; for
        // example 25,600 free blocks of 4096 bytes give 104,857,600 bytes, which is 100 MB.
        sdFreeMB = availableBlocks * blockSize / 1024 / 1024;
      }
    return sdFreeMB;
  }

  public static File getCacheDirectory(Context context) {
    if(context == null) {
      throw new NullPointerException("context can not be null");
    }
    if(!(context instanceof Application)) {
      context = context.getApplicationContext();
    }
    File appCacheDir;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        || !Environment.isExternalStorageRemovable()) {
      // The test is strictly greater, so exactly 100 MB, or -1 when the storage path is unusable,
      // falls back to the internal cache.
      if(getExternalFreeSpaceMb() > 100) {
        appCacheDir = context.getExternalCacheDir();
      } else {
        appCacheDir = context.getCacheDir();
      }
    } else {
      appCacheDir = context.getCacheDir();
    }
    return appCacheDir;
  }
}
