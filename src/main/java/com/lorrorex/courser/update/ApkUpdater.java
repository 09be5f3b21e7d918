/*
 * Downloads a newer APK through the app's DownloadManager and installs it once the download is
 * done. startDownload removes any earlier download, empties the update folder, enqueues the new
 * file and records its ID and version in SharedPreferences. The constructor registers
 * DownloadReceiver, which compares each completion broadcast with the stored ID and, on status 8,
 * clears the keys and calls installApk. The static methods let callers check for or install a
 * pending file without an instance, and installApk launches only a file signed like the running
 * app.
 */
package com.lorrorex.courser.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.providers.DownloadManager;
import com.lorrorex.courser.util.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class ApkUpdater {

    /**
     * Both keys live in the PREFS_NAME file and describe the single pending download;
     * startDownload writes them, and the receiver and isApkDownloaded read and clear them.
     */
    public static final String KEY_DOWNLOAD_ID = "apkDownloadId";
    public static final String KEY_DOWNLOAD_VERSION = "apkDownloadVersion";
    public static final String PREFS_NAME = "VersionUpdate";
    /**
     * Installer file name: version "2.1" yields "Courser_2.1.apk", used both as the download
     * destination and by installApk.
     */
    public static String apkNameFormat = "Courser_%s.apk";

    private String url;
    private String version;
    private String title;
    private String description;

    private DownloadManager downloadManager;
    private DownloadReceiver downloadReceiver;
    private SharedPreferences preferences;

    /**
     * Registers the completion receiver at once. The receiver unregisters itself once a
     * matching download ends.
     */
    public ApkUpdater(Context context, String url, String version, String title, String description) {
        this.url = url;
        this.version = version;
        this.title = title;
        this.description = description;
        downloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        downloadManager.setAccessAllDownloads(false);
        downloadReceiver = new DownloadReceiver();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The filter admits every completed download, so onReceive has to match the broadcast
        // against the stored ID.
        context.getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // The intent extra defaults to 0 and the stored ID to -1, so when no download is
            // recorded no broadcast matches and the receiver stays registered.
            long id = intent.getLongExtra("extra_download_id", 0);
            long downloadId = preferences.getLong(KEY_DOWNLOAD_ID, -1);
            // 8: download finished successfully
            if (id == downloadId && getDownloadStatus(downloadManager, downloadId) == 8) {
                // The keys are cleared before installing, so a later isApkDownloaded call finds
                // nothing pending.
                preferences.edit().remove(KEY_DOWNLOAD_ID).commit();
                preferences.edit().remove(KEY_DOWNLOAD_VERSION).commit();
                context.unregisterReceiver(downloadReceiver);
                installApk(context, version);
            } else if (id == downloadId) {
                // A matching download that ended with any other status only unregisters the
                // receiver; the keys remain, so a later startDownload removes that entry.
                context.unregisterReceiver(downloadReceiver);
            }
        }
    }

    /**
     * Reads the status column of the first row for the ID and closes the cursor in every path;
     * returns -1 when there is no cursor or no row.
     */
    public static int getDownloadStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.DownloadQuery baseQuery = new DownloadManager.DownloadQuery().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(baseQuery);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("status"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns true only when an ID and version are stored, the version equals newestVersion
     * ignoring case, and the queried status is 2. A differing stored version first causes the old
     * download and both keys to be removed.
     */
    public static boolean isApkDownloaded(Context cxt, String newestVersion) {
        DownloadManager downloadManager = new DownloadManager(cxt.getContentResolver(), cxt.getPackageName());
        SharedPreferences sharedPreferences = CourserApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long downloadId = sharedPreferences.getLong(KEY_DOWNLOAD_ID, -1);
        String downloadVersion = sharedPreferences.getString(KEY_DOWNLOAD_VERSION, "");
        if (downloadId == -1 || TextUtils.isEmpty(downloadVersion)) {
            return false;
        }
        if (!newestVersion.equalsIgnoreCase(downloadVersion)) {
            downloadManager.remove(downloadId);
            sharedPreferences.edit().remove(KEY_DOWNLOAD_ID).commit();
            sharedPreferences.edit().remove(KEY_DOWNLOAD_VERSION).commit();
            return false;
        }
        return getDownloadStatus(downloadManager, downloadId) == 2;
    }

    public static boolean installApk(Context cxt, String newestVersion) {
        // The path joins the external storage root, a separator, the update folder and the file
        // name, so for version "2.1" it ends in "courser/update/Courser_2.1.apk", matching
        // startDownload's destination.
        String localName = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append("/courser/update/")
                .append(String.format(apkNameFormat, newestVersion)).toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File saveFile = new File(localName);
        // Starts the installer only for a non-empty regular file whose package and signatures
        // match the running app; otherwise it returns false and starts nothing.
        if (saveFile!=null&&saveFile.length()>0&&saveFile.exists()&&saveFile.isFile()
                && isSignedAsInstalledApp(cxt, localName)) {
            intent.setDataAndType((Uri.parse("file://" + localName)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cxt.startActivity(intent);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Signatures are compared as sets, so order and duplicates do not matter. An archive without
     * signatures or with another package name is refused, and a failed lookup returns false.
     */
    private static boolean isSignedAsInstalledApp(Context cxt, String apkPath) {
        PackageManager pm = cxt.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(cxt.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            if (!cxt.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startDownload() {
        // Only the ID key is cleared here; the version key is overwritten once a new download is
        // enqueued.
        long downloadId = preferences.getLong(KEY_DOWNLOAD_ID, -1);
        if (downloadId != -1) {
            downloadManager.remove(downloadId);
            preferences.edit().remove(KEY_DOWNLOAD_ID).commit();
        }

        // Delete all other old installers
        try {
            // An IOException while emptying the folder is ignored, and the download still
            // proceeds.
            FileUtils.deleteDirectory(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).
                    append(File.separator).
                    append("/courser/update/").toString(),false);
        } catch (IOException e) {
            //No need to handle this exception
        }

        // With no URL, or a scheme other than http or https, the method returns after the cleanup
        // above with no stored ID, so isApkDownloaded returns false.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
            return;
        }
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(uri);
        request.setTitle((CharSequence)title);
        request.setDescription(description);
        request.setAllowedNetworkTypes(3);
        request.setShowRunningNotification(false);

        File saveFiles = Environment.getExternalStoragePublicDirectory(
                "/courser/update/");
        // 判断是否已经存在，不存在则重新创建一个
        if (!saveFiles.exists() || !saveFiles.isDirectory()) {
            saveFiles.mkdirs();
        }

        // The file name depends on version, so installApk must receive the same version string to
        // find the file.
        request.setDestinationInExternalPublicDir("/courser/update/", String.format(apkNameFormat, version));

        // The MIME type comes from the URL's extension, and an extension the map does not know
        // gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        request.setMimeType(mimeType);

        // The new ID and version are persisted after enqueueing so the receiver and
        // isApkDownloaded can recognise this download.
        downloadId = downloadManager.enqueue(request);
        preferences.edit().putLong(KEY_DOWNLOAD_ID, downloadId).commit();
        preferences.edit().putString(KEY_DOWNLOAD_VERSION, version).commit();
    }
}
