package com.lorrorex.courser.util.file;

import android.content.Context;
import android.os.Environment;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.CourserUtils;

import java.io.File;

/**
 * The app's storage folders. Every path ends with a separator, so a file name can be appended
 * directly. They live in the app's external files folder (its internal one when there is no
 * external storage); the cache folder is the app cache that CourserUtils picks. Downloaded videos
 * are the exception: DownloadManagerService has them saved in courser/.download on the external
 * storage, so that is the download folder.
 */
public class StoragePaths {

    private static final String DOWNLOAD = "courser" + File.separator + ".download";
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";

    public static String getRootPath() {
        Context context = CourserApplication.getAppContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + File.separator;
    }

    public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DOWNLOAD + File.separator;
    }

    /**
     * With create set, the folder is made when it is missing.
     */
    public static String getDownloadDir(boolean create) {
        String path = getDownloadDir();
        if (create) {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getDownloadDirectory(boolean create) {
        return getDownloadDir(create);
    }

    public static String getDownloadPath(boolean create) {
        return getDownloadDir(create);
    }

    public static String getDefaultDownloadDir() {
        return getDownloadDir();
    }

    public static String getImageDir() {
        return getRootPath() + IMAGE + File.separator;
    }

    public static String getImageDirPath() {
        return getImageDir();
    }

    public static String getImageSaveDir() {
        return getImageDir();
    }

    public static String getPhotoDirectory() {
        return getImageDir();
    }

    public static String getAudioDir() {
        return getRootPath() + AUDIO + File.separator;
    }

    public static String getCacheDir() {
        return CourserUtils.getCacheDirPath(CourserApplication.getAppContext());
    }

    public static String getCacheDirectory() {
        return getCacheDir();
    }
}
