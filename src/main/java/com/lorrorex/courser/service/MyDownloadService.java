/*
 * Downloads are handled by an IntentService, so onHandleIntent runs on one worker thread and
 * processes queued intents in order. It reads the url and folder extras, derives the file name and
 * lets download stream the HTTP body to disk. It then posts the result on the default EventBus
 * from that worker thread. On any IOException, the target file is deleted before the failure event
 * is sent.
 */
package com.lorrorex.courser.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;

import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file ("downUrl") into a folder ("BUNDLE_KEY_SAVAPATH"), named after the last part
 * of the url, one request at a time. The outcome is posted as a DownloadEvent keyed by the url:
 * STATUS_SUCCESSFUL with the file path, or STATUS_FAILED.
 */
public class MyDownloadService extends IntentService {

    private static final String TAG = MyDownloadService.class.getSimpleName();

    public MyDownloadService() {
        // TAG also becomes the worker thread's name.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            // Nothing is done and no event is posted.
            return;
        }
        String url = intent.getStringExtra("downUrl");
        String saveDir = intent.getStringExtra("BUNDLE_KEY_SAVAPATH");
        if (url == null || saveDir == null) {
            // A missing extra ends the request silently, so no DownloadEvent is ever posted for
            // this url.
            return;
        }
        File file = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
        try {
            download(url, file);
            EventBus.getDefault().post(DownloadEvent.build(url, DownloadManager.STATUS_SUCCESSFUL, 100,
                    file.getAbsolutePath()));
        } catch (IOException e) {
            LogUtils.error(TAG, "download failed: " + url + " " + e);
            // This removes a partial file, but also an existing file of that name when the error
            // occurred before writing began.
            file.delete();
            EventBus.getDefault().post(DownloadEvent.build(url, DownloadManager.STATUS_FAILED));
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Integer division keeps only 200–299 (e.g. 206/100=2); 304/100=3 and 404/100=4 throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            // Any existing file of that name is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Only count bytes are written, since the last read may fill just part of the
                    // buffer.
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // The outer finally disconnects for both an error status and a stream failure.
            connection.disconnect();
        }
    }
}
