package com.lorrorex.courser.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's download provider (DownloadProvider): enqueue HTTP downloads, read their
 * state, pause, resume, restart and remove them. A query's rows carry the columns "_id", "uri",
 * "title", "description", "media_type", "local_filename", "status" (1 pending, 2 running, 4 paused,
 * 8 successful, 16 failed), "reason" (why paused or failed), "total_size" (-1 while unknown),
 * "bytes_so_far" and "last_modified_timestamp"; the cursor is told of every change.
 */
public class DownloadManager {

    static final String AUTHORITY = "com.lorrorex.xshchkt.downloads";
    static final Uri MY_DOWNLOADS_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");
    static final Uri ALL_DOWNLOADS_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

    static final String COLUMN_ID = "_id";
    static final String COLUMN_URI = "uri";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_MEDIA_TYPE = "media_type";
    static final String COLUMN_LOCAL_FILENAME = "local_filename";
    static final String COLUMN_STATUS = "status";
    static final String COLUMN_REASON = "reason";
    static final String COLUMN_TOTAL_SIZE = "total_size";
    static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";
    static final String COLUMN_LAST_MODIFIED = "last_modified_timestamp";
    static final String COLUMN_ALLOWED_NETWORKS = "allowed_networks";
    static final String COLUMN_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";
    static final String COLUMN_NOTIFICATION_PACKAGE = "notification_package";
    static final String COLUMN_DESTINATION_DIR = "destination_dir";
    static final String COLUMN_DESTINATION_SUBPATH = "destination_subpath";

    static final String[] QUERY_COLUMNS = {COLUMN_ID, COLUMN_URI, COLUMN_TITLE, COLUMN_DESCRIPTION,
            COLUMN_MEDIA_TYPE, COLUMN_LOCAL_FILENAME, COLUMN_STATUS, COLUMN_REASON, COLUMN_TOTAL_SIZE,
            COLUMN_BYTES_SO_FAR, COLUMN_LAST_MODIFIED};

    /** Value of the update that pauses, resumes or restarts a download. */
    static final String CONTROL = "control";
    static final String CONTROL_PAUSE = "pause";
    static final String CONTROL_RESUME = "resume";
    static final String CONTROL_RESTART = "restart";

    private final ContentResolver resolver;
    private final String packageName;
    private Uri baseUri = MY_DOWNLOADS_URI;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * With true, queries and changes reach the downloads of every app, which callers outside this
     * app may do only with ACCESS_DOWNLOAD_MANAGER_ADVANCED; with false, only the caller's own.
     */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        baseUri = accessAllDownloads ? ALL_DOWNLOADS_URI : MY_DOWNLOADS_URI;
    }

    /**
     * Queues the download and returns its id. It starts as soon as the provider is free and an
     * allowed network is up.
     */
    public long enqueue(DownloadRequest request) {
        ContentValues values = request.toContentValues();
        values.put(COLUMN_NOTIFICATION_PACKAGE, packageName);
        return ContentUris.parseId(resolver.insert(MY_DOWNLOADS_URI, values));
    }

    public Cursor query(DownloadQuery query) {
        return query.run(resolver, baseUri);
    }

    /**
     * Stops the download and forgets it. A file not yet complete is deleted; a finished one stays.
     */
    public void remove(long id) {
        resolver.delete(ContentUris.withAppendedId(baseUri, id), null, null);
    }

    /** Pauses a pending or running download; returns 1, or 0 if it was neither. */
    public int pauseDownload(long id) {
        return control(id, CONTROL_PAUSE);
    }

    /** Continues a paused download where it stopped; returns 1, or 0 if it was not paused. */
    public int resumeDownload(long id) {
        return control(id, CONTROL_RESUME);
    }

    /** Downloads a finished or failed download again from the start; returns 1, or 0 if neither. */
    public int restartDownload(long id) {
        return control(id, CONTROL_RESTART);
    }

    private int control(long id, String control) {
        ContentValues values = new ContentValues();
        values.put(CONTROL, control);
        return resolver.update(ContentUris.withAppendedId(baseUri, id), values, null, null);
    }

    public static class DownloadRequest {

        private final Uri uri;
        private CharSequence title;
        private String description;
        private String mimeType;
        private String destinationDir;
        private String destinationSubPath;
        private int allowedNetworkTypes = ~0;

        /** Only http and https urls can be downloaded, and only to a destination set here. */
        public DownloadRequest(Uri uri) {
            this.uri = uri;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Bit flags of the networks the download may use: 1 mobile, 2 Wi-Fi. By default any.
         */
        public void setAllowedNetworkTypes(int flags) {
            this.allowedNetworkTypes = flags;
        }

        /**
         * Every caller asks for no notification while the download runs, and the provider posts none.
         */
        public void setShowRunningNotification(boolean show) {
        }

        /**
         * Saves to subPath under the shared external storage folder dirType. A subPath ending in
         * '/' is a folder, and the file takes the url's last path segment as its name.
         */
        public void setDestinationInExternalPublicDir(String dirType, String subPath) {
            this.destinationDir = dirType;
            this.destinationSubPath = subPath;
        }

        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(COLUMN_URI, uri.toString());
            values.put(COLUMN_TITLE, title == null ? null : title.toString());
            values.put(COLUMN_DESCRIPTION, description);
            values.put(COLUMN_MEDIA_TYPE, mimeType);
            values.put(COLUMN_DESTINATION_DIR, destinationDir);
            values.put(COLUMN_DESTINATION_SUBPATH, destinationSubPath);
            values.put(COLUMN_ALLOWED_NETWORKS, allowedNetworkTypes);
            return values;
        }
    }

    public static class DownloadQuery {

        private long filterId = -1;
        private boolean onlyVisibleInDownloadsUi;

        public DownloadQuery setFilterById(long id) {
            this.filterId = id;
            return this;
        }

        public DownloadQuery setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            this.onlyVisibleInDownloadsUi = value;
            return this;
        }

        Cursor run(ContentResolver resolver, Uri baseUri) {
            List<String> clauses = new ArrayList<String>();
            List<String> args = new ArrayList<String>();
            if (filterId != -1) {
                clauses.add(COLUMN_ID + " = ?");
                args.add(String.valueOf(filterId));
            }
            if (onlyVisibleInDownloadsUi) {
                clauses.add(COLUMN_VISIBLE_IN_DOWNLOADS_UI + " != 0");
            }
            String selection = clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses);
            return resolver.query(baseUri, QUERY_COLUMNS, selection, args.toArray(new String[args.size()]),
                    COLUMN_ID + " ASC");
        }
    }
}
