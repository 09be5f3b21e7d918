/*
 * Runs two MediaStore queries: the first maps image ids to thumbnail file paths, the second walks
 * the images newest-modified first. Each image row becomes one PhotoItem added both to the
 * all-photos album and to the album of its bucket. getInstance shares one helper across the
 * process, and getAlbumList keeps the scan result until a refresh is asked for. The same PhotoItem
 * object sits in two albums, so a flag set through one album is seen in the other.
 */
package com.lorrorex.courser.view.widget.albumphotopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from MediaStore and groups them into albums. The first album holds
 * every photo; the others are the photo folders, each newest first. init must be called first.
 */
public class AlbumHelper {
    /**
     * Display name of the album that holds every photo.
     */
    private static final String ALL_PHOTOS_NAME = "所有图片";
    private static AlbumHelper instance;

    /**
     * The application context, so the process-wide helper does not hold on to an activity.
     */
    private Context context;
    /**
     * Result of the last scan; null until getAlbumList first runs.
     */
    private List<AlbumBean> albums;

    public static synchronized AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * refresh scans MediaStore again; otherwise the last scan is reused, if there was one. The
     * list is empty when the device has no photos.
     */
    public synchronized List<AlbumBean> getAlbumList(boolean refresh) {
        if (albums == null || refresh) {
            albums = scan();
        }
        return albums;
    }

    private List<AlbumBean> scan() {
        ContentResolver resolver = context.getContentResolver();
        // Keyed by image id as a string; an image with no thumbnail row gets a null thumbnailPath,
        // and if an image has several rows the last one read wins.
        Map<String, String> thumbnails = new HashMap<String, String>();
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                thumbnails.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }

        AlbumBean all = new AlbumBean();
        all.name = ALL_PHOTOS_NAME;
        // A LinkedHashMap keeps folders in the order they are first met, so with the descending
        // sort the folder with the most recent photo comes first.
        Map<String, AlbumBean> folders = new LinkedHashMap<String, AlbumBean>();
        // Sorting by DATE_MODIFIED descending is what makes every album newest first.
        cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PhotoItem photo = new PhotoItem();
                photo.path = cursor.getString(1);
                // The image _ID in column 0 is the key that matches the thumbnails' IMAGE_ID.
                photo.thumbnailPath = thumbnails.get(cursor.getString(0));
                all.photos.add(photo);
                String bucketId = cursor.getString(2);
                AlbumBean folder = folders.get(bucketId);
                if (folder == null) {
                    folder = new AlbumBean();
                    // Folders are keyed by bucket id, so two folders with the same display name
                    // stay separate; the name comes from the bucket's newest photo.
                    folder.name = cursor.getString(3);
                    folders.put(bucketId, folder);
                }
                folder.photos.add(photo);
            }
            cursor.close();
        }

        List<AlbumBean> result = new ArrayList<AlbumBean>();
        // With no photos the result is an empty list rather than an empty all-photos album.
        if (!all.photos.isEmpty()) {
            result.add(all);
            result.addAll(folders.values());
        }
        return result;
    }
}
