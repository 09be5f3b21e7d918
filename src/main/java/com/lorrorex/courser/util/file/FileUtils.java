package com.lorrorex.courser.util.file;

import android.content.Context;
import android.database.Cursor;
import android.os.StatFs;
import android.text.TextUtils;

import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.util.CourserUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * File helpers: new image files in the app cache, deleting, sizing and reading files, and the tag
 * that lets a finished download be checked later.
 */
public class FileUtils {

    private static final long MB = 1024L * 1024L;
    private static final long GB = 1024L * MB;

    private static int fileCounter = 0;

    /**
     * Names a finished download by its video, file name and size in bytes.
     */
    public static String buildTag(String videoId, String fileName, long size) {
        return videoId + ":" + fileName + ":" + size;
    }

    /**
     * The part after the last '/', which is also the name a download is stored under.
     */
    public static String getFileName(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The file path in the "_data" column of the cursor's first row, or null when the cursor is
     * empty or has no such column, as a picked image's cursor may be.
     */
    public static String getDataPath(Cursor cursor) {
        int dataIndex = cursor.getColumnIndex("_data");
        return cursor.moveToFirst() && dataIndex != -1 ? cursor.getString(dataIndex) : null;
    }

    /**
     * True when the file exists and, if the download recorded a tag when it finished, still has
     * the name and size the tag holds.
     */
    public static boolean isLocalFileValid(int videoId, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        DownloadInfo info = DownloadManager.findFirstByVideoId(videoId);
        if (info == null || TextUtils.isEmpty(info.getTag())) {
            return true;
        }
        return info.getTag().equals(buildTag(info.getVideoId(), getFileName(path), file.length()));
    }

    /**
     * Deletes the path and, for a folder, everything in it. With removeRoot false a folder is
     * emptied but kept. A missing path is not an error; a file that cannot be deleted is.
     */
    public static void deleteFile(String path, boolean removeRoot) throws IOException {
        delete(new File(path), removeRoot);
    }

    public static void deleteDirectory(String path, boolean removeRoot) throws IOException {
        deleteFile(path, removeRoot);
    }

    public static void clearFiles(String path, boolean removeRoot) throws IOException {
        deleteFile(path, removeRoot);
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void deleteContents(Context context, String path) throws IOException {
        deleteFile(path, false);
    }

    private static void delete(File file, boolean removeRoot) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (removeRoot && file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file.getAbsolutePath());
        }
    }

    /**
     * Whole megabytes and gigabytes with up to two decimals, such as "0MB", "12.5MB" or "1.02GB".
     */
    public static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (bytes >= GB) {
            return format.format(bytes / (double) GB) + "GB";
        }
        return format.format(bytes / (double) MB) + "MB";
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    public static String getFolderSizeText(String path) {
        return formatSize(sizeOf(new File(path)));
    }

    public static String getFormattedDirSize(String path) {
        return getFolderSizeText(path);
    }

    public static String getFormattedSize(String path) {
        return getFolderSizeText(path);
    }

    /**
     * Free space on the storage that holds the path.
     */
    public static String getAvailableSpace(String path) {
        return formatSize(new StatFs(path).getAvailableBytes());
    }

    /**
     * A new, not yet created file in the image folder of the app cache. Each call gives another
     * name.
     */
    private static synchronized File newCacheFile(Context context, String prefix, String extension) {
        File dir = new File(CourserUtils.getCacheDirPath(context) + "image");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + "_" + (fileCounter++) + "." + extension);
    }

    public static File getCacheFile(Context context, String extension) {
        return newCacheFile(context, "cache", extension);
    }

    /**
     * Like getCacheFile, but the file is created empty at once, so it can be handed out as a
     * camera or crop target.
     */
    public static File createFile(Context context, String extension) {
        File file = getCacheFile(context, extension);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File getImageDir(Context context) {
        return newCacheFile(context, "image", "jpg");
    }

    public static File getImageCacheDir(Context context) {
        return getImageDir(context);
    }

    public static File getOutputImagePath(Context context) {
        return getImageDir(context);
    }

    public static File getTempImageFile(Context context) {
        return newCacheFile(context, "temp", "jpg");
    }

    public static File getNamedImageDir(Context context, String name) {
        return newCacheFile(context, name, "jpg");
    }

    public static File getCameraOutputPath(Context context, String name) {
        return newCacheFile(context, "camera" + name, "jpg");
    }

    public static String readAssetString(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
