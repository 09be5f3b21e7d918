/*
 * Runs the downloads that DownloadManager queues, as a content provider over one SQLite table.
 * insert checks the url and the destination, stores a pending row and hands its id to start, which
 * queues download on a single worker thread. download checks the network, marks the row running
 * and fetches over HTTP, with a Range request when bytes are already on disk; transfer then writes
 * the file, while setStatus, updateRow and notifyChange keep the row and its observers current.
 * update and delete raise a per-download stop flag, and the synchronized finish and markRunning
 * check that flag, so the status written by whoever stopped a download stays. where builds every
 * selection and limits my_downloads uris to the calling uid.
 */
package com.lorrorex.courser.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.lorrorex.courser.Manifest;
import com.lorrorex.courser.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's download provider, driven through DownloadManager. Downloads run one at a time over
 * HTTP into their destination file, and their state and progress are kept in the downloads table
 * that queries read. This app may do everything; another app needs ACCESS_DOWNLOAD_MANAGER, and
 * ACCESS_DOWNLOAD_MANAGER_ADVANCED to reach other apps' downloads; only with
 * SEND_DOWNLOAD_COMPLETED_INTENTS are its downloads' completion intents sent.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TAG = DownloadProvider.class.getSimpleName();
    private static final String TABLE = "downloads";
    /**
     * Holds the uid of the app that queued each row; where matches it for my_downloads uris.
     */
    private static final String COLUMN_UID = "uid";

    /**
     * Same codes as DownloadManager's status column.
     */
    private static final int STATUS_PENDING = 1;
    private static final int STATUS_RUNNING = 2;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_SUCCESSFUL = 8;
    private static final int STATUS_FAILED = 16;

    /**
     * Reasons stored with a paused or failed status. A failed HTTP response stores its own code as
     * the reason when it is 400 or more; ERROR_UNHANDLED_HTTP_CODE covers every other unexpected
     * code.
     */
    private static final int PAUSED_WAITING_FOR_NETWORK = 2;
    private static final int PAUSED_QUEUED_FOR_WIFI = 3;
    private static final int PAUSED_BY_APP = 4;
    private static final int ERROR_FILE_ERROR = 1001;
    private static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    private static final int ERROR_HTTP_DATA_ERROR = 1004;
    private static final int ERROR_FILE_ALREADY_EXISTS = 1009;

    /**
     * UriMatcher codes; the '#' patterns match only a numeric id segment.
     */
    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final int ALL_DOWNLOADS = 3;
    private static final int ALL_DOWNLOADS_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(DownloadManager.AUTHORITY, "my_downloads", MY_DOWNLOADS);
        MATCHER.addURI(DownloadManager.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
        MATCHER.addURI(DownloadManager.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        MATCHER.addURI(DownloadManager.AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
    }

    /**
     * Created in onCreate; every read and write of the table goes through it.
     */
    private SQLiteOpenHelper helper;
    /**
     * A single worker thread, so downloads run one after another in the order start queued them,
     * and the restart scan queued in onCreate runs before any of them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Stop flag of each queued or running download. */
    private final Map<Long, AtomicBoolean> stopFlags = new ConcurrentHashMap<Long, AtomicBoolean>();

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: a schema change needs a new version and a real
        // upgrade step, or existing installs keep the old table.
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // destination_dir and destination_subpath are not columns; insert turns them into
                // local_filename. total_size starts at -1 (unknown) and reason at 0.
                db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadManager.COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DownloadManager.COLUMN_URI + " TEXT, "
                        + DownloadManager.COLUMN_TITLE + " TEXT, " + DownloadManager.COLUMN_DESCRIPTION + " TEXT, "
                        + DownloadManager.COLUMN_MEDIA_TYPE + " TEXT, " + DownloadManager.COLUMN_LOCAL_FILENAME
                        + " TEXT, " + DownloadManager.COLUMN_STATUS + " INTEGER, " + DownloadManager.COLUMN_REASON
                        + " INTEGER DEFAULT 0, " + DownloadManager.COLUMN_TOTAL_SIZE + " INTEGER DEFAULT -1, "
                        + DownloadManager.COLUMN_BYTES_SO_FAR + " INTEGER DEFAULT 0, "
                        + DownloadManager.COLUMN_LAST_MODIFIED + " INTEGER, "
                        + DownloadManager.COLUMN_ALLOWED_NETWORKS + " INTEGER, "
                        + DownloadManager.COLUMN_VISIBLE_IN_DOWNLOADS_UI + " INTEGER DEFAULT 1, "
                        + DownloadManager.COLUMN_NOTIFICATION_PACKAGE + " TEXT, " + COLUMN_UID + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Downloads cut off when the process ended go on where they stopped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. A running row is set back to pending because download
                // only picks up pending rows; its bytes_so_far stays, so the download goes on with
                // a Range request.
                Cursor c = helper.getWritableDatabase().query(TABLE, new String[]{DownloadManager.COLUMN_ID},
                        DownloadManager.COLUMN_STATUS + " IN (?, ?)",
                        new String[]{String.valueOf(STATUS_PENDING), String.valueOf(STATUS_RUNNING)}, null, null, null);
                try {
                    while (c.moveToNext()) {
                        setStatus(c.getLong(0), STATUS_PENDING, 0);
                        start(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
        });
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // where checks permissions and limits the rows to the caller before anything is read.
        Where where = where(uri, selection, selectionArgs);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where.selection, where.args,
                null, null, sortOrder);
        // Cursors observe the base uri, which notifyChange signals on every status and progress
        // write, so a cursor on a single id is refreshed too.
        cursor.setNotificationUri(getContext().getContentResolver(), where.baseUri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on my_downloads; the new row always belongs to the calling
        // uid.
        enforce(Manifest.Permission.ACCESS_DOWNLOAD_MANAGER);
        if (MATCHER.match(uri) != MY_DOWNLOADS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // A url without a scheme gives null here and is rejected like any scheme other than http
        // or https.
        String scheme = Uri.parse(values.getAsString(DownloadManager.COLUMN_URI)).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download http and https urls");
        }
        ContentValues row = new ContentValues();
        row.put(DownloadManager.COLUMN_URI, values.getAsString(DownloadManager.COLUMN_URI));
        row.put(DownloadManager.COLUMN_TITLE, values.getAsString(DownloadManager.COLUMN_TITLE));
        row.put(DownloadManager.COLUMN_DESCRIPTION, values.getAsString(DownloadManager.COLUMN_DESCRIPTION));
        row.put(DownloadManager.COLUMN_MEDIA_TYPE, values.getAsString(DownloadManager.COLUMN_MEDIA_TYPE));
        // destination throws on a '..' segment before anything is stored.
        row.put(DownloadManager.COLUMN_LOCAL_FILENAME, destination(values).getAbsolutePath());
        row.put(DownloadManager.COLUMN_STATUS, STATUS_PENDING);
        row.put(DownloadManager.COLUMN_LAST_MODIFIED, System.currentTimeMillis());
        // DownloadRequest's default ~0 (all bits set) means any network, as networkBlockReason
        // reads it.
        row.put(DownloadManager.COLUMN_ALLOWED_NETWORKS, values.getAsInteger(DownloadManager.COLUMN_ALLOWED_NETWORKS));
        // Without this permission the package stays null and sendCompleted sends no broadcast.
        if (permitted(Manifest.Permission.SEND_DOWNLOAD_COMPLETED_INTENTS)) {
            row.put(DownloadManager.COLUMN_NOTIFICATION_PACKAGE,
                    values.getAsString(DownloadManager.COLUMN_NOTIFICATION_PACKAGE));
        }
        // Ties the row to the caller for the uid clause that where adds.
        row.put(COLUMN_UID, Binder.getCallingUid());
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // Observers see the pending row before the worker picks it up.
        notifyChange();
        start(id);
        return ContentUris.withAppendedId(DownloadManager.MY_DOWNLOADS_URI, id);
    }

    /**
     * Synchronized with finish and markRunning, so a pause lands either before the worker's status
     * write, which then sees the stop flag and skips it, or after it and overwrites it.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        // A control with no matching branch, or a row in the wrong state, leaves that row
        // untouched and uncounted; for example pausing an already paused download returns 0.
        String control = values.getAsString(DownloadManager.CONTROL);
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{DownloadManager.COLUMN_ID,
                DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME}, where.selection, where.args,
                null, null, null);
        int count = 0;
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                int status = c.getInt(1);
                if (DownloadManager.CONTROL_PAUSE.equals(control)
                        && (status == STATUS_PENDING || status == STATUS_RUNNING)) {
                    // The flag goes up first, so the worker stops at its next check: download and
                    // finish return early, and transfer saves its byte count and returns, leaving
                    // the PAUSED status written here.
                    stop(id);
                    setStatus(id, STATUS_PAUSED, PAUSED_BY_APP);
                } else if (DownloadManager.CONTROL_RESUME.equals(control) && status == STATUS_PAUSED) {
                    // Back to pending so download's query finds the row; bytes_so_far is kept, so
                    // the download resumes from the file's length.
                    setStatus(id, STATUS_PENDING, 0);
                    start(id);
                } else if (DownloadManager.CONTROL_RESTART.equals(control)
                        && (status == STATUS_SUCCESSFUL || status == STATUS_FAILED)) {
                    // The old file is deleted and the counts reset, so download sees 0 bytes and
                    // no existing file, and does not fail with ERROR_FILE_ALREADY_EXISTS.
                    new File(c.getString(2)).delete();
                    ContentValues row = new ContentValues();
                    row.put(DownloadManager.COLUMN_BYTES_SO_FAR, 0);
                    row.put(DownloadManager.COLUMN_TOTAL_SIZE, -1);
                    updateRow(id, row);
                    setStatus(id, STATUS_PENDING, 0);
                    start(id);
                } else {
                    continue;
                }
                count++;
            }
        } finally {
            c.close();
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TABLE, new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_LOCAL_FILENAME}, where.selection, where.args, null, null, null);
        int count = 0;
        try {
            while (c.moveToNext()) {
                // Each row's download is stopped before its row goes; count sums the rows actually
                // deleted.
                stop(c.getLong(0));
                count += db.delete(TABLE, DownloadManager.COLUMN_ID + " = ?", new String[]{c.getString(0)});
                // Only a successful download's file stays; a partial or failed file is deleted
                // from storage.
                if (c.getInt(1) != STATUS_SUCCESSFUL) {
                    new File(c.getString(2)).delete();
                }
            }
        } finally {
            c.close();
        }
        // One notification for all removed rows.
        notifyChange();
        return count;
    }

    /**
     * The selection and arguments for one call, plus the base uri that observers of its cursor
     * register on.
     */
    private static class Where {
        Uri baseUri;
        String selection;
        String[] args;
    }

    /**
     * The rows a uri reaches: one id or all, of the caller only (my_downloads) or of every app
     * (all_downloads), within the caller's selection.
     */
    private Where where(Uri uri, String selection, String[] selectionArgs) {
        // Every query, update and delete passes through here, so this check covers all of them.
        enforce(Manifest.Permission.ACCESS_DOWNLOAD_MANAGER);
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Where where = new Where();
        if (!TextUtils.isEmpty(selection)) {
            // A selection must stand as a whole expression on its own, so that it stays within its parentheses.
            helper.getReadableDatabase().compileStatement("SELECT 1 FROM " + TABLE + " WHERE " + selection).close();
        }
        // An empty selection becomes "1" (true), so the appended AND clauses always follow an
        // expression. For example, my_downloads/7 with no selection gives "1 AND uid = ? AND _id =
        // ?" with the arguments [calling uid, "7"].
        StringBuilder sb = new StringBuilder(TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            // The caller's arguments come first, because their ? marks come before the appended
            // ones.
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (match == ALL_DOWNLOADS || match == ALL_DOWNLOADS_ID) {
            // all_downloads adds no uid clause, so it needs the advanced permission.
            enforce(Manifest.Permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED);
            where.baseUri = DownloadManager.ALL_DOWNLOADS_URI;
        } else {
            sb.append(" AND ").append(COLUMN_UID).append(" = ?");
            args.add(String.valueOf(Binder.getCallingUid()));
            where.baseUri = DownloadManager.MY_DOWNLOADS_URI;
        }
        if (match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID) {
            sb.append(" AND ").append(DownloadManager.COLUMN_ID).append(" = ?");
            // The matcher has already checked that this segment is numeric.
            args.add(uri.getLastPathSegment());
        }
        where.selection = sb.toString();
        where.args = args.toArray(new String[args.size()]);
        return where;
    }

    /** This app holds every permission of its own provider; another app needs it granted. */
    private boolean permitted(String permission) {
        // Binder.getCallingUid returns this process's own uid for a call that did not arrive over
        // Binder, so calls from inside the app pass.
        return Binder.getCallingUid() == Process.myUid()
                || getContext().checkCallingPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Throws instead of returning, so the calling operation stops at the first missing permission.
     */
    private void enforce(String permission) {
        if (!permitted(permission)) {
            throw new SecurityException("Requires " + permission);
        }
    }

    /**
     * A subPath ending in '/' takes the url's last path segment: dir "Movies", subPath "course/"
     * and a url path ending in "/v/a.mp4" give the file course/a.mp4 under Movies on external
     * storage.
     */
    private File destination(ContentValues values) {
        String dir = values.getAsString(DownloadManager.COLUMN_DESTINATION_DIR);
        String subPath = values.getAsString(DownloadManager.COLUMN_DESTINATION_SUBPATH);
        Uri uri = Uri.parse(values.getAsString(DownloadManager.COLUMN_URI));
        if (subPath.endsWith("/")) {
            subPath += uri.getLastPathSegment();
        }
        // A '..' segment in either part is rejected, and the check runs after the url segment has
        // been appended, so that segment is checked too.
        if (climbs(dir) || climbs(subPath)) {
            throw new IllegalArgumentException("Invalid destination " + dir + "/" + subPath);
        }
        return new File(new File(Environment.getExternalStorageDirectory(), dir), subPath);
    }

    private static boolean climbs(String path) {
        // Splits on '/' and looks for a whole '..' segment; a name such as "a..b" passes, and so
        // does a null path.
        return path != null && Arrays.asList(path.split("/")).contains("..");
    }

    /**
     * Each start makes a new flag. The two-argument remove in the finally block removes only this
     * task's entry, so it leaves alone a flag that a later start put in for the same id.
     */
    private void start(final long id) {
        final AtomicBoolean stopFlag = new AtomicBoolean();
        stopFlags.put(id, stopFlag);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id, stopFlag);
                } finally {
                    ((ConcurrentHashMap<Long, AtomicBoolean>) stopFlags).remove(id, stopFlag);
                }
            }
        });
    }

    /**
     * Removing the entry means a later start gets a new flag; an id with no queued task is
     * ignored.
     */
    private void stop(long id) {
        AtomicBoolean stopFlag = stopFlags.remove(id);
        if (stopFlag != null) {
            stopFlag.set(true);
        }
    }

    /**
     * Runs on the worker thread. The row is read only while it is still pending, so after a pause
     * or a removal the task finds no row, or a raised flag, and returns without writing anything.
     */
    private void download(long id, AtomicBoolean stopFlag) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{DownloadManager.COLUMN_URI,
                DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_ALLOWED_NETWORKS,
                DownloadManager.COLUMN_BYTES_SO_FAR}, DownloadManager.COLUMN_ID + " = ? AND "
                + DownloadManager.COLUMN_STATUS + " = ?", new String[]{String.valueOf(id),
                String.valueOf(STATUS_PENDING)}, null, null, null);
        String url;
        File file;
        int allowedNetworks;
        long bytes;
        try {
            if (stopFlag.get() || !c.moveToFirst()) {
                return;
            }
            url = c.getString(0);
            file = new File(c.getString(1));
            allowedNetworks = c.getInt(2);
            // Resumes from the file's real length rather than the stored count, which is saved
            // only every half second; a stored count of 0 means a fresh start.
            bytes = c.getLong(3) > 0 ? file.length() : 0;
        } finally {
            c.close();
        }
        int blocked = networkBlockReason(allowedNetworks);
        // The row is left paused with that reason; within this class only a resume control queues
        // it again.
        if (blocked != 0) {
            finish(id, stopFlag, STATUS_PAUSED, blocked, null);
            return;
        }
        // A fresh download never overwrites an existing file that has content.
        if (bytes == 0 && file.length() > 0) {
            finish(id, stopFlag, STATUS_FAILED, ERROR_FILE_ALREADY_EXISTS, null);
            return;
        }
        // Returns false if a pause or a removal has already raised the flag, and leaves the status
        // to that call.
        if (!markRunning(id, stopFlag)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 20 s to connect and 30 s for each read.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            if (bytes > 0) {
                // Asks only for the bytes after those on disk: 1048576 bytes on disk sends
                // "bytes=1048576-".
                connection.setRequestProperty("Range", "bytes=" + bytes + "-");
            }
            int code = connection.getResponseCode();
            // A 200 carries the whole body, so the file is rewritten from its start; a 206 is
            // accepted only when a range was asked for.
            if (code == HttpURLConnection.HTTP_OK) {
                bytes = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL || bytes == 0) {
                // An HTTP error keeps its code as the reason; any other code, such as 204 or a 206
                // to a request without Range, becomes ERROR_UNHANDLED_HTTP_CODE.
                finish(id, stopFlag, STATUS_FAILED, code >= 400 ? code : ERROR_UNHANDLED_HTTP_CODE, null);
                return;
            }
            String length = connection.getHeaderField("Content-Length");
            // A 206's Content-Length counts only the rest, so the bytes on disk are added: 1048576
            // on disk plus a length of 2097152 gives 3145728. With no header the total stays -1.
            long total = length == null ? -1 : bytes + Long.parseLong(length);
            ContentValues row = new ContentValues();
            row.put(DownloadManager.COLUMN_TOTAL_SIZE, total);
            row.put(DownloadManager.COLUMN_BYTES_SO_FAR, bytes);
            updateRow(id, row);
            notifyChange();
            transfer(id, stopFlag, connection.getInputStream(), file, bytes);
        } catch (IOException e) {
            LogUtils.error(TAG, "download " + id + " failed: " + e);
            // Network errors from connecting, from the response or from reading the body all end
            // here; finish skips them if the download was stopped.
            finish(id, stopFlag, STATUS_FAILED, ERROR_HTTP_DATA_ERROR, null);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the body into the file (appending after bytes already there), keeping the byte count
     * in the table about twice a second. A stop leaves the count and the status to the stopper.
     */
    private void transfer(long id, AtomicBoolean stopFlag, InputStream in, File file, long bytes)
            throws IOException {
        OutputStream out;
        try {
            // A folder that cannot be made shows up as the FileNotFoundException of the stream
            // below, which fails the download with ERROR_FILE_ERROR.
            file.getParentFile().mkdirs();
            // Opens in append mode only when resuming, so after a 200 response the file is
            // overwritten from its start.
            out = new FileOutputStream(file, bytes > 0);
        } catch (IOException e) {
            in.close();
            finish(id, stopFlag, STATUS_FAILED, ERROR_FILE_ERROR, null);
            return;
        }
        try {
            // Reads up to 16 KiB at a time.
            byte[] buffer = new byte[16384];
            long lastSaved = System.currentTimeMillis();
            int count;
            while ((count = in.read(buffer)) != -1) {
                try {
                    out.write(buffer, 0, count);
                } catch (IOException e) {
                    // A write error counts as a file error; read errors propagate to download,
                    // which records them as ERROR_HTTP_DATA_ERROR.
                    finish(id, stopFlag, STATUS_FAILED, ERROR_FILE_ERROR, null);
                    return;
                }
                bytes += count;
                // Checked after each write, so the count saved on a stop matches the bytes in the
                // file.
                if (stopFlag.get()) {
                    saveBytes(id, bytes);
                    return;
                }
                // Limits progress writes and observer notifications to one every 500 ms.
                if (System.currentTimeMillis() - lastSaved >= 500) {
                    lastSaved = System.currentTimeMillis();
                    saveBytes(id, bytes);
                }
            }
        } finally {
            // Both streams close on every exit, including a stop and a write error.
            out.close();
            in.close();
        }
        // Reached only when the body has ended; the final count becomes both bytes_so_far and
        // total_size, which also replaces a total of -1.
        finish(id, stopFlag, STATUS_SUCCESSFUL, 0, bytes);
    }

    /**
     * Shares the lock with update and delete, so a pause made between the flag check and this
     * write cannot be overwritten by RUNNING.
     */
    private synchronized boolean markRunning(long id, AtomicBoolean stopFlag) {
        if (stopFlag.get()) {
            return false;
        }
        setStatus(id, STATUS_RUNNING, 0);
        return true;
    }

    /** 0 when an allowed network is up, else the reason to wait: no network, or not a permitted one. */
    private int networkBlockReason(int allowedNetworks) {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return PAUSED_WAITING_FOR_NETWORK;
        }
        // Mobile maps to 1 and Wi-Fi to 2, as in DownloadRequest; other types map to 0 and pass
        // only with ~0. For example, allowed 2 on a mobile network gives 2 & 1 = 0, so
        // PAUSED_QUEUED_FOR_WIFI.
        int flag = info.getType() == ConnectivityManager.TYPE_MOBILE ? 1
                : info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 0;
        return allowedNetworks == ~0 || (allowedNetworks & flag) != 0 ? 0 : PAUSED_QUEUED_FOR_WIFI;
    }

    /**
     * Writes progress only; the status and the reason stay as they are.
     */
    private void saveBytes(long id, long bytes) {
        ContentValues row = new ContentValues();
        row.put(DownloadManager.COLUMN_BYTES_SO_FAR, bytes);
        updateRow(id, row);
        notifyChange();
    }

    /**
     * Ends a download that was not stopped meanwhile; a success also fixes its size. Finished and
     * failed downloads are announced to the app that queued them.
     */
    private synchronized void finish(long id, AtomicBoolean stopFlag, int status, int reason, Long bytes) {
        // A stopped download's status was already written by update, or its row by delete, so
        // nothing is written here.
        if (stopFlag.get()) {
            return;
        }
        if (bytes != null) {
            ContentValues row = new ContentValues();
            row.put(DownloadManager.COLUMN_BYTES_SO_FAR, bytes);
            row.put(DownloadManager.COLUMN_TOTAL_SIZE, bytes);
            updateRow(id, row);
        }
        setStatus(id, status, reason);
        // A paused result sends no broadcast.
        if (status == STATUS_SUCCESSFUL || status == STATUS_FAILED) {
            sendCompleted(id);
        }
    }

    /**
     * Only rows whose package was stored by insert get the broadcast, sent to that package alone;
     * the extra carries this provider's id for the download.
     */
    private void sendCompleted(long id) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{DownloadManager.COLUMN_NOTIFICATION_PACKAGE},
                DownloadManager.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!c.moveToFirst() || c.isNull(0)) {
                return;
            }
            Intent intent = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intent.setPackage(c.getString(0));
            intent.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id);
            getContext().sendBroadcast(intent);
        } catch (SecurityException e) {
            // Some platform versions reserve this action to the system's own download manager.
            LogUtils.error(TAG, "completion of " + id + " not sent: " + e);
        } finally {
            c.close();
        }
    }

    /**
     * Also stamps last_modified_timestamp and notifies, so every state change reaches open
     * cursors.
     */
    private void setStatus(long id, int status, int reason) {
        ContentValues row = new ContentValues();
        row.put(DownloadManager.COLUMN_STATUS, status);
        row.put(DownloadManager.COLUMN_REASON, reason);
        row.put(DownloadManager.COLUMN_LAST_MODIFIED, System.currentTimeMillis());
        updateRow(id, row);
        notifyChange();
    }

    /**
     * Writes without notifying; callers follow it with notifyChange or setStatus.
     */
    private void updateRow(long id, ContentValues row) {
        helper.getWritableDatabase().update(TABLE, row, DownloadManager.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Both base uris are signalled, because each cursor observes the one its query used.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(DownloadManager.MY_DOWNLOADS_URI, null);
        getContext().getContentResolver().notifyChange(DownloadManager.ALL_DOWNLOADS_URI, null);
    }
}
